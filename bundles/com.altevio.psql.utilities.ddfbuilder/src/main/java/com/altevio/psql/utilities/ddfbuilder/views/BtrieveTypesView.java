/*
 * Wraps a BtrieveTypesViewer in a view part. createPartControl builds a one-column grid composite
 * that fills the parent, places the viewer in it and attaches a help context to the viewer's
 * control. Focus and the raw data composite and editor model setters only forward to the viewer,
 * so they can be used only after createPartControl has created it.
 */
package com.altevio.psql.utilities.ddfbuilder.views;

import com.altevio.psql.utilities.ddfbuilder.composite.DDFRawDataComposite;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.viewers.BtrieveTypesViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class BtrieveTypesView extends AbstractViewPart
{

	public static String ID_VIEW = "com.altevio.psql.utilities.ddfbuilder.views.BtrieveTypesView";

	private BtrieveTypesViewer viewer;

	/**
	 * Constructor.
	 */
	public BtrieveTypesView()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		
		Composite contentArea = new Composite(parent, SWT.NONE);
		// One column with equal widths, so the viewer spans the full width.
		GridLayout contentAreaLayout = new GridLayout(1, true);
		contentArea.setLayout(contentAreaLayout);
		contentArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		viewer = new BtrieveTypesViewer( contentArea, SWT.NONE );
		 
		// register help
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchHelpSystem helpSys = wb.getHelpSystem();

		// set the help context for this view part
		Control widget = viewer.getControl();
		String context = "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_btrieve_types";
		// Help is tied to the viewer's control, so it applies while that control has focus.
		helpSys.setHelp(widget, context);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 * 
	 */
	@Override
	public void setFocus()
	{
		viewer.getControl().setFocus();
	}

	/**
	 * 
	 * @param compo
	 */
	public void setRDComp(DDFRawDataComposite compo)
	{
		viewer.setRDComp(compo);
	}

	/**
	 * 
	 * @param editorModel
	 */
	public void setEditorModel(IMetaData editorModel)
	{
		viewer.setEditorModel(editorModel);
	}

}
