/*
 * Saves the results shown in the database check view to a file the user picks. It stays disabled
 * until setModel gets a non-null model, and run writes that model through its save method. A write
 * that fails is reported in an error dialog and is not thrown on.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.actions;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ResultsModel;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Tool bar action of the database check view: saves the shown results as a text report.
 */
public class SaveModelAction extends Action
{
	private ResultsModel model;

	public SaveModelAction()
	{
		super(Messages.SaveModelAction_0);
		setToolTipText(Messages.SaveModelAction_1);
		// Starts disabled, so the tool bar offers it only after a model is set.
		setEnabled(false);
	}

	public void setModel(ResultsModel model)
	{
		this.model = model;
		// Passing null disables the action again.
		setEnabled(model != null);
	}

	@Override
	public void run()
	{
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setText(Messages.SaveModelAction_2);
		// With overwrite on, the dialog asks before an existing file is replaced.
		dialog.setOverwrite(true);
		String path = dialog.open();
		// A null path means the dialog was cancelled, so nothing is written.
		if (path == null)
			return;
		try
		{
			model.save(new File(path));
		}
		catch (IOException e)
		{
			// The exception's own message follows the fixed text after one space.
			MessageDialog.openError(shell, Messages.SaveModelAction_3, Messages.SaveModelAction_4 + " " + e.getMessage()); //$NON-NLS-1$
		}
	}
}
