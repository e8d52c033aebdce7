/*
 * Implements the JDBC callable-statement interface on top of PreparedStatement, so that
 * stored-procedure output parameters can be registered and read by position through the inherited
 * d_pis object. Each indexed getter takes the raw value from d_pis.getObject and records in
 * d_wasNull whether that value was null. It then converts the value with ObjectConverter, and the
 * Calendar variants also pass the result through CalendarConverter.changeCalendar. Conversion
 * failures surface as SQLException. Callers must call a getter before wasNull, because the flag
 * describes only the most recent read. Access by parameter name and the LOB, stream, array, ref,
 * URL, rowid and XML accessors always throw, with the JDBC 4 ones using
 * SQLFeatureNotSupportedException.
 */
package com.altevio.jdbc.v2;

import com.altevio.jdbc.common.LocalStrings;
import com.altevio.util.convert.CalendarConverter;
import com.altevio.util.convert.ConversionException;
import com.altevio.util.convert.ObjectConverter;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Only the positional (int index) accessors do real work; every String-named overload in this
 * class throws, so callers must address parameters by their position in the SQL.
 */
public class CallableStatement extends PreparedStatement implements java.sql.CallableStatement
{
	/**
	 * Starts false and is rewritten by every implemented indexed getter, including getNString(int)
	 * through getString. It is set before conversion runs, so a getter that then throws
	 * ConversionException still leaves it false for a non-null value.
	 */
	private boolean d_wasNull;

	/**
	 * Package-private, so instances come from code inside this package; all four arguments are
	 * handed unchanged to the PreparedStatement constructor and no other state is set up here.
	 */
	CallableStatement(Connection conn, String sql, int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
		super(conn, sql, resultSetType, resultSetConcurrency);
	}

	/***********************************************************************
	 * methods java.sql.CallableStatement interface
	 **********************************************************************/
	public void registerOutParameter(int index, int type) throws SQLException
	{
		// The java.sql.Types code is narrowed to short. Standard constants fit, for example
		// Types.INTEGER is 4 and stays 4, but an int such as 70000 would wrap to 4464 (70000 -
		// 65536).
		d_pis.registerOutParameter(index, (short)type);
	}

	public void registerOutParameter(int index, int type, int scale) throws SQLException
	{
		// registerOutParameter returns an object whose setScale is chained here, so the scale is
		// attached to the same registration. The scale is narrowed to short like the type.
		d_pis.registerOutParameter(index, (short)type).setScale((short)scale);
	}

	public boolean wasNull() throws SQLException
	{
		// Reports only the outcome of the last indexed getter call and is not reset here. Before
		// any getter has run it returns false.
		return d_wasNull;
	}

	public String getString(int index) throws SQLException
	{
		// Fetching happens before the try, so an SQLException from d_pis (for example for an
		// unregistered index) propagates as is and leaves d_wasNull unchanged.
		Object obj = d_pis.getObject(index);

		try
		{
			// The assignment inside the condition updates the null flag and picks the branch in
			// one step. A null value returns null without calling the converter, so
			// ObjectConverter never sees null.
			return ((d_wasNull = (obj == null)) ? null : ObjectConverter.convertString(obj));
		}

		catch(ConversionException e)
		{
			// Only the converter exception's toString text is carried over; the
			// ConversionException is not attached as the cause, so its stack trace is lost.
			throw new SQLException(e.toString());
		}
	}

	public boolean getBoolean(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);

		try
		{
			// A SQL NULL reads as false, which cannot be told apart from a real false except by
			// calling wasNull afterwards.
			return ((d_wasNull = (obj == null)) ? false : ObjectConverter.convertBoolean(obj));
		}

		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public byte getByte(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// A null value returns 0, so wasNull is the only way to tell SQL NULL from a stored
			// zero. Any range limits on narrowing a larger number to byte are up to
			// ObjectConverter.convertByte.
			return ((d_wasNull = (obj == null)) ? (byte)0 : ObjectConverter.convertByte(obj));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public short getShort(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// Same null-to-zero rule as getByte; the (short) cast is needed because the
			// conditional mixes a literal with the converter result.
			return ((d_wasNull = (obj == null)) ? (short)0 : ObjectConverter.convertShort(obj));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public int getInt(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// A null parameter yields 0 and sets the flag to true; a non-null value of any type is
			// passed to ObjectConverter.convertInt.
			return ((d_wasNull = (obj == null)) ? 0 : ObjectConverter.convertInt(obj));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public long getLong(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// The int literal 0 is widened to long for the null case.
			return ((d_wasNull = (obj == null)) ? 0 : ObjectConverter.convertLong(obj));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public float getFloat(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// The int literal 0 becomes 0.0f for a null parameter.
			return ((d_wasNull = (obj == null)) ? 0 : ObjectConverter.convertFloat(obj));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public double getDouble(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// A null parameter yields 0.0 and sets the flag; non-null values go through
			// ObjectConverter.convertDouble.
			return ((d_wasNull = (obj == null)) ? 0 : ObjectConverter.convertDouble(obj));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	/** @deprecated */
	public BigDecimal getBigDecimal(int index, int scale) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// The converted value is rescaled with half-up rounding, so with scale 2 a value of
			// 2.345 becomes 2.35, 2.344 becomes 2.34, and -2.345 becomes -2.35, since half-up
			// rounds ties away from zero.
			return ((d_wasNull = (obj == null)) ? null : ObjectConverter.convertBigDecimal(obj).setScale(scale, BigDecimal.ROUND_HALF_UP));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public byte[] getBytes(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// Null returns null rather than an empty array, so callers must check for null or
			// wasNull before using the length.
			return ((d_wasNull = (obj == null)) ? null : ObjectConverter.convertBytes(obj));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public Date getDate(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// Converts whatever object d_pis holds into java.sql.Date with no time-zone
			// adjustment; the Calendar overload adds that step.
			return ((d_wasNull = (obj == null)) ? null : ObjectConverter.convertDate(obj));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public Time getTime(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// Same pattern as getDate, but the target type is java.sql.Time.
			return ((d_wasNull = (obj == null)) ? null : ObjectConverter.convertTime(obj));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public Timestamp getTimestamp(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// Same pattern as getDate, but the target type is java.sql.Timestamp.
			return ((d_wasNull = (obj == null)) ? null : ObjectConverter.convertTimestamp(obj));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public Object getObject(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		// No conversion is done, so the caller receives the object exactly as d_pis stores it;
		// only the null flag is updated.
		d_wasNull = (obj == null);
		return obj;
	}

	public BigDecimal getBigDecimal(int index) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// Unlike the deprecated overload, the scale of the converted value is left as
			// ObjectConverter produces it.
			return ((d_wasNull = (obj == null)) ? null : ObjectConverter.convertBigDecimal(obj));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	/**
	 * The type map is never consulted, so this returns the same as getObject(int) whatever
	 * mappings are passed.
	 */
	public Object getObject(int index, Map map) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		d_wasNull = (obj == null);
		return obj;
	}

	public Date getDate(int index, Calendar cal) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// The value is first converted to Date, and then both the Date and cal are passed to
			// CalendarConverter.changeCalendar. The null check comes first, so a null parameter
			// returns null without touching the calendar.
			return ((d_wasNull = (obj == null)) ? null : CalendarConverter.changeCalendar(ObjectConverter.convertDate(obj), cal));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public Time getTime(int index, Calendar cal) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// Same two-step conversion as getDate with a calendar: convert to Time, then pass it
			// with cal to CalendarConverter.changeCalendar.
			return ((d_wasNull = (obj == null)) ? null : CalendarConverter.changeCalendar(ObjectConverter.convertTime(obj), cal));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public Timestamp getTimestamp(int index, Calendar cal) throws SQLException
	{
		Object obj = d_pis.getObject(index);
		try
		{
			// Same two-step conversion for Timestamp; a ConversionException from either step
			// becomes an SQLException.
			return ((d_wasNull = (obj == null)) ? null : CalendarConverter.changeCalendar(ObjectConverter.convertTimestamp(obj), cal));
		}
		catch(ConversionException e)
		{
			throw new SQLException(e.toString());
		}
	}

	public void registerOutParameter(int index, int type, String typeName) throws SQLException
	{
		// The typeName argument is dropped, so this behaves exactly like the two-argument
		// registration.
		d_pis.registerOutParameter(index, (short)type);
	}

	/***********************************************************************
	 * JDBC 2.0 methods of java.sql.CallableStatement that are not implemented
	 **********************************************************************/
	public Ref getRef(int arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	/**
	 * These positional accessors throw a plain SQLException carrying LocalStrings.ERR_NOT_IMPL
	 * rather than SQLFeatureNotSupportedException, so callers that test for the subclass will not
	 * recognise them as unsupported. d_wasNull is not touched.
	 */
	public Blob getBlob(int arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Clob getClob(int arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Array getArray(int arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }

	/***********************************************************************
	 * JDBC 3.0 methods of java.sql.CallableStatement that are not implemented
	 **********************************************************************/
	public void registerOutParameter(String arg0, int arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	/**
	 * All registration, setting and reading by parameter name fails, so named-parameter calls
	 * cannot be mixed with the working index-based ones.
	 */
	public void registerOutParameter(String arg0, int arg1, int arg2) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void registerOutParameter(String arg0, int arg1, String arg2) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public URL getURL(int arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setURL(String arg0, URL arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setNull(String arg0, int arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setBoolean(String arg0, boolean arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setByte(String arg0, byte arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setShort(String arg0, short arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setInt(String arg0, int arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setLong(String arg0, long arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setFloat(String arg0, float arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setDouble(String arg0, double arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setBigDecimal(String arg0, BigDecimal arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	/**
	 * Named setters fail before any value is stored, so no input parameter is changed by these
	 * calls.
	 */
	public void setString(String arg0, String arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setBytes(String arg0, byte[] arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setDate(String arg0, Date arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setTime(String arg0, Time arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setTimestamp(String arg0, Timestamp arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setAsciiStream(String arg0, InputStream arg1, int arg2) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setBinaryStream(String arg0, InputStream arg1, int arg2) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setObject(String arg0, Object arg1, int arg2, int arg3) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setObject(String arg0, Object arg1, int arg2) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setObject(String arg0, Object arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setCharacterStream(String arg0, Reader arg1, int arg2) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setDate(String arg0, Date arg1, Calendar arg2) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setTime(String arg0, Time arg1, Calendar arg2) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setTimestamp(String arg0, Timestamp arg1, Calendar arg2) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public void setNull(String arg0, int arg1, String arg2) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	/**
	 * Named getters throw without reading d_pis or updating d_wasNull, so a following wasNull
	 * still reports the last successful indexed read.
	 */
	public String getString(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public boolean getBoolean(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public byte getByte(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public short getShort(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public int getInt(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public long getLong(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public float getFloat(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public double getDouble(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public byte[] getBytes(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Date getDate(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Time getTime(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Timestamp getTimestamp(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Object getObject(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public BigDecimal getBigDecimal(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	/**
	 * Even the map-taking named getObject throws, although the indexed version ignores its map.
	 */
	public Object getObject(String arg0, Map arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Ref getRef(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Blob getBlob(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Clob getClob(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Array getArray(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Date getDate(String arg0, Calendar arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Time getTime(String arg0, Calendar arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	public Timestamp getTimestamp(String arg0, Calendar arg1) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	/**
	 * getURL by name throws the same not-implemented SQLException as getURL by index.
	 */
	public URL getURL(String arg0) throws SQLException { throw new SQLException(LocalStrings.ERR_NOT_IMPL); }
	/***********************************************************************
	 * JDBC 4.0 methods of java.sql.CallableStatement that are not supported
	 **********************************************************************/
	public RowId getRowId(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The JDBC 4 members below throw SQLFeatureNotSupportedException with no message, which
	 * differs from the ERR_NOT_IMPL SQLException used by the older groups.
	 */
	public RowId getRowId(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setRowId(String parameterName, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNString(String parameterName, String value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNClob(String parameterName, NClob value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setClob(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public NClob getNClob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public NClob getNClob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Delegates to getString, so national-character values use the same ObjectConverter path and
	 * also update d_wasNull. This is the only working member in this group.
	 */
	public String getNString(int parameterIndex) throws SQLException { return getString(parameterIndex); }
	public String getNString(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getNCharacterStream(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getNCharacterStream(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Character streams are unsupported even by index, although getString(int) can read the same
	 * value as a String.
	 */
	public Reader getCharacterStream(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getCharacterStream(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBlob(String parameterName, Blob inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setClob(String parameterName, Clob reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setAsciiStream(String parameterName, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBinaryStream(String parameterName, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setAsciiStream(String parameterName, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBinaryStream(String parameterName, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNCharacterStream(String parameterName, Reader value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setClob(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Stream, reader and LOB setters by name all fail, whether or not a length is given.
	 */
	public void setNClob(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }

	/**
	 * Always throws, matching isWrapperFor, which never reports a wrapped interface.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Returns false for every interface, including this class's own, so well-behaved callers never
	 * reach unwrap.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return false; }
}
