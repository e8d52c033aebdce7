/*
 * Closes the database of the first selected database member; any other selection does nothing, and
 * init needs no view state. A failed close is logged and shown in an error dialog with the
 * disconnect title and message.
 */
package com.altevio.psql.utilities.ui.actions;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IDatabaseMember;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class DisconnectDBAction extends ViewBaseAction implements IViewActionDelegate{

	public void init(IViewPart part){
	}

	public void run(IAction action){
		Object fe = getStructuredSelection().getFirstElement();
		if(fe instanceof IDatabaseMember){
			IDatabaseMember dbMember = (IDatabaseMember)fe;
			IDatabase db = dbMember.getDatabase();
			try {
				db.close();
			}catch(Exception e){
				DBNavigatorPlugin.getDefault().showDialogAndLog(e, Messages.DISCONNECT_ERR_TITLE.get(), Messages.DISCONNECT_ERR_MSG.get());
			}
		}
	}//run
	
}
