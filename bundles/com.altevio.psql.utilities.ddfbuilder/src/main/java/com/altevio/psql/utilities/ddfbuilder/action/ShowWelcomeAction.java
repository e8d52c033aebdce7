/*
 * Opens the DDF Builder welcome editor in the active page, using a new WelcomeEditorInput and the
 * editor id given as a string.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.ui.editors.WelcomeEditorInput;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;

/**
 * Action called from menu to show the welcome page to the DDF Builder perspective
 */
public class ShowWelcomeAction  extends ViewBaseAction
{

	public ShowWelcomeAction()
	{
		super();
	}

	public void run(IAction action)
	{
		// If opening fails with a CoreException, which includes PartInitException, the error is
		// shown in a dialog and logged.
		try
		{
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new WelcomeEditorInput(),
				"com.altevio.psql.utilities.ddfbuilder.welcome.WelcomeEditor");
		}
		catch (CoreException e)
		{
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
		}
	}
}
