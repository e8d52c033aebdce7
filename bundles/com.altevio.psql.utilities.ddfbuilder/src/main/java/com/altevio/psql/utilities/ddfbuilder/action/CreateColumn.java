/*
 * Forwards to createColumn on the active editor when that editor is a DDFEditor, and does nothing
 * for any other editor. The icons are loaded once, into static fields, when the class is
 * initialised.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.editors.DDFEditor;
import com.altevio.psql.utilities.ddfbuilder.util.EditorImageRegistry;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class CreateColumn extends Action
{
	private static EditorImageRegistry imageReg = new EditorImageRegistry();
	/**
	 * One string serves as both the action's label and its id.
	 */
	public static String name = new String(Messages.CreateColumn_id);

	public static Image icon   = imageReg.getImage("icons/etool16/", "CreateColumn");
	public static Image icon_d = imageReg.getImage("icons/dtool16/", "CreateColumn_d");

	public CreateColumn()
	{
		super(name);
		setDisabledImageDescriptor(ImageDescriptor.createFromImage(icon_d));
		setImageDescriptor(ImageDescriptor.createFromImage(icon));
		setId(name);
		// Starts disabled; other code has to enable it.
		setEnabled(false);
		// The accelerator is Shift+Alt+C.
		setAccelerator(SWT.SHIFT | SWT.ALT | 'C');
	}
	
	public void run()
	{
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editor instanceof DDFEditor)
			((DDFEditor)editor).createColumn();
	}
	
}
