/*
 * Gives empty bodies for all five part events and all four window events. A subclass overrides
 * only the events it reacts to, and one object can be registered as both a part listener and a
 * window listener.
 */
package com.altevio.psql.utilities.sqleditor.dm.controller;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Part and window listener whose methods do nothing; subclasses take the events they need.
 */
public abstract class PartAndWindowListenerAdapter implements IPartListener, IWindowListener {

	public void partActivated(IWorkbenchPart part) {
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

	public void windowActivated(IWorkbenchWindow window) {
	}

	public void windowDeactivated(IWorkbenchWindow window) {
	}

	/**
	 * A subclass that keeps state for each window must override this to release it, because
	 * nothing here forgets a window.
	 */
	public void windowClosed(IWorkbenchWindow window) {
	}

	public void windowOpened(IWorkbenchWindow window) {
	}
}
