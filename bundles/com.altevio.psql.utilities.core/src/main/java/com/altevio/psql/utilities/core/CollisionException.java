package com.altevio.psql.utilities.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The name or setting collides with one that exists.
 */
public class CollisionException extends CoreException
{
	private static final long serialVersionUID = 1L;

	public CollisionException(String message)
	{
		super(new Status(IStatus.ERROR, DbcorePlugin.PLUGIN_ID, message));
	}
}
