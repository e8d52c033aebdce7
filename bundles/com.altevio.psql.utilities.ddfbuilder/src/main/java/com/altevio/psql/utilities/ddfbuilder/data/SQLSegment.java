/*
 * Describes one segment of an index key: the byte range it covers in a record, the column it
 * belongs to, its number and part, its data type and a word of key flag bits. Flag tests read
 * single bits of m_flags, getStringFlags renders them as a fixed-width code, and
 * convertBtrieveFlagsToSQL translates a Btrieve flag word into this bit layout. compareTo orders
 * segments by number, then part, which is the order SQLIndex keeps them in.
 */
package com.altevio.psql.utilities.ddfbuilder.data;

import com.altevio.psql.utilities.core.ddfs.ISQLSegment;

import java.util.Comparator;

public class SQLSegment extends IssueReporting implements Comparator<ISQLSegment>, ISQLSegment {
    String  m_name;
    String  m_column;
    int     m_fileid;
    int     m_fieldid;
    /**
     * Together with m_part, fixes the segment's place when SQLIndex sorts its segments.
     */
    int     m_number;
    int     m_part;
    int     m_flags;
    
    byte    m_type;

    /**
     * Start of the byte range, which runs to m_offset plus m_length as tested by contains.
     */
    int     m_offset;
    int     m_length;

    public   final static int DUP   		= 0x0001;        /*    Duplicate keys allowed     */
    public   final static int MOD   		= 0x0002;        /*    Key modifiable             */
    public   final static int ACS   		= 0x0004;        /*    Alternate collating sequence*/
    public   final static int NULL_KEY 		= 0x0008;        /*    Null key values            */
    public   final static int SEG   		= 0x0010;        /*    Segmented key              */
    
    public   final static int NOCASE_KEY 	= 0x0020;

    public   final static int DESC_KEY      = 0x0040;
    
    public   final static int REP_DUP       = 0x0080;
    
    public final static int EXTTYPE_KEY     = 0x100;

    public   final static int FOREIGN_KEY	= 0x2000;
    public   final static int PRIMARY_KEY   = 0x4000;

    
    public SQLSegment(String name, String columnName, int fileid, int fieldid, int number,
            int part, int flags, byte type, int offset, int length) {
        m_name = name;
        m_column = columnName;
        m_fileid = fileid;
        m_fieldid = fieldid;
        m_number = number;
        m_part = part;
        m_flags = flags;
        m_type = type;
        m_offset = offset;
        m_length = length;
    }
    
    /**
     * Keeps every Btrieve bit except the four it clears, then sets ACS, NOCASE_KEY and NULL_KEY
     * from Btrieve bits 0x20, 0x400 and 0x200. Clearing comes first because 0x20 is also
     * NOCASE_KEY's own bit, so an input 0x20 ends up only as ACS. Example: 0x0421 drops 0x20 to
     * 0x0401, gains ACS and NOCASE_KEY and returns 0x0425; the source bits 0x400 and 0x200 are not
     * cleared.
     */
    public static int convertBtrieveFlagsToSQL(int btrieveFlags) {
        int sqlFlags = btrieveFlags;
        
        // Remove ACS flag
        sqlFlags &= ~ACS;
        
        // Remove NOCASE_KEY flag
        sqlFlags &= ~NOCASE_KEY;
        
        // Remove FOREIGN_KEY FLAG
        sqlFlags &= ~FOREIGN_KEY;
        
        // Remove PRIMARY_KEY FLAG
        sqlFlags &= ~PRIMARY_KEY;
        
        // Map the Btrieve key flag bits onto the SQL ones
        if ((btrieveFlags & 0x20) == 0x20)
            sqlFlags |= ACS;
        
        if ((btrieveFlags & 0x400) == 0x400)
        	sqlFlags |= NOCASE_KEY;
        
        if ((btrieveFlags & 0x200) == 0x200)
            sqlFlags |= NULL_KEY;
        
        return sqlFlags;
    }
    
    public boolean hasACS() {
        if ((m_flags & ACS) == ACS)
            return true;
        else 
            return false;
    }

    /**
     * True for DUP without REP_DUP; hasRepeatingDuplicates needs DUP with REP_DUP, so at most one
     * of the two holds.
     */
    public boolean hasLinkedDups() {
        if (((m_flags & DUP) == DUP) && ((m_flags & REP_DUP) != REP_DUP))
            return true;
        else
            return false;
    }
    
    public boolean hasModifyableKeyValues() {
        if ((m_flags & MOD) == MOD)
            return true;
        else 
            return false;
    }

    public boolean hasNullKey() {
        if ((m_flags & NULL_KEY) == NULL_KEY)
            return true;
        else 
            return false;
    }
    
    public boolean isSegmentedKey() {
        if ((m_flags & SEG) == SEG)
            return true;
        else 
            return false;
    }
    
    public boolean hasDecendingSortOrder() {
        if ((m_flags & DESC_KEY) == DESC_KEY)
            return true;
        else 
            return false;
    }
    
    public boolean usesExtendedDataType() {
        if ((m_flags & EXTTYPE_KEY) == EXTTYPE_KEY)
            return true;
        else 
            return false;
    }
    
    public boolean hasCaseInsensitiveKey() {
        if ((m_flags & NOCASE_KEY) == NOCASE_KEY)
            return true;
        else
            return false;
    }
    
    public boolean hasRepeatingDuplicates() {
        if (((m_flags & DUP) == DUP) && ((m_flags & REP_DUP) == REP_DUP))
            return true;
        else 
            return false;
    }
    
    public boolean isForeignKey() {
        if ((m_flags & FOREIGN_KEY) == FOREIGN_KEY)
            return true;
        else 
            return false;
    }
    
    public boolean isPrimaryKey() {
        if ((m_flags & PRIMARY_KEY) == PRIMARY_KEY)
            return true;
        else 
            return false;
    }
    
    /**
     * Builds six characters, one per flag in the order descending, case-insensitive, repeating
     * duplicates, modifiable, linked duplicates, null key, with a space for each unset flag;
     * DESC_KEY with DUP alone gives "<   D ".
     */
    public String getStringFlags() {
        String ret = "";
        
        if (hasDecendingSortOrder())
            ret += "<";
        else
            ret += " ";

        if (hasCaseInsensitiveKey())
            ret += "I";
        else
            ret += " ";

        if (hasRepeatingDuplicates())
            ret += "R";
        else
            ret += " ";

        if (hasModifyableKeyValues())
            ret += "M";
        else
            ret += " ";

        if (hasLinkedDups())
            ret += "D";
        else
            ret += " ";

        if (hasNullKey())
            ret += "L";
        else
            ret += " ";
        
        return ret;
    }
    
    /**
	 * @return the m_name
	 */
	public String getIndexName() {
		return m_name;
	}

	/**
	 * @return the m_fieldid
	 */
	public int getField() {
		return m_fieldid;
	}

	/**
	 * @return the m_fileid
	 */
	public int getFile() {
		return m_fileid;
	}

    /**
	 * @return the m_flags
	 */
	public int getFlags() {
		return m_flags;
	}

	/**
	 * @return the m_column
	 */
    @Override
	public String getFieldName() {
		return m_column;
	}

	/**
	 * @return the m_number
	 */
    @Override
	public int getNumber() {
		return m_number;
	}

	/**
	 * @return the m_part
	 */
	public int getPart() {
		return m_part;
	}
	
	/**
	 * @return the m_type
	 */
    @Override
	public byte getType() {
		return m_type;
	}

	/**
	 * @return the m_length
	 */
    @Override
	public int getLength() {
		return m_length;
	}

	/**
	 * @return the m_offset
	 */
    @Override
	public int getOffset() {
		return m_offset;
	}

	/**
	 * @param fieldName the m_column to set
	 */
	public void setFieldName(String fieldName) {
		this.m_column = fieldName;
	}

	/**
	 * @param indexName the m_name to set
	 */
	public void setIndexName(String indexName) {
		this.m_name = indexName;
	}

	/**
	 * @param number the m_number to set
	 */
	public void setNumber(int number) {
		this.m_number = number;
	}
        
        public void setFlags(int flags)
        {
            this.m_flags = flags;
        }
        
        public void setFile(int file)
        {
            this.m_fileid = file;
        }
        
        public void setField(int field)
        {
            this.m_fieldid = field;
        }
        
        public void setPart(int part)
        {
            this.m_part = part;
        }

	/**
	 * @param offset the m_offset to set
	 */
    @Override
	public void setOffset(int offset) {
		this.m_offset = offset;
	}

	/**
	 * @param length the m_length to set
	 */
    @Override
	public void setLength(int length) {
		this.m_length = length;
	}
    
	/**
	 * Orders by number, then by part within the same number; a null argument compares equal.
	 * Example: number 1 part 2 sorts after number 1 part 1 and before number 2 part 0.
	 */
	@Override
	public int compareTo(ISQLSegment o) {
		SQLSegment lhs = this;
        SQLSegment rhs = (SQLSegment) o;
        
        if (rhs == null)
            return 0;
        
        int i1, i2, j1, j2;
        
        i1 = lhs.getNumber();
        i2 = rhs.getNumber();
        
       
        
        if (i1 < i2)
            return -1;
        if (i1 == i2) {
        	j1 = lhs.getPart();
        	j2 = rhs.getPart();
        	
        	if (j1 < j2) 
        		return -1;
        	if (j1 > j2)
        		return 1;
        	return 0;
        } 
        if (i1 > i2) 
            return 1;
        
        
        
        return 0;
	}
	
	@Override
	public int compare(ISQLSegment arg0, ISQLSegment arg1) {
		return arg0.compareTo(arg1);
	}

	/**
	 * True when offset through end lies inside this segment, with end allowed to reach m_offset
	 * plus m_length. Example: offset 10, length 5 contains 12 to 15 but not 12 to 16.
	 */
	@Override
	public boolean contains(int offset, int end) {
		if (offset >= m_offset && end <= m_offset + m_length)
            return true;
        
        return false;
	}
}
