/*
 * Shows a file read-only in a resizable dialog that has a single Close button. setFile must be
 * called before run; with no file, run does nothing. run reads the whole file through
 * SQLScriptReader into a buffer first and opens the dialog only if reading succeeded, so a failing
 * read shows an error and no dialog.
 */
package com.altevio.psql.utilities.dbeditors.schema.actions;

import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.schema.model.SQLScriptReader;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import java.io.File;

/**
 * Shows a file the schema wizards wrote (the script or the log) read-only in a dialog over the
 * wizard.
 */
public class ViewFileAction extends Action
{
	private File file;

	public void setFile(File file)
	{
		this.file = file;
	}

	public void run()
	{
		if (file == null)
			return;
		final StringBuilder text = new StringBuilder();
		try
		{
			SQLScriptReader reader = new SQLScriptReader(file);
			try
			{
				// Each statement the reader returns is appended with a newline, so the dialog
				// shows one statement per line as the reader splits them; the loop ends when
				// readNextStmt returns null.
				for (String line = reader.readNextStmt(); line != null; line = reader.readNextStmt())
					text.append(line).append('\n');
			}
			finally
			{
				// Closing in finally releases the reader even when reading a statement throws.
				reader.close();
			}
		}
		catch (Exception e)
		{
			DBEditorsPlugin.getDefault().showDialogAndLog(e);
			return;
		}
		Shell shell = Display.getCurrent().getActiveShell();
		new Dialog(shell)
		{
			protected void configureShell(Shell newShell)
			{
				super.configureShell(newShell);
				newShell.setText(file.getAbsolutePath());
			}

			protected boolean isResizable()
			{
				return true;
			}

			protected Control createDialogArea(Composite parent)
			{
				Composite area = (Composite) super.createDialogArea(parent);
				Text content = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
				GridData data = new GridData(GridData.FILL_BOTH);
				data.widthHint = 600;
				data.heightHint = 400;
				content.setLayoutData(data);
				content.setText(text.toString());
				return area;
			}

			protected void createButtonsForButtonBar(Composite parent)
			{
				createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
			}
		}.open();
	}
}
