package com.altevio.psql.utilities.ddfbuilder.btrieve;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * CoreException that also carries the Btrieve return code, so callers can branch on specific
 * BtrieveError values.
 */
public class BtrieveException extends CoreException
{
    int m_rc;
    
    /**
	 * Create a new <code>BtrieveException</code> object.
	 * 
	 * @param msg		A descriptive message regarding the exception.
	 * @param rc		The return code from the Btrieve operation.
	 */
	public BtrieveException(String msg, int rc) 
	{
        // The status code is always 0. The Btrieve code lives only in m_rc, so read it through
        // getBtrieveError(), not getStatus().getCode().
        super(new Status(IStatus.ERROR, "org.eclipse.ui", 0, msg, null));
        m_rc = rc;
	}
	
	/**
	 * Returns the Btrieve return code.
	 * 
	 * @return		The return code from the Btrieve operation.
	 */
	public int getBtrieveError()
	{
		return m_rc;
	}
}
