/*
 * Keeps a local copy of a statement's thirteen integer options, filled by readFrom from a server
 * response or copied from another instance. Each setter first sends the value to the bound
 * LNAStatement through setStmtOpt with a fixed numeric option id, then updates its cached field.
 * Getters return only cached fields, except getRowNumber, which asks the statement on every call.
 * The statement is bound only by the copy constructor, so the setters and getRowNumber need an
 * instance built that way.
 */
package com.altevio.jdbc.lna;

import java.io.IOException;
import java.sql.SQLException;

public final class StatementOptions {
    private LNAStatement d_lnaStmt;
    private int d_bindType;
    private int d_concurrency;
    private int d_cursorType;
    private int d_keySetSize;
    private int d_maxLength;
    private int d_maxRows;
    private int d_noScan;
    private int d_queryTimeout;
    private int d_retrieveData;
    private int d_rowSetSize;
    private int d_simulateCursor;
    private int d_useBookmarks;
    private int d_validOptions;

    /**
     * Leaves the statement null and every option zero until readFrom runs.
     */
    public StatementOptions() {
    }

    /**
     * Copies every cached value, including the valid-options field, without contacting the server,
     * and binds the copy to stmt; original must not be null.
     */
    public StatementOptions(LNAStatement stmt, StatementOptions original) {
        d_lnaStmt = stmt;
        d_bindType = original.d_bindType;
        d_concurrency = original.d_concurrency;
        d_cursorType = original.d_cursorType;
        d_keySetSize = original.d_keySetSize;
        d_maxLength = original.d_maxLength;
        d_maxRows = original.d_maxRows;
        d_noScan = original.d_noScan;
        d_queryTimeout = original.d_queryTimeout;
        d_retrieveData = original.d_retrieveData;
        d_rowSetSize = original.d_rowSetSize;
        d_simulateCursor = original.d_simulateCursor;
        d_useBookmarks = original.d_useBookmarks;
        d_validOptions = original.d_validOptions;
    }

    /**
     * The thirteen ints are read in exactly this field order, which must match the response
     * layout. If an IOException occurs partway, the fields read so far hold new values and the
     * rest keep old ones.
     */
    public void readFrom(LNAResponse response) throws IOException {
        d_bindType = response.readInt();
        d_concurrency = response.readInt();
        d_cursorType = response.readInt();
        d_keySetSize = response.readInt();
        d_maxLength = response.readInt();
        d_maxRows = response.readInt();
        d_noScan = response.readInt();
        d_queryTimeout = response.readInt();
        d_retrieveData = response.readInt();
        d_rowSetSize = response.readInt();
        d_simulateCursor = response.readInt();
        d_useBookmarks = response.readInt();
        d_validOptions = response.readInt();
    }

    /**
     * Bind type has no setter, so only readFrom or the copy constructor change it.
     */
    public int getBindType() {
        return d_bindType;
    }

    public int getConcurrency() {
        return d_concurrency;
    }

    /**
     * The server call comes before the field update, so if setStmtOpt throws, the cached value
     * stays as it was and still matches the statement. Every setter below follows this order.
     */
    public void setConcurrency(int concurrency) throws SQLException {
        d_lnaStmt.setStmtOpt((short) 7, concurrency);
        d_concurrency = concurrency;
    }

    public int getCursorType() {
        return d_cursorType;
    }

    public void setCursorType(int cursorType) throws SQLException {
        d_lnaStmt.setStmtOpt((short) 6, cursorType);
        d_cursorType = cursorType;
    }

    public int getKeySetSize() {
        return d_keySetSize;
    }

    public void setKeySetSize(int keySetSize) throws SQLException {
        d_lnaStmt.setStmtOpt((short) 8, keySetSize);
        d_keySetSize = keySetSize;
    }

    public int getMaxLength() {
        return d_maxLength;
    }

    public void setMaxLength(int maxLength) throws SQLException {
        d_lnaStmt.setStmtOpt((short) 3, maxLength);
        d_maxLength = maxLength;
    }

    public int getMaxRows() {
        return d_maxRows;
    }

    public void setMaxRows(int maxRows) throws SQLException {
        d_lnaStmt.setStmtOpt((short) 1, maxRows);
        d_maxRows = maxRows;
    }

    public int getNoScan() {
        return d_noScan;
    }

    public void setNoScan(int noScan) throws SQLException {
        d_lnaStmt.setStmtOpt((short) 2, noScan);
        d_noScan = noScan;
    }

    public int getQueryTimeout() {
        return d_queryTimeout;
    }

    public void setQueryTimeout(int queryTimeout) throws SQLException {
        d_lnaStmt.setStmtOpt((short) 0, queryTimeout);
        d_queryTimeout = queryTimeout;
    }

    public int getRetrieveData() {
        return d_retrieveData;
    }

    public void setRetrieveData(int retrieveData) throws SQLException {
        d_lnaStmt.setStmtOpt((short) 11, retrieveData);
        d_retrieveData = retrieveData;
    }

    public int getRowSetSize() {
        return d_rowSetSize;
    }

    public void setRowSetSize(int rowSetSize) throws SQLException {
        d_lnaStmt.setStmtOpt((short) 9, rowSetSize);
        d_rowSetSize = rowSetSize;
    }

    public int getSimulateCursor() {
        return d_simulateCursor;
    }

    public void setSimulateCursor(int simulateCursor) throws SQLException {
        d_lnaStmt.setStmtOpt((short) 10, simulateCursor);
        d_simulateCursor = simulateCursor;
    }

    public int getUseBookmarks() {
        return d_useBookmarks;
    }

    public void setUseBookmarks(int useBookmarks) throws SQLException {
        d_lnaStmt.setStmtOpt((short) 12, useBookmarks);
        d_useBookmarks = useBookmarks;
    }

    /**
     * No field caches this value, so each call reads it from the statement with option id 14 and
     * may throw SQLException.
     */
    public int getRowNumber() throws SQLException {
        return d_lnaStmt.getStmtOpt((short) 14);
    }

    /**
     * Like bind type, this value can change only through readFrom or the copy constructor.
     */
    public int getValidOptions() {
        return d_validOptions;
    }
}
