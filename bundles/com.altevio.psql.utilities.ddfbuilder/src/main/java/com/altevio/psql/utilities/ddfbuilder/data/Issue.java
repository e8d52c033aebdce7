package com.altevio.psql.utilities.ddfbuilder.data;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.core.ddfs.ISQLIndex;
import com.altevio.psql.utilities.ddfbuilder.Messages;

/**
 * class for reporting issues
 * 
 */
public class Issue {
	private static final String SEMICOLON_SPACE = ": ";//$NON-NLS-1$
    /**
     * IssueReporting compares severities numerically, so CANDIDATE (2) ranks above MUSTFIX (1).
     */
    public static int MUSTFIX = 1;
    public static int CANDIDATE = 2;
    
	private int m_code;
	private int m_severity;
	private ISQLColumn m_column = null;
	private ISQLIndex m_index = null;
	
	/**
	 * Create an issue of severity MUSTFIX and point it to the column
	 * 
	 * @param column
	 * @param code the issue code
	 */
	public Issue(ISQLColumn column, int code){
		// At most one of column and index is set. Constructors that omit a severity use MUSTFIX.
		this(code, MUSTFIX);
		m_column = column;
		m_index = null;
	}
	
	/**
	 * @param column
	 * @param code
	 * @param severity
	 */
	public Issue(ISQLColumn column, int code, int severity){
		this(code,severity);
		m_column = column;
		m_index = null;
	}
	
	/**
	 * Creates an issue of severity MUSTFIX and points it to an index 
	 * 
	 * @param index
	 * @param code the issue code
	 */
	public Issue(ISQLIndex index, int code){
		this(code,MUSTFIX);
		m_index = index;
		m_column = null;
	}
	
	/**
	 * @param index
	 * @param code
	 * @param severity
	 */
	public Issue(ISQLIndex index, int code, int severity){
		this(code,severity);
		m_index = index;
		m_column = null;
	}
	
	/**
	 * A General Issue to describe some process
	 * 
	 * @param code the issue code
	 * @param severity the issue severity
	 */
	public Issue(int code, int severity){
		m_code = code;
		m_severity = severity;
	}
	
	/**
	 * returns the issue id
	 */
	public int getIssueCode(){
		return m_code;
    }
	
	/**
	 * @return the severity
	 */
	public int getSeverity(){
		return m_severity;
	}
	
	/**
     * returns the string representation of the issue
     */
	public String getFormalIssue (){
		// Codes outside the bundle give an unknown-error message instead of throwing.
		return IssueBundle.getFormalIssue(m_code);
	}
	
	/**
     * returns the string representation of the column or index
     */
	public String getColumnInfo (){
        // Column is checked first. A general issue with neither column nor index gives an empty
        // string.
        if (m_column != null){
            return Messages.Column + SEMICOLON_SPACE + m_column.getFieldName();
        }
        else if (m_index != null){
            return Messages.Index + SEMICOLON_SPACE + m_index.getIndexName();
        }
        else{
            return "";//$NON-NLS-1$
        }
    }
}
