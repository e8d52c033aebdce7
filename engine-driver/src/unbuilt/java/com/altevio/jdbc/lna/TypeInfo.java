package com.altevio.jdbc.lna;

import java.io.IOException;

/**
 * Represents data about a certain type of data.
 */
public final class TypeInfo {
    private String d_typeName;
    private short d_dataType;
    private int d_precision;
    private String d_literalPrefix;
    private String d_literalSuffix;
    private String d_createParams;
    private short d_nullable;
    private short d_caseSensitive;
    private short d_searchable;
    private short d_unsigned;
    private short d_money;
    private short d_autoIncrement;
    private String d_localTypeName;
    private short d_minScale;
    private short d_maxScale;

    /**
     * Field order must match the response exactly: name, data type (short), precision (the only
     * int), prefix, suffix and create params (strings), then six shorts, the local name, and the
     * min and max scales. Reading a short where an int is sent, or the reverse, misaligns every
     * later field. This also holds for TypeInfoSet, which reads entries back to back. All strings
     * are decoded as US-ASCII.
     */
    public void readFrom(LNAResponse response) throws IOException {
        d_typeName = response.readString("US-ASCII");
        // TypeInfoSet uses this value as the lookup key in findType, so two entries with the same
        // data type collide there.
        d_dataType = response.readShort();
        d_precision = response.readInt();
        d_literalPrefix = response.readString("US-ASCII");
        d_literalSuffix = response.readString("US-ASCII");
        d_createParams = response.readString("US-ASCII");
        // These six flags are raw shorts from the response. The getters treat zero as false and
        // any non-zero value as true.
        d_nullable = response.readShort();
        d_caseSensitive = response.readShort();
        d_searchable = response.readShort();
        // TypeInfoSet.findType(short, boolean) matches an entry as signed only when this value is
        // exactly zero.
        d_unsigned = response.readShort();
        d_money = response.readShort();
        d_autoIncrement = response.readShort();
        d_localTypeName = response.readString("US-ASCII");
        d_minScale = response.readShort();
        d_maxScale = response.readShort();
    }

    /**
     * Returns the data-source-dependent type name, such as <code>VARCHAR</code> or <code>int</code>
     * for SQL data types or user-defined data types, or <code>mediumint</code> for extended data
     * types.
     *
     * @return the name of the type
     */
    public final String getTypeName() {
        return d_typeName;
    }

    /**
     * Returns the SQL data type, the constant that defines the data types in the ODBC specification.
     * 
     * @return the data type for the type
     */
    public final short getDataType() {
        return d_dataType;
    }

    /**
     * Returns the maximum column size for the type if it is a character or binary type. For date
     * types, the function returns the total size of the date type string. For binary types, the
     * precision is the size of the string sent to or from the data source. The function returns
     * <code>0</code> for all fixed-length, non-character or non-binary, data types.
     * 
     * @return the maximum size of the type
     */
    public final int getPrecision() {
        return d_precision;
    }

    /**
     * Returns the character or sequence of characters to prefix a literal constant of the data
     * type. Only returned for character and binary types.
     *
     * @return the literal prefix
     */
    public final String getLiteralPrefix() {
        return d_literalPrefix;
    }

    /**
     * Returns the character or sequence of characters to suffix a literal constant of the data
     * type. Only returned for character and binary types.
     * 
     * @return the literal suffix
     */
    public final String getLiteralSuffix() {
        return d_literalSuffix;
    }

    /**
     * Returns a string of comma-separated keywords corresponding to each parameter that the
     * server needs in order to create the column. For example, if the column is defined as
     * <code>VARCHAR(20)</code>, then this field contains "length."
     * 
     * @return a string of parameter names
     */
    public final String getCreateParams() {
        return d_createParams;
    }

    /**
     * Whether or not the column can contain null values.
     * 
     * @return the nullability flag of the type
     */
    public final short getNullable() {
        return d_nullable;
    }

    /**
     * Whether or not the data type is always case-sensitive.
     * 
     * @return a non-zero value for a case-sensitive type, otherwise <code>0</code>
     */
    public final short getCaseSensitive() {
        return d_caseSensitive;
    }

    /**
     * Whether the type can be used with the <code>WHERE</code> clause.
     * 
     * @return the searchability flag of the type
     */
    public final short getSearchable() {
        return d_searchable;
    }

    /**
     * Whether or not the data type is unsigned. This applies only to numeric types.
     * 
     * @return a non-zero value if the type is unsigned; otherwise <code>0</code>
     */
    public final short getUnsigned() {
        return d_unsigned;
    }

    /**
     * Whether or not the data type is monetary. This applies only to certain numeric types.
     * 
     * @return a non-zero value if the type is monetary; otherwise <code>0</code>
     */
    public final short getMoney() {
        return d_money;
    }

    /**
     * Whether or not the data type is autoincremented. This applies only to numeric types.
     * 
     * @return a non-zero value if the type is autoincremented
     */
    public final short getAutoIncrement() {
        return d_autoIncrement;
    }

    /**
     * Returns the data-source-dependent name of the data type, if it is localized.
     * 
     * @return the data-source-dependent name of the data type
     */
    public final String getLocalTypeName() {
        return d_localTypeName;
    }

    /**
     * Returns the minimum number of digits to the right of the decimal point.
     *
     * @return the minimum number of digits to the right of the decimal point.
     */
    public final short getMinScale() {
        return d_minScale;
    }

    /**
     * Returns the maximum number of digits to the right of the decimal point. For data types in
     * which the maximum scale is fixed (such as <code>SQL_CHAR</code>) or not applicable (such as
     * <code>SQL_TIMESTAMP</code> with fractional seconds precision of 0), this is <code>0</code>.
     * 
     * @return the maximum number of digits to the right of the decimal point
     */
    public final short getMaxScale() {
        return d_maxScale;
    }
}
