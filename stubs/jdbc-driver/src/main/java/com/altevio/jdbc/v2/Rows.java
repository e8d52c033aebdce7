/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2). Not the vendor's code:
 * written from the project's callers. A result set the stand-in computes itself (metadata,
 * system procedures); the fetch size, which callers set, does not matter for rows in memory.
 */
package com.altevio.jdbc.v2;

import org.h2.tools.SimpleResultSet;

final class Rows extends SimpleResultSet {

    private int fetchSize;

    @Override
    public void setFetchSize(int rows) {
        fetchSize = rows;
    }

    @Override
    public int getFetchSize() {
        return fetchSize;
    }
}
