/*
 * Base class for database checks that collect TestResult entries in a list owned by each instance.
 * executeTest empties that list and then calls the subclass's execute, which reports through
 * setTestPassed, setTestFailed and the addError overloads. Each result carries the test
 * description, a message prefixed by getErrPrefix, and info text. Subclasses call setTestPassed
 * last, because it adds a pass only when nothing else was recorded in the run.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.TestResult;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDDFTest implements IDDFTest {
	public static int UNKNOWN = 1;
	protected String testDesc = "";
	protected StatusType defaultStatus;
	protected int defaultErrCode;
	public static int UNDEFINED_ERR = 999;
	
	
    private static String ERR_PREFIX = "DB"; //$NON-NLS-1$

    private List<TestResult>	results = null;

    public AbstractDDFTest(String desc, StatusType type, int errorCode) {
    	testDesc = desc;
    	defaultStatus = type;
    	defaultErrCode = errorCode;
		results = new ArrayList<TestResult>();
	}

    @SuppressWarnings("unused")
	private AbstractDDFTest() {}

	protected abstract void execute(ICheckMetaData metaData);
	
	/**
	 * getResults returns this same list object, so a caller holding it sees it cleared and
	 * refilled on the next run.
	 */
	public final void executeTest(ICheckMetaData metaData) {
		results.clear();
		execute(metaData);
	}
	
	public List<TestResult> getResults() {
		return results;
	}
	
	public String getDesc() {
		return testDesc;
	}

	public StatusType getType() {
		return defaultStatus;
	}
	
	public int getDefErrCode() {
		return defaultErrCode;
	}

	/**
	 * A pass is added with code 0 only if the list is empty, so a call after setTestFailed or
	 * addError leaves the failure as the only result.
	 */
	protected void setTestPassed() {
		if (results.isEmpty()) {
			addError(StatusType.PASSED, 0, testDesc);
		}
	}

	protected void setTestFailed() {
		addError(defaultStatus, defaultErrCode, TestMsgBundle.getErrMessage(defaultErrCode));
	}

    /**
     * Exceptions are always reported as ERROR with UNDEFINED_ERR (999) and the exception's
     * localized message.
     */
    protected void addError(Exception exception) {
    	addError(StatusType.ERROR, UNDEFINED_ERR, exception.getLocalizedMessage());
    }

    // Uses the default error code with the given message
    protected void addError(StatusType type, String msg) {
    	addError(type, getDefErrCode(), msg);
    }
    
    protected void addError(StatusType type, int errCode) {
    	addError(type, errCode, TestMsgBundle.getErrMessage(errCode));
    }
    
    protected void addError(StatusType type, int errCode, String details, String info) {
    	TestResult result = new TestResult(getDesc(), type, getErrPrefix(errCode) + details, info);
        results.add(result);
    }

    /**
     * The info text is looked up from TestMsgBundle by the same code that forms the prefix.
     */
    protected void addError(StatusType type, int errCode, String details) {
    	TestResult result = new TestResult(getDesc(), type, getErrPrefix(errCode) + details, TestMsgBundle.getInfo(errCode));
        results.add(result);
    }
    
    /**
     * Codes are zero-padded to three digits, and longer codes are left as they are: 7 gives
     * "DB007: ", 42 gives "DB042: ", and 1234 gives "DB1234: ".
     */
    public static String getErrPrefix(int errorCode) {
    	String errVal = "" + errorCode; //$NON-NLS-1$
    	int errLength = errVal.length();
    	int i = 0;
    	while (i < (3 - errLength)) {
    		errVal = "0" + errVal; //$NON-NLS-1$
    		i++;
    	}
    	return ERR_PREFIX + errVal + ": "; //$NON-NLS-1$
    }
}
