/*
 * Signals that a requested object does not exist, as a CoreException carrying an ERROR status
 * tagged with the plugin id; the no-argument form uses the message "Not found".
 */
package com.altevio.psql.utilities.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The named object does not exist.
 */
public class NotFoundException extends CoreException
{
	private static final long serialVersionUID = 1L;

	public NotFoundException()
	{
		this("Not found");
	}

	public NotFoundException(String message)
	{
		super(new Status(IStatus.ERROR, DbcorePlugin.PLUGIN_ID, message));
	}
}
