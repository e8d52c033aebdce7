package com.altevio.psql.utilities.core;

/**
 * How the engine secures the Btrieve files of a database: classic (operating system rights),
 * mixed (database users log in, rights from the OS) or database (users and rights of the
 * database). Compared with ==.
 */
public final class BtrieveSecurityEnum
{
	public static final BtrieveSecurityEnum CLASSIC = new BtrieveSecurityEnum();
	public static final BtrieveSecurityEnum MIXED = new BtrieveSecurityEnum();
	public static final BtrieveSecurityEnum DATABASE = new BtrieveSecurityEnum();

	private BtrieveSecurityEnum()
	{
	}
}
