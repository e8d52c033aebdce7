package com.altevio.psql.utilities.javadti;

/**
 *
 * DTIException.java
 * Description: Exception handler class representing the exceptions thrown by DTI API
 */

/**
 * @discuss DTIException
 * Exception handler class. All thrown DTI exceptions have an integer error code and if defined, additional messages.
 * All operations, except vendor extensions should be using this exception class for error reporting
 *
 */

public class DTIException extends Exception 
{
	private static final long serialVersionUID = 1L;
	
	/*
	 * If processing fails, the return code has the reason code for the failure
	 */
	int m_errCode=-1;
	/*
	 * Operation that was being performed during failure
	 */
	String m_operation="";
	/*
	 * Additional message string used for identifying database connection
	 */
	String m_additionalMsg="";
	/*
	 * Incase of older DTI Exception alternate constructor make use of this string variable
	 */
	String m_errMsg="";
	/*
	 * Constructor for DTIExceptions
	 * @param errCode Error code that needs to be represented by the exception
	 */
	public DTIException(int errCode)
	{
		this.m_errCode = errCode;
		m_additionalMsg = "";
		m_errMsg = "";
	}

	/*
	 * Alternate constructor for creating the DTIException object
	 */
	public DTIException(String errMsg)
	{
		// Error code 0 marks a plain-message exception. getMessage then returns m_errMsg
		// unchanged.
		this.m_errCode = 0;
		this.m_errMsg = errMsg;
	}	
	
	public DTIException(int errCode, String operation, String additionalMessage)
	{
		this.m_errCode = errCode;
		this.m_operation = operation;
		this.m_errMsg = "";
		this.m_additionalMsg = additionalMessage;
	}
	
	/*
	 * Constructor for DTIExceptions
	 * @param errCode Error code that needs to be represented by the exception
	 * @param additionalMessage Additional message string that is appended
	 */
	public DTIException(int errCode, String additionalMessage)
	{
		this.m_errCode = errCode;
		this.m_errMsg = "";
		this.m_additionalMsg = additionalMessage;
	}
	/*
	 * Overrides getMessage method of Exception class
	 * @return The natural language error message string associated with the error.
	 */
	@Override
	public String getMessage()
	{
		// Message precedence: the plain message, then the code's description with the additional
		// message, then with the engine's last error (P_E_FAIL only), then the description alone.
		if (m_errCode == 0) return m_errMsg;

		String messageStr = DTICONSTS.getErrorDesc(m_errCode);
	
		if (m_additionalMsg.length() != 0)
		{
			messageStr = Messages.get("dtiUserMsgFormat", new String[]{messageStr, m_additionalMsg});
		}
		else if(m_errCode == DTICONSTS.P_E_FAIL)
		{
			//store pv error
			
			int[] phBuffSize = new int[1];
			// The engine error text is read into a 256-byte buffer. It is appended only when the
			// call succeeds and the text is non-empty.
			phBuffSize[0] = 256; 
			byte[] phBuff = new byte[phBuffSize[0]];
			
			String temp="";
			
			if(javadti.JPvGetError(phBuff,phBuffSize) == DTICONSTS.P_OK)
			{
				temp = DTIUtils.getLocaleString(phBuff);
				if(temp != null && temp.length() > 0)
				{
					messageStr = Messages.get("dtiUserMsgFormat", new String[]{messageStr, temp});	
				}
				
			}
	
		}
		return messageStr;
	}
	/*
	 * Returns the error code
	 * @return error code
	 */
	public int getErrorCode()
	{
		return m_errCode;
	}
	/**	
	 * Returns the operation with which the exception happened
	 * @return operation string
	 */
	public String getOperation()
	{
		return m_operation;
	}

}
