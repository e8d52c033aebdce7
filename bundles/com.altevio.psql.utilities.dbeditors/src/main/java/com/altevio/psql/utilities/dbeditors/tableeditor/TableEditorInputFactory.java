package com.altevio.psql.utilities.dbeditors.tableeditor;

import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.ui.IObjectEditorInputFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a table of the navigator in the table editor; a table whose indexes do not match its
 * data file is opened after a warning.
 */
public class TableEditorInputFactory implements IObjectEditorInputFactory
{
	public IEditorInput getEditorInput(Object object)
	{
		if (!(object instanceof ITable))
			return null;
		ITable table = (ITable) object;
		try
		{
			if (!table.getDatabase().hasValidIndexes(table.getName()))
				MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.TableEditorInputFactory_Title_Definition_Warning.get(),
					Messages.TableEditorInputFactory_Msg_Definition_Warning.get(table.getName()));
			TableEditorModel model = new TableEditorModel(table.getTableModel());
			model.setDatabase(table.getDatabase());
			return model;
		}
		catch (Exception e)
		{
			DBEditorsPlugin.getDefault().showDialogAndLog(e);
		}
		return null;
	}

	public String getEditorId()
	{
		return TableEditor.EDITOR_ID;
	}
}
