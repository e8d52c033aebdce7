package com.altevio.psql.utilities.javadti;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Windows helpers of the JavaDTI layer.
 */
public class Win32Utils
{
	private static final String PLUGIN_ID = "com.altevio.psql.utilities.javadti";

	/**
	 * Loads the workgroup engine, that is starts the DTI session of the local engine.
	 */
	public static void loadWGE() throws CoreException
	{
		try {
			Connection.start();
		} catch (DTIException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.getErrorCode(), e.getMessage(), e));
		}
	}
}
