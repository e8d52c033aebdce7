/*
 * Defines a closed set of engine kinds: the private constructor allows only the five shared
 * constants, so instances can be compared by reference, and toString returns each one's display
 * label.
 */
package com.altevio.psql.utilities.core;

/**
 * The kind of engine a server runs, compared with ==.
 */
public final class ServerTypeEnum
{
	public static final ServerTypeEnum WINNT_ENGINE = new ServerTypeEnum("Windows server engine");
	public static final ServerTypeEnum UNIX_ENGINE = new ServerTypeEnum("Unix server engine");
	public static final ServerTypeEnum NETWARE_ENGINE = new ServerTypeEnum("NetWare server engine");
	public static final ServerTypeEnum WIN32_CLIENT = new ServerTypeEnum("Workgroup engine");
	public static final ServerTypeEnum CLIENT_CACHE = new ServerTypeEnum("Client cache engine");

	private final String name;

	private ServerTypeEnum(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
