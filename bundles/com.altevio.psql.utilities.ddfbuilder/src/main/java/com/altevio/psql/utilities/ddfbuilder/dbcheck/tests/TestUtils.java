/*
 * Static helpers and caches shared by all checks. Column and index lists are cached against the
 * identity of the last metadata object passed in. Directory listings are cached by server,
 * database and path. Every entry stays cached until clear is called.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.core.ddfs.ISQLIndex;
import com.altevio.psql.utilities.core.util.DBIdentifierLimits;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.javadti.DTICONSTS;
import com.altevio.ui.validaters.veto.CharListVetoer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class TestUtils {
	private static List<ISQLColumn> sqlColList = null;
	private static List<ISQLIndex> sqlIndexList = null;
	private static ICheckMetaData prevColMeta = null;
	private static ICheckMetaData prevIndexMeta = null;
	private static Map<String, List<String>> pathFileListMap = new HashMap<String, List<String>>();

	/**
	 * Returns null for a valid name, otherwise the object kind and name followed by the first rule
	 * broken, checked in this order: empty, too long, not starting with a letter, containing a
	 * disallowed character.
	 */
	public static String isNameValid(String name, DBIdentifierLimits limits, int limitIndex) {
		String lengthMsg = limits.getObjectName(limitIndex) + " " + NLS.bind(Messages.TestUtils_Err_Invalid_Label_Illegal, name) + " - "  ; //$NON-NLS-1$ 

		if (name == null || name.length() == 0)
			return lengthMsg + Messages.TestUtils_Err_Invalid_1; 

		if (name.length() > limits.getMaxLenLimit(limitIndex)) {
			return lengthMsg + Messages.TestUtils_Err_Invalid_2;
		}

		if (name.charAt(0) == ' ' || !Character.isLetter(name.charAt(0))) {
			return lengthMsg + Messages.TestUtils_Err_Invalid_3;
		}

		String invalidChars = limits.getInvalidCharStr(limitIndex);

		CharListVetoer vetoer = new CharListVetoer(invalidChars);
		// A non-null result from checkValid counts as a failure.
		if (vetoer.checkValid(name) != null) {
			return lengthMsg + Messages.TestUtils_Err_Invalid_4;
		}

		return null;
	}
		
	/**
	 * The cache test uses ==, so an equal but distinct metadata object triggers a new query. When
	 * the fetch throws, the list becomes null but prevColMeta stays set, so later calls with that
	 * object return null without retrying.
	 */
	public static List<ISQLColumn> getSQLColumns(ICheckMetaData metaData) {
		if (prevColMeta == metaData) 
			return sqlColList;

		prevColMeta = metaData;
		// Clearing empties the list object that earlier callers received, before it is replaced.
		if (sqlColList != null)
			sqlColList.clear();
		try {
			sqlColList = (new DDFAccess(metaData.getDatabase())).getSQLColumns(metaData.getURI(), metaData.getTableName());
		} catch (Exception e) {
			sqlColList = null;
			return null;  // return and the caller should note the failure
		}
		return sqlColList;
	}
	
	/**
	 * Unlike getSQLColumns, exceptions from the fetch propagate, and prevIndexMeta is set only
	 * after success, so a failed fetch is retried on the next call.
	 */
	public static List<ISQLIndex> getSQLIndexes(ICheckMetaData metaData) {
		if (prevIndexMeta == metaData) 
			return sqlIndexList;

		if (sqlIndexList != null)
			sqlIndexList.clear();
		sqlIndexList = null;
		sqlIndexList = new DDFAccess(metaData.getDatabase()).getSQLIndexesInfoForTable(metaData.getTableName());
		prevIndexMeta = metaData;
		return sqlIndexList;
	}

	/**
	 * The key joins the server name, database name and path with colons. An invalid-path error is
	 * cached as an empty list so that directory is not queried again. Other DBExceptions propagate
	 * and nothing is cached for them.
	 */
	public static List<String> getFileList(ICheckMetaData metaData, String path) throws DBException {
		String fileListKey = metaData.getDatabase().getServer().getName() + ":" + metaData.getDatabase().getName() + ":" 
					+ path;

		List<String> list = pathFileListMap.get(fileListKey);
		if (list == null) {
			try {
				list = Arrays.asList(metaData.getDatabase().getBtrieveFileList(path));
				pathFileListMap.put(fileListKey, list);
			} catch (DBException e) {
				if (e.getErrorCode() == DTICONSTS.P_E_INVALID_PATH) {
					list = new ArrayList<String>();
					pathFileListMap.put(fileListKey, list);					
				} else { // Propagate the others
					throw e;
				}
			}
		}
		return list;
	}

	/**
	 * Resets every cache so the next calls query the database again.
	 */
	public static void clear() {
		if (sqlColList != null) {
			sqlColList.clear();
			sqlColList = null;
		}
		if (sqlIndexList != null) {
			sqlIndexList.clear();
			sqlIndexList = null;
		}
		prevColMeta = null;
		prevIndexMeta = null;
		pathFileListMap.clear();
	}
}
