/*
 * Toolbar and menu action that tells the active DDFEditor to split a column. The label and the
 * enabled and disabled icons are static fields loaded once per class from a private image
 * registry. DDFEditorContributor creates one shared instance and switches it on and off.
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
 * Action to take an existing column and split into two.
 */
public class SplitColumn extends Action
{
	private static EditorImageRegistry imageReg =
		new EditorImageRegistry();

	public static String name =
		new String(Messages.SplitColumn_id);

	public static Image icon =
		imageReg.getImage("icons/etool16/", "SplitColumn");

	public static Image icon_d =
		imageReg.getImage("icons/dtool16/", "SplitColumn_d");

	public SplitColumn()
	{
		super(name);

		// standard images
		setImageDescriptor(ImageDescriptor.createFromImage(icon));
		setDisabledImageDescriptor(ImageDescriptor.createFromImage(icon_d));

		// Bound to Alt+Shift+S; the constructor leaves it enabled, and
		// DDFEditorContributor.setActiveEditor turns it off.
		setAccelerator(SWT.ALT | SWT.SHIFT | 'S');
	}

	public void run()
	{
		IEditorPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// Any other kind of active editor makes the action do nothing.
		if (activePart instanceof DDFEditor)
		{
			DDFEditor editor = (DDFEditor)activePart;
			editor.splitColumn();
		}
	}
}
