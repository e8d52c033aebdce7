package com.altevio.psql.utilities.core;

import com.altevio.psql.utilities.javadti.DTIException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A failure of the engine or of the access to it. The status carries the cause as its exception
 * and, for a DTI failure, the DTI status code as its code.
 */
public class DBException extends CoreException
{
	private static final long serialVersionUID = 1L;

	public DBException(String message)
	{
		super(new Status(IStatus.ERROR, DbcorePlugin.PLUGIN_ID, 0, String.valueOf(message), null));
	}

	public DBException(Throwable cause)
	{
		super(new Status(IStatus.ERROR, DbcorePlugin.PLUGIN_ID, codeOf(cause), messageOf(cause), cause));
	}

	/**
	 * The DTI status code of the failure, 0 when it did not come from DTI.
	 */
	public int getErrorCode()
	{
		return getStatus().getCode();
	}

	private static int codeOf(Throwable cause)
	{
		if (cause instanceof DTIException)
			return ((DTIException) cause).getErrorCode();
		if (cause instanceof DBException)
			return ((DBException) cause).getErrorCode();
		return 0;
	}

	private static String messageOf(Throwable cause)
	{
		if (cause == null)
			return "";
		return cause.getMessage() != null ? cause.getMessage() : cause.toString();
	}
}
