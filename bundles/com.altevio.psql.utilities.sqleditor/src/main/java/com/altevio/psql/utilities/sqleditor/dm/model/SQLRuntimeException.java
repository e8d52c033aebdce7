package com.altevio.psql.utilities.sqleditor.dm.model;

import java.sql.SQLException;

/**
 * An SQLException carried through code that may not throw it, such as an Iterator.
 */
public class SQLRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SQLRuntimeException(SQLException cause) {
		super(cause);
	}
}
