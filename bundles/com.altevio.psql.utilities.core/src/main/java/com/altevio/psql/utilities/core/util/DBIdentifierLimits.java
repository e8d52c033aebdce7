package com.altevio.psql.utilities.core.util;

import com.altevio.psql.utilities.core.IServerDatabase;

/**
 * Length limits and forbidden characters of the names of database objects. The kinds: 0 key,
 * 1 column, 2 procedure, 3 index, 4 view, 5 table, 6 trigger, 7 function, 8 user, 9 group. A
 * database with long metadata allows longer names.
 */
public class DBIdentifierLimits
{
	private static final String[] OBJECT_NAMES = {
		"Key", "Column", "Procedure", "Index", "View", "Table", "Trigger", "Function", "User", "Group"};

	private static final int[] SHORT_LIMITS = {20, 20, 30, 20, 20, 20, 30, 30, 30, 30};

	private static final int LONG_LIMIT = 128;

	/** characters a name may not contain, whatever the kind */
	private static final String INVALID_CHARACTERS = "\\/:*?\"<>|";

	private final boolean longMetadata;

	public DBIdentifierLimits(IServerDatabase database)
	{
		this.longMetadata = database.isLongMetadata();
	}

	public int getMaxLenLimit(int kind)
	{
		return longMetadata ? LONG_LIMIT : SHORT_LIMITS[kind];
	}

	public String getInvalidCharStr(int kind)
	{
		return INVALID_CHARACTERS;
	}

	public String getObjectName(int kind)
	{
		return OBJECT_NAMES[kind];
	}
}
