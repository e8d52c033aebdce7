/*
 * Parses one table-type entry from a response, an ASCII name followed by an int flag, in that
 * order. Both getters return null or zero until readFrom runs.
 */
package com.altevio.jdbc.lna;

import java.io.IOException;

/**
 * Represents data about a certain type of table.
 */
public final class TableType {
    private String d_tableTypeName;
    private int d_tableTypeFlag;

    public void readFrom(LNAResponse response) throws IOException {
        d_tableTypeName = response.readString("US-ASCII");
        d_tableTypeFlag = response.readInt();
    }

    public String getTableTypeName() {
        return d_tableTypeName;
    }

    public int getTableTypeFlag() {
        return d_tableTypeFlag;
    }
}
