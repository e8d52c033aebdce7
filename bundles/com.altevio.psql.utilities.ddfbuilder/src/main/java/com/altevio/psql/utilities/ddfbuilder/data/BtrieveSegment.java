package com.altevio.psql.utilities.ddfbuilder.data;

import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveParser;
import com.altevio.psql.utilities.ddfbuilder.btrieve.XMLHelper;

/**
 * One key segment: byte range, flag bits, extended type and its place in a key. Natural order is
 * key number, then segment number.
 */
public class BtrieveSegment implements Comparable<BtrieveSegment> {
    
	/** Duplicates allowed or not */
    public static final int DUP = 0x0001;
    
    /** None unique/modifiable */
    public static final int MOD = 0x0002;
    
    /** Old String/Bin */
    public static final int OLD_BIN = 0x0004;
    /** Old String */
    public static final int OLD_STRING = 0;

    /** Null all segments */
    public static final int NUL = 0x0008;

    /** Key has Segments */
    public static final int SEG = 0x0010;

    /** Key uses an alternate collating sequence */
    public static final int ALT = 0x0020;
    
    /** Key uses a numbered ACS in the file */
    public static final int NUMBERED_ACS = 0x0420;

    /** Key uses a named ACS */
    public static final int NAMED_ACS = 0xC20;

    /** Key uses a descending sort */
    public static final int DESC_KEY = 0x0040;

    /** Key uses a repeating duplicates */
    public static final int REPEAT_DUPS_KEY = 0x0080;

    /** Binary, Float, UNSIGNED, AUTOINCREMENT */
    public static final int EXTTYPE_KEY = 0x0100;

    /** manual/nullAnySeg */
    public static final int MANUAL_KEY = 0x0200;
    
    /** Key is case insensitive */
    public static final int NOCASE_KEY = 0x0400;

    /* Key Properties */
    private int   m_offset;
    private int   m_size;
    /**
     * Stored as a short; all masks are below 0x8000, so the int masks test it correctly.
     */
    private short m_flags;	
    private int   m_Unique;	  // number of unique values
    
    private byte m_extended;  // extended data type
    private short m_Reserved;
    private byte m_nul;       // null value
    
    private byte  m_keyNum;
    private int   m_SegNum;
    private byte  m_ACSNum;
    
    
    /**
     * Constructor 
     */
    public BtrieveSegment() {
        // Defaults are offset 1 and length 10, with ACS number -1. Segment number stays 0.
        m_offset    = 1;
        m_size      = 10;
        m_flags     = 0;
        m_Unique    = 0;
        m_extended  = 0;
        m_Reserved  = 0;
        m_nul       = 0;
        m_keyNum    = 0;
        m_ACSNum    = -1;
    }

    /**
     * Constructor
     * @param offset The offset attribute for the segment
     * @param length The length attribute for the segment
     * @param flags The flags attribute for the segment
     * @param hasExtendedDataType Extended datatype attribute for the segment 
     * @param nul The nul attribute for the segment
     * @param keyNumber Key number that the segment is part of
     * @param segNumber Segment number of the key for the segment
     * @param acsNumber ACS Number associated with the segment
     */
    public BtrieveSegment( String offset, String length, String flags, 
            String hasExtendedDataType, String nul, String keyNumber, 
            String segNumber, String acsNumber ) {
        // Each parse throws NumberFormatException on null or non-numeric text or an out-of-range
        // value. flags must fit a short; the extended type, nul, key, segment and ACS numbers must
        // fit a byte (-128..127). Unique and reserved stay 0.
        m_offset    = Integer.parseInt( offset );
        m_size      = Integer.parseInt( length );
        m_flags     = Short.parseShort( flags );
        m_extended  = Byte.parseByte( hasExtendedDataType );
        m_nul       = Byte.parseByte( nul );
        m_keyNum    = Byte.parseByte( keyNumber );
        m_SegNum    = Byte.parseByte( segNumber );
        m_ACSNum    = Byte.parseByte( acsNumber );
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo( BtrieveSegment btrieveSegment2 ) {

        BtrieveSegment btrieveSegment1 = this;
        
        // this is never null, so only a null argument reaches this; it compares equal to anything.
        if( ( btrieveSegment1 == null ) || ( btrieveSegment2 == null ) ) {
            return 0;
        }
        
        byte keyNum1  = btrieveSegment1.getKeyNum();
        byte keyNum2  = btrieveSegment2.getKeyNum();
        
        // Key number decides first; segment number only breaks ties.
        if( keyNum1 < keyNum2 ) {
            return -1;
        } else if( keyNum1 == keyNum2 ) {
            // get segment numbers if keys are equal
            int segNum1 = btrieveSegment1.getSegNum();
            int segNum2 = btrieveSegment2.getSegNum();
            if( segNum1 < segNum2 ) {
                return -1;
            } else if( segNum1 > segNum2 ) {
                return 1;
            } else {
                return 0;
            }
        } else if( keyNum1 > keyNum2 ) {
            return 1;
        }
        
        return 0;
    }

    /**
     * @param segment second segment to check for match
     * @return true if offset and size values are the same
     */
    public boolean matches( BtrieveSegment segment ) {
        int start = m_offset;
        // End is exclusive: offset 5 with size 4 covers bytes 5..8, so end is 9.
        int end   = start + m_size;
        
        int start2 = segment.getOffset();
        int end2   = start2 + segment.getLength();

        // Check to see if offset and size parameters match..
        if( ( start == start2 ) && ( end == end2 ) ) {
            return true;
        }
        
        return false;
    }

    /**
     * @return true if segment is overlapping another segment
     */
    public boolean overlaps( BtrieveSegment segment ) {
        int start = m_offset;
        int end   = start + m_size;
        
        int start2 = segment.getOffset();
        int end2   = start2 + segment.getLength();
        
        // Check to see if offset value is inside reference keys inclusive range
        if( ( ( start  <= start2 && start2 < end   ) || 
              ( start  <  end2   && end2   <= end   )  ) ||
            ( ( start2 <= start  && start  < end2  ) || 
              ( start2 <  end    && end    <= end2  ) ) ) {
            return true;
        }

        return false;
    }

    /**
     * @param segment
     * @return true if segments have the same data type
     */
    public boolean isTypeEqual( BtrieveSegment segment ) {

        // Equal extended types always count as equal. Different types are equal only for 1 against
        // 15 with the same length of 2, 4 or 8. Example: size 4 gives true, size 3 gives false.
        if( m_extended != segment.getExtendedDataType() ) {
            // Extended types 1 and 15 of the same size 2, 4 or 8
            // are treated as equal
            if ( ( m_size == segment.getLength() ) && 
               ( ( m_size == 8 || m_size == 4 || m_size == 2 ) &&
               ( 
                 ( m_extended == 1 && segment.getExtendedDataType() == 15 ) ||
                 ( m_extended == 15 && segment.getExtendedDataType() == 1 )
               ) ) ) {
                return true;
            } else {
                // Segments with different data types are not equal
                return false;
            } 
        }
        
        return true;
    }
    
    /**
     * @param segment
     * @return true if both segments have extended data type 0,
     * otherwise false
     */
    public boolean isTypeCompatible( BtrieveSegment segment ) {
        // True only when both extended types are 0; length and flags are not compared.
        if( ( m_extended == segment.getExtendedDataType() ) &&
            ( ( m_extended == segment.getExtendedDataType() ) 
            &&  ( m_extended == 0 ) ) ) {
            return true;
        }

        return false;
    }
    
    /**
     * @param segment
     * @return true if segments have the same case value
     */
    public boolean isCaseCompatible( BtrieveSegment segment ) {
        // Goes through hasCaseInsensitiveKey, so a NOCASE_KEY bit alongside ALT counts as
        // case-sensitive here.
        if( segment.hasCaseInsensitiveKey() == hasCaseInsensitiveKey() ) {
            return true;
        }

        return false;
    }
    
    /**
     * Set all the attributes
     * @param offset The offset attribute for the segment
     * @param length The length attribute for the segment
     * @param flags The flags attribute for the segment
     * @param hasExtendedDataType Extended datatype attribute for the segment 
     * @param nul The nul attribute for the segment
     * @param keyNumber Key number that the segment is part of
     * @param segNumber Segment number of the key for the segment
     * @param acsNumber ACS Number associated with the segment
     */
    public void setAttributes( String offset, String length, String flags, 
            String hasExtendedDataType, String nul, String keyNumber, 
            String segNumber, String acsNumber ) {
        
        // Unlike the constructor, offset and length are parsed as short, so they must fit
        // -32768..32767 although the fields are int.
        m_offset    = Short.parseShort( offset );
        m_size      = Short.parseShort( length );
        m_flags     = Short.parseShort( flags );
        m_extended  = Byte.parseByte( hasExtendedDataType );
        m_nul       = Byte.parseByte( nul );
        m_keyNum    = Byte.parseByte( keyNumber );
        m_SegNum    = Byte.parseByte( segNumber );
        m_ACSNum    = Byte.parseByte( acsNumber );
    }

    /**
     * @return string chars that represent the different key flags
     */
    public String getStringFlags() {
        // Always seven characters in fixed positions <, I, R, M, D, A, L. Example: flags 0x0441
        // (DUP, DESC_KEY, NOCASE_KEY) give "<I  D  ".
        String flags = "";

        if( hasDecendingSortOrder() ) 
            flags += "<";
        else
            flags += " ";

        if( hasCaseInsensitiveKey() ) 
            flags += "I";
        else
            flags += " ";
        
        if( hasRepeatingDuplicates() ) 
            flags += "R";
        else
            flags += " ";

        if( hasModifyableKeyValues() ) 
            flags += "M";
        else
            flags += " ";

        if( hasLinkedDups() ) 
            flags += "D";
        else
            flags += " ";

        if( hasNullKeyAnySegment() ) 
            flags += "A";
        else
            flags += " ";

        if( hasNullKeyForAllSegments() ) 
            flags += "L";
        else
            flags += " ";

        return flags;
    }
    
    public int getOffset() {
        return m_offset;
    }
    public int getLength() {
        return m_size;
    }
    public short getFlags() {
        return m_flags;
    }
    public int getUniqueValues() {
        return m_Unique;
    }

    public byte getExtendedDataType() {
        return m_extended;
    }
    public byte getNullValue() {
        return m_nul;
    }
    public short getReserved() {
        return m_Reserved;
    }
    public byte getKeyNum() {
        return m_keyNum;
    }
    public int getSegNum() {
        return m_SegNum;
    }
    public byte getACSNum() {
        return m_ACSNum;
    }

    public void setPosition( int value ) {
        m_offset = value;
    }
    public void setLength(int value) {
        m_size = value;
    }
    public void setFlags(short flags) {
        m_flags = flags;
    }
    public void setUniqueValues(int value) {
        m_Unique = value;
    }
    public void setExtendedDataType(byte value) {
        m_extended = value;
    }
    public void setNullValue(byte value) {
        m_nul = value;
    }
    public void setReserved(short value) {
        m_Reserved = value;
    }
    public void setKeyNumber( byte value ) {
        m_keyNum = value;
    }
    public void setSegNumber( int value ) {
        m_SegNum = value;
    }
    public void setACSNumber( byte value ) {
        m_ACSNum = value;
    }

    /**
     * Clearing relies on hasCaseInsensitiveKey, which is false when ALT is set. In that case the
     * NOCASE_KEY bit is left as it is.
     */
    public void setCaseSensitive( boolean value ) {
        if( value ) {
            if( hasCaseInsensitiveKey() ) {
                // XOR clears the bit only because it is known to be set; without the check it
                // would set it.
                this.m_flags ^= NOCASE_KEY;
            }
        } else {
            // Compound assignment narrows the int result back to short implicitly.
            this.m_flags |= NOCASE_KEY;
        }
    }
    
    /**
     * @param value
     */
    public void setDescending( boolean value ) {
        // Same set-or-clear pattern as setCaseSensitive: OR to set, XOR only when the bit is
        // present.
        if( value ) {
            this.m_flags |= DESC_KEY;
        } else {
            if( hasDecendingSortOrder() ) {
                this.m_flags ^= DESC_KEY;
            }
        }
    }
    
    public void setSegmented( boolean value ) {
        if( value ) {
            this.m_flags |= SEG;
        } else {
            if( isSegmentedKey() ) {
                this.m_flags ^= SEG;
            }
        }
    }
    
    public void setExtendedDataTypeFlag( boolean value ) {
        if( value ) {
            this.m_flags |= EXTTYPE_KEY;
        } else {
            if( usesExtendedDataType() ) {
                this.m_flags ^= EXTTYPE_KEY;
            }
        }
    }

    /**
     * @return true if key has linked duplicates
     */
    public boolean hasLinkedDups() {
        if( ( m_flags & DUP ) == DUP ) {
            return true;
        }
        return false;
    }

    /**
     * @return true if segments have modifiable values
     */
    public boolean hasModifyableKeyValues() {
        if( ( m_flags & MOD ) == MOD ) {        
            return true;
        }
        return false;
    }

    /**
     * @return true if key uses old-style binary data type
     */
    public boolean usesOldStyleBinaryDataType() {
        if( ( m_flags & OLD_BIN ) == OLD_BIN ) {
            return true;
        }
        return false;
    }

    /**
     * @return true if key uses old-style string data type
     */
    public boolean usesOldStyleStringDataType() {
        // OLD_STRING is 0, so this is true when both the OLD_BIN bit and the EXTTYPE_KEY bit are
        // clear.
        if( ( ( m_flags & OLD_BIN ) == OLD_STRING  ) &&
                ( ( m_flags & EXTTYPE_KEY ) == 0   ) ) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if key has null values for all segments
     */
    public boolean hasNullKeyForAllSegments() {
        if( ( m_flags & NUL ) == NUL ) {
            return true;
        }   
        return false;
    }

    /**
     * @return true if segment is segmented key
     */
    public boolean isSegmentedKey() {
        if( ( m_flags & SEG ) == SEG ) {
            return true;
        }
        return false;
    }

    /**
     * @return true if key uses a default alternate collating sequence
     */
    public boolean usesDefaultACS() {
        // Default ACS means ALT is set but neither the numbered nor the named pattern matches.
        if( ( ( m_flags & ALT ) == ALT ) &&
            ( usesNumberedACSinFile() == false ) && 
            ( usesNamedACS() == false ) ) {
            return true;
        }
        return false;
    }

    /**
     * @return true if key uses a numbered ACS
     */
    public boolean usesNumberedACSinFile() {
        // NUMBERED_ACS needs both the ALT and NOCASE_KEY bits. Named is excluded because its mask
        // contains the same bits. Example: 0x0420 is numbered, 0x0C20 is named only.
        if( ( ( m_flags & NUMBERED_ACS ) == NUMBERED_ACS ) &&
            ( usesNamedACS() == false  ) ) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if key uses a named ACS
     */
    public boolean usesNamedACS() {
        // Needs the ALT, NOCASE_KEY and 0x0800 bits all set.
        if( ( m_flags & NAMED_ACS ) == NAMED_ACS ) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if key uses an ACS
     */
    public boolean usesACS() {
        if( ( ( m_flags & ALT ) == ALT ) ) {
            return true;
        }
        return false;
    }

    /**
     * @return true if key has descending sort order
     */
    public boolean hasDecendingSortOrder() {
        if( ( m_flags & DESC_KEY ) == DESC_KEY ) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if key allows repeating duplicates
     */
    public boolean hasRepeatingDuplicates() {
        if( ( m_flags & REPEAT_DUPS_KEY ) == REPEAT_DUPS_KEY ) {
            return true;
        }
        return false;
    }

    /**
     * @return true if key uses an extended datatype
     */
    public boolean usesExtendedDataType() {
        if( ( m_flags & EXTTYPE_KEY ) == EXTTYPE_KEY ) {
            return true;
        }
        return false;
    }

    /**
     * @return true if key has null values for any segment
     */
    public boolean hasNullKeyAnySegment() {
        if( ( m_flags & MANUAL_KEY ) == MANUAL_KEY ) {
            return true;
        }
        return false;
    }

    /**
     * @return true if key has a case insensitive flag and uses no ACS
     */
    public boolean hasCaseInsensitiveKey() {
        // The NOCASE_KEY bit is read as case-insensitive only without ALT, because with ALT the
        // same bit is part of the ACS masks.
        if( ( m_flags & NOCASE_KEY ) == NOCASE_KEY && 
            ( m_flags & ALT ) != ALT ) {
            return true;
        } 
        return false;
    }    
    /**
     * @return XML string of the segment element
     */
    public String toXML() {
        // Attributes are written in this fixed order; unique and reserved values are not written.
        String xml =  XMLHelper.startElement( BtrieveParser.KEY_TAG ); 
        xml += XMLHelper.addAttribute( BtrieveParser.KEYS_OFFSET, m_offset );   
        xml += XMLHelper.addAttribute( BtrieveParser.KEYS_SIZE, m_size );       
        xml += XMLHelper.addAttribute( BtrieveParser.KEYS_FLAGS, m_flags );     
        xml += XMLHelper.addAttribute( BtrieveParser.KEYS_EXTENDED, m_extended );     
        xml += XMLHelper.addAttribute( BtrieveParser.KEYS_NUL, m_nul );         
        xml += XMLHelper.addAttribute( BtrieveParser.KEYS_KEYNUM, m_keyNum );
        xml += XMLHelper.addAttribute( BtrieveParser.KEYS_SEGNUM, m_SegNum );
        xml += XMLHelper.addAttribute( BtrieveParser.KEYS_ACSNUM, m_ACSNum );
        xml += XMLHelper.endElement( BtrieveParser.KEY_TAG );

        return xml;
    }
    
    /**
     * Helper Method
     */
    public void print() {
        // Segment number, unique and reserved values are not printed.
        System.out.println( "-------------------------------" );
        System.out.println( "Offset   = " + m_offset );
        System.out.println( "Size     = " + m_size );
        System.out.println( "Flags    = " + m_flags );
        System.out.println( "Extended = " + m_extended );
        System.out.println( "Nul      = " + m_nul );
        System.out.println( "KeyNum   = " + m_keyNum );
        System.out.println( "ACSNum   = " + m_ACSNum );
    }
}
