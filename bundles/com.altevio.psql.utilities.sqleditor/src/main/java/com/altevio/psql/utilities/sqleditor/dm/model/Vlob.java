package com.altevio.psql.utilities.sqleditor.dm.model;

/**
 * The value of a variable-length column as read for the grid: its text (hex for binary data) and
 * whether it was cut at the retrieve size.
 */
public class Vlob {

	private String data;
	private boolean truncated;

	public Vlob(String data, boolean truncated) {
		this.data = data;
		this.truncated = truncated;
	}

	public boolean wasTruncated() {
		return truncated;
	}

	public String toString() {
		return data;
	}
}
