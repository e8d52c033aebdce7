/*
 * Holds the metadata for one SQL column mapped onto a Btrieve record: where it sits in the record,
 * its length, an extended type byte, precision, scale and a bit set of boolean attributes. Offsets
 * arrive one-based in the constructors and are kept zero-based, which is why the index lookup adds
 * one back before comparing with segment offsets. The setters for name, enabled state, position,
 * length, type, precision, scale and the case, index, variable-length and nullable flags fire a
 * COLUMN_CHANGED event to every registered listener, but only when the value actually differs.
 * Record length is fetched lazily through BtrieveMgr and cached, and columns order by offset.
 */
package com.altevio.psql.utilities.ddfbuilder.data;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveMgr;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import pervasive.database.DBURI;

// this class represents metadata information about an sql column within Workbench
public class SQLColumn extends IssueReporting implements Comparator<ISQLColumn>, ISQLColumn, IPropertyChangeNotifier {
	private DBURI m_uri;
	private int m_recLen = -1;//cached record length of the Btrieve file, -1 until loaded
	private String m_fieldName; //name of sql column
	private int m_fileId; //Btrieve file index in metadata file
	private int m_fieldId; //Btrieve file col index in pvsw file
	private int m_offset; //Btrieve file col offset
	private int m_len; //displayed Btrieve col len
	private byte m_type; //displayed Btrieve column type
	private int m_precision;//column precision
	private int m_scale;//column scale
	private boolean m_enabled; //whether column is enabled for mapping
	private int m_colFlags; //holds flags encapsulating various boolean attributes of columns
	private String acsFileName; // name of ACS name used at creation time
	private String defaultValue;

	/**
	 * Bit masks tested against m_colFlags; FLAG_BINARY can only be added by setFieldTypeBinary,
	 * never cleared by it.
	 */
	public final static int FLAG_NULLABLE = 0x1;
	public final static int FLAG_CASE = 0x2;
	public final static int FLAG_INDEX = 0x4;
	public final static int FLAG_VARLENCOL = 0x8;
	public final static int FLAG_BINARY = 0x1000;

	/**
	 * Builds the flag word from three booleans, so FLAG_VARLENCOL and FLAG_BINARY always start
	 * cleared here.
	 */
	public SQLColumn(DBURI uri, String fieldName, int fileId, int fieldId, int offset,
			int len, byte type, int precision, int scale, boolean nullable, boolean caseSensitive, boolean indexed) {
		init(uri, fieldName, fileId, fieldId, offset, len, type, precision, scale);
		m_colFlags = 0;   //this sets all the FLAG_XXX settings to false

		if (nullable)
			m_colFlags |= FLAG_NULLABLE;
		if (caseSensitive)
			m_colFlags |= FLAG_CASE;
		if (indexed)
			m_colFlags |= FLAG_INDEX;
	}

	/**
	 * Takes the flag word as given, so any bits the caller sets pass through, including ones with
	 * no mask in this class.
	 */
	public SQLColumn(DBURI uri, String fieldName, int fileId, int fieldId, int offset,
			int len, byte type, int precision, int scale, int colFlags) {
		init(uri, fieldName, fileId, fieldId, offset, len, type, precision, scale);
		m_colFlags = colFlags;
	}

	private void init(DBURI uri, String fieldName, int fileId, int fieldId, int offset,
			int len, byte type, int precision, int scale) {
		m_uri = uri;
		m_fieldName = fieldName;
		m_fileId = fileId;
		m_fieldId = fieldId;
		// For example, a column starting at the record's first byte is passed as 1 and stored as
		// 0.
		m_offset = offset - 1; // incoming offset is one-based, stored zero-based
		m_len = len;
		m_type = type;
		m_precision = precision;
		m_scale = scale;

		// Every new column starts enabled for mapping.
		m_enabled = true;
	}


	/**
	 * Wraps val in single quotes when the type byte is one of the seven listed codes and returns
	 * it untouched otherwise; val's own content is inserted as is.
	 */
	public String getNeedsTicks(String val){
		if (m_type == 0 || m_type == 3 || m_type == 4 || m_type == 20
				|| m_type == 30 || m_type == 22 || m_type == 11)
			return "'" + val + "'";
		return val;
	}


	@Override
	public int compareTo(ISQLColumn arg0) {
		// The cast throws ClassCastException for any other ISQLColumn implementation; columns with
		// equal offsets compare as 0.
		SQLColumn s = (SQLColumn) arg0;
		  if(this.m_offset < s.m_offset)
              return -1;
          else if(this.m_offset > s.m_offset)
              return 1;

          return 0;
	}

	@Override
	public int compare(ISQLColumn o1, ISQLColumn o2) {
		// Delegates to o1's compareTo, so a Comparator use gives the same ascending-offset order.
		return o1.compareTo(o2);
	}

	public int getRecordLength(){
		try{
			// A value other than -1 means a previous load succeeded; if getFileSpec throws, the
			// error is shown and logged, -1 is returned and the next call tries again.
			if (m_recLen != -1)
				return m_recLen;
			m_recLen = BtrieveMgr.getInstance().getFileSpec(m_uri).getRecordLength();
		} catch (BtrieveException e) {
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
		}

		return m_recLen;
	}

    /**
     * @return the dbUri
     */
    public DBURI getURI() {
        return m_uri;
    }

    public String getFileName() {
    	return m_uri.getFile();
    }

	@Override
	public String getFieldName() {
		return m_fieldName;
	}

	@Override
	public int getOffset() {
		return m_offset;
	}

	@Override
	public int getLength() {
		return m_len;
	}

	public byte getExtendedDataType() {
		return m_type;
	}

	public int getPrecision() {
		return m_precision;
	}

	public int getScale() {
		return m_scale;
	}

	public int getFieldId() {
		return m_fieldId;
	}

	public int getFileId() {
		return m_fileId;
	}
	@Override
	public boolean isIndexDefined() {
		if ((m_colFlags & FLAG_INDEX) == FLAG_INDEX)
			return true;
		return false;
	}

	@Override
	public boolean isTrueNull(){
		if ((m_colFlags & FLAG_NULLABLE) == FLAG_NULLABLE)
			return true;
		return false;
	}

	@Override
	public boolean isCaseSensitive(){
		if ((m_colFlags & FLAG_CASE) == FLAG_CASE)
			return true;
		return false;
	}

	@Override
	public boolean isVarLengthColumn(){
		if ((m_colFlags & FLAG_VARLENCOL) == FLAG_VARLENCOL)
			return true;
		return false;
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	/**
	 * 99 is also what getIndexDataType returns when no key segment covers this column.
	 */
	public boolean isTypeUnknown(){
		if (m_type == 99)
			return true;
		return false;
	}

	// setters
	public void setEnabled(boolean e) {
		if (e != m_enabled) {
			m_enabled = e;
			columnDataChanged();
		}
	}

	/**
	 * Turning nullability on moves the data one byte right and shortens it by one, reserving a
	 * byte in front (offset 4, length 10 becomes 5, 9); turning it off undoes this, with offset
	 * not going below 0 and length only shrinking while positive. These shifts fire no event
	 * themselves; setTrueNullFlag fires one when the flag changes.
	 */
	public void setTrueNull(boolean n){
		if (!isTrueNull() && n){
			m_offset++;
			if (m_len > 0)
				m_len--;
		} else if (isTrueNull() && !n) {
			if (m_offset > 0)
				m_offset--;
			m_len++;
		}

		setTrueNullFlag(n);
	}

	public void setField(String fieldName) {
		// The trimmed input is compared with the current name but the untrimmed input is stored; a
		// change fires COLUMN_CHANGED and then COLUMN_NAME_CHANGED.
		if(!fieldName.trim().equals(m_fieldName)) {
			m_fieldName = fieldName;
			columnDataChanged();

			firePropertyChange(COLUMN_NAME_CHANGED, this, this);
		}
	}

	public void setOffset(int offset) {
		if(offset != m_offset) {
			m_offset = offset;
			columnDataChanged();
		}

	}

	public void setLength(int length) {
		if(length != m_len) {
			m_len = length;
			columnDataChanged();
		}
	}

	public void setExtendedType(byte type) {
		if(type != m_type) {
			m_type = type;
			columnDataChanged();
		}
	}

	public void setPrecision(int precision) {
		if(precision != m_precision) {
			m_precision = precision;
			columnDataChanged();
		}
	}

	public void setScale(int scale) {
		if(scale != m_scale) {
			m_scale = scale;
			columnDataChanged();
		}
	}

	/**
	 * The four flag setters share one pattern: compare with the current bit, set or clear only
	 * that mask, then notify.
	 */
	public void setCaseSensitive(boolean bool) {
		if(bool != isCaseSensitive()) {
			if (bool)
				m_colFlags |= FLAG_CASE;
			else
				m_colFlags &= ~FLAG_CASE;
			columnDataChanged();
		}
	}

	public void setIsIndexDefined(boolean bool) {
		if(bool != isIndexDefined()) {
			if (bool)
				m_colFlags |= FLAG_INDEX;
			else
				m_colFlags &= ~FLAG_INDEX;
			columnDataChanged();
		}
	}

	public void setVarColumn(boolean bool) {
		if(bool != isVarLengthColumn()) {
			if (bool)
				m_colFlags |= FLAG_VARLENCOL;
			else
				m_colFlags &= ~FLAG_VARLENCOL;
			columnDataChanged();
		}
	}

	public void setTrueNullFlag(boolean bool) {
		if(bool != isTrueNull()) {
			if (bool)
				m_colFlags |= FLAG_NULLABLE;
			else
				m_colFlags &= ~FLAG_NULLABLE;
			columnDataChanged();
		}
	}

	@Override
	public void setFieldTypeBinary(int colFlags){
		// Only copies FLAG_BINARY from the argument, ignores its other bits, never clears the flag
		// and fires no event.
		if ((colFlags & FLAG_BINARY) == FLAG_BINARY)
			m_colFlags |= FLAG_BINARY;
	}

	@Override
	public int getFlags() {
		return m_colFlags;
	}

	public boolean isFieldTypeBinary(){
		if ((m_colFlags & FLAG_BINARY) == FLAG_BINARY)
			return true;
		else
			return false;
	}

	@Override
	public void setACSFileName(String acsName) {
		acsFileName = acsName;
	}

	@Override
	public String getACSFileName() {
		return acsFileName;
	}

	/**
	 * Returns the type byte of the first key segment covering this column, or 99 when none does.
	 */
	public byte getIndexDataType(FileSpec spec) {
		BtrieveSegment segment = getIndex(spec);
		if (segment != null) {
			return segment.getExtendedDataType();
	    }
	    return 99;
	}

	/**
	 * Walks keys up to getNumKeys and each key's segments up to getNumSegments, returning the
	 * first segment whose byte range holds the column's first byte. Example: stored offset 9
	 * becomes 10; a segment at offset 8 with length 4 spans 8 to 11, so it matches, while length 2
	 * (8 to 9) does not.
	 */
	public BtrieveSegment getIndex(FileSpec spec) {
	    byte numKeys = spec.getNumKeys();
	    BtrieveKey[] keys = spec.getKeys();
	    for (int i = 0; i < numKeys; i++) {
	        BtrieveKey key = keys[i];
	        BtrieveSegment[] segments = key.getSegments();
	        int segNum = key.getNumSegments();
	        for (int j = 0; j < segNum; j++) {
		        BtrieveSegment segment = segments[j];
		        //segment offsets are one-based, column offsets zero-based
	            if (getOffset() + 1 >= segment.getOffset() &&
		          getOffset() + 1 < segment.getOffset() + segment.getLength()) {
		        	return segment;
		        }
		    }
	    }
	    return null;
	}

 	//IPropertyChangeNotifier
	private List<PropertyChangeListener> m_metaListeners = new ArrayList<PropertyChangeListener>();
	public static final String COLUMN_CHANGED = "column_changed";
	public static final String COLUMN_NAME_CHANGED = "column_name_changed";

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		m_metaListeners.add(listener);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		m_metaListeners.remove(listener);
	}

	public void firePropertyChange(String propertyId, Object oldValue, Object newValue) {
		// Old and new values are both this column, so listeners learn only which column changed
		// and must read its getters; since listeners are called directly, the event reaches them
		// even though the two values are the same object.
		PropertyChangeEvent event = new PropertyChangeEvent(this, propertyId, oldValue, newValue);
		for(int i = 0; i < m_metaListeners.size(); i++) {
			m_metaListeners.get(i).propertyChange(event);
		}
	}

	private void columnDataChanged() {
		firePropertyChange(COLUMN_CHANGED, this, this);
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Stores the default value without notifying listeners, like setACSFileName and
	 * setFieldTypeBinary.
	 */
	@Override
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

}
