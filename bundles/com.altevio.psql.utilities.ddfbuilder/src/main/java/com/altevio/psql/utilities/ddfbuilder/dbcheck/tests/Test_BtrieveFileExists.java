/*
 * Counts the database directories that hold the table's data file. It searches the dictionary
 * directory first, then each data directory whose name differs from it ignoring case. Listings
 * come from TestUtils' cache. Zero matches fails with the default error, one match passes, and
 * more than one gives a multiple-finds warning.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

import java.io.File;
import java.util.List;

public class Test_BtrieveFileExists extends AbstractDDFTest {

	private static String DESC = Messages.Test_BtrieveFileExists_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_BTRIEVE_FILE_NOT_FOUND;
	
	public Test_BtrieveFileExists() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	protected void execute(ICheckMetaData metaData) {
		try {
			String filename = metaData.getURI().getDBFile();
			File file = new File(filename);
			String path = file.getParent();
			
			// A path in the file name is split off and appended to each
			// directory searched; only the bare file name is matched.
			String pathPiece = "";
			// For example, with '\' as separator, "sub\t.mkd" is searched for as "t.mkd" inside
			// "<dir>\sub" for each directory.
			if (path != null) {
				filename = file.getName();
				pathPiece = File.separatorChar + path;
			}

			int count = 0;

			// Check the dictionary directory
			String dictPathName = metaData.getDatabase().getDictionaryDirectory();
			count += fileExistsInPath(metaData, filename, dictPathName + pathPiece);

			// Check the data file directories other than the dictionary directory
			String[] appPathNames = metaData.getDatabase().getDataFileDirectories();
			for (int i = 0; i < appPathNames.length;i++) {
				String pathName = appPathNames[i];
				// Skipping the dictionary directory here keeps it from being counted twice when it
				// also appears among the data directories.
				if (pathName.compareToIgnoreCase(dictPathName) != 0) {
					count += fileExistsInPath(metaData, filename, pathName + pathPiece);
				}				
			}
			// Set the test status
			setTestStatus(count);

		} catch (DBException e) {
			addError(e);
		}
	}

	/**
	 * Returns 1 at the first case-insensitive match, so each directory adds at most one to the
	 * count.
	 */
	private int fileExistsInPath(
			ICheckMetaData metaData, 
			String targetFile, 
			String pathName) throws DBException {

		List<String> fileList = TestUtils.getFileList(metaData, pathName);
		for (String dbfFile : fileList) {
			if (dbfFile.equalsIgnoreCase(targetFile))
				return 1;
		}
		return 0;
	}

	private void setTestStatus(int count) {
		switch (count) {
			case 0:
				setTestFailed();
				break;
			case 1:
				setTestPassed();
				break;
			default:
				addError(StatusType.WARNING, TestMsgBundle.ERR_BTRIEVE_MULTIPLE_FINDS);
		}

	}

}
