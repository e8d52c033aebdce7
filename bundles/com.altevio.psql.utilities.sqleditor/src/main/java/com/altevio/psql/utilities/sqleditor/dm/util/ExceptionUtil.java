package com.altevio.psql.utilities.sqleditor.dm.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class ExceptionUtil {

	private ExceptionUtil() {
	}

	/**
	 * The exception as a CoreException with an error status of the plug-in; a CoreException is
	 * given back as it is.
	 */
	public static CoreException createStatusException(Plugin plugin, Exception e) {
		if (e instanceof CoreException)
			return (CoreException) e;
		String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
		return new CoreException(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), message, e));
	}
}
