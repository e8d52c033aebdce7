/*
 * Toolbar and menu action that asks the active editor to add a nullable column, but only when that
 * editor is a DDFEditor. Its label and its enabled and disabled icons are static fields, loaded
 * once per class from a private image registry.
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

/**
 * Editor action to create columns that can be null
 */
public class CreateNullableColumn extends Action
{
	private static EditorImageRegistry imageReg =
		new EditorImageRegistry();

	public static String name =
		new String(Messages.CreateNullableColumn_id);

	public static Image icon =
		imageReg.getImage("icons/etool16/", "CreateNullableColumn");

	public static Image icon_d =
		imageReg.getImage("icons/dtool16/", "CreateNullableColumn_d");

	public CreateNullableColumn()
	{
		super(name);

		// standard images
		setDisabledImageDescriptor(ImageDescriptor.createFromImage(icon_d));
		setImageDescriptor(ImageDescriptor.createFromImage(icon));

		// Starts disabled, and DDFEditorContributor.setActiveEditor does not reset it, so it stays
		// off until enableCreateNullActions turns it on.
		setEnabled(false);

		// Bound to Alt+Shift+O.
		setAccelerator(SWT.ALT | SWT.SHIFT | 'O');
	}

	public void run()
	{
		IEditorPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// Any other kind of active editor makes the action do nothing.
		if (activePart instanceof DDFEditor)
		{
			DDFEditor editor = (DDFEditor)activePart;
			editor.createNullableColumn();
		}
	}
}
