/*
 * Builds SQL editor input for a database view. It fetches the view's SQL and adds a CREATE VIEW
 * header when the SQL lacks one. It returns null for objects that are not views, or when any step
 * throws.
 */
package com.altevio.psql.utilities.dbeditors.sqleditors;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IView;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.sqleditor.SqlEditorDocumentProvider;
import com.altevio.ui.IObjectEditorInputFactory;

import org.eclipse.ui.IEditorInput;

public class ViewEditorInputFactory implements IObjectEditorInputFactory{

	public IEditorInput getEditorInput(Object viewObj) {
		if(viewObj instanceof IView)
		{
			IView viewnew = (IView ) viewObj;
			IDatabase database = viewnew.getDatabase();
			String objName = viewnew.getName();
			//get temporary sql from the view
			try {
				String sql = database.getViews().getView(objName).asString();
				SqlEditorModel sqlEditorModel = new SqlEditorModel(database, viewObj,objName, false, true);
				// The check trims and upper-cases the SQL first. For example, view v with SQL
				// "select 1" becomes "CREATE VIEW v AS select 1".
				if (!sql.trim().toUpperCase().startsWith("CREATE VIEW")) // the core gives the whole statement
					sql = "CREATE VIEW "+objName + " AS " + sql;
				sqlEditorModel.setDocumentProvider(new SqlEditorDocumentProvider(sql));
				return sqlEditorModel;
			} catch (Exception e) {
				// Any exception is shown and logged, and the method falls through to return null.
				DBEditorsPlugin.getDefault().showDialogAndLog(e);
			} 								
		}
		return null;
	}

	public String getEditorId() {
		return "com.altevio.psql.utilities.sqleditor"; //$NON-NLS-1$
	}

}
