/*
 * Base for action delegates that can be contributed to object context menus, views and workbench
 * windows. The workbench passes selections to selectionChanged, which keeps only structured ones.
 * Subclasses implement run and read the stored selection and shell through the getters or the
 * protected fields. The lifecycle callbacks are empty, so no view, part or window reference is
 * kept.
 */
package com.altevio.psql.utilities.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract base action
 */
abstract public class ViewBaseAction
	implements IObjectActionDelegate,
		IViewActionDelegate,
		IWorkbenchWindowActionDelegate
{
	/**
	 * Null until a structured selection arrives; a later non-structured selection leaves the last
	 * structured one in place.
	 */
	protected IStructuredSelection selection;
	/**
	 * Read from the active workbench window when the delegate is constructed, so a window must be
	 * active at that moment, and it stays that window's shell afterwards.
	 */
	protected Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(); 

	/**
	 * Constructor for ViewBaseAction
	 */
	public ViewBaseAction()
	{
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
	}

	/**
	 * @see IViewActionDelegate#init(IViewPart)
	 */
	public void init(IViewPart view)
	{
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	abstract public void run(IAction action);

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection sel)
	{
		if (sel instanceof IStructuredSelection)
			selection = (IStructuredSelection)sel;
	}

	/**
	 * Get selection
	 */
	protected IStructuredSelection getStructuredSelection()
	{
		return selection;
	}

	/**
	 * Get shell
	 */
	protected Shell getShell()
	{
		return shell;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window)
	{
	}
	
}
