package com.altevio.psql.utilities.javadti;

/**
 * Thrown when a data file cannot be matched to a table of a dictionary.
 */
public class TableNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TableNotFoundException(String message)
	{
		super(message);
	}
}
