package com.altevio.psql.utilities.ddfbuilder.data;

import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveACS;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveParser;
import com.altevio.psql.utilities.ddfbuilder.btrieve.XMLHelper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class to describes a Pervasive.SQL Btrieve file
 */
public class FileSpec{
	/**
	 * Fields hold what the setters and setAttributes pass in, without range checks; only setKeys
	 * recomputes m_NumKeys and m_NumSegments.
	 */
	private int m_RecLen;
	private short m_PageSize;
	private byte m_NumKeys;
	private int m_NumSegments;
	private byte m_Version;
	private int m_NumRecs;
	private short m_Flags;
	private byte m_DuplicatePointers;
	private byte m_Reserved;
	private short m_PreallocatedPages;
	/**
	 * Keyed by the decimal string of the key number, for example "0" or "3"; getKeys and
	 * addSegment look keys up by that string.
	 */
	Hashtable<String, BtrieveKey> m_keyList = new Hashtable<String, BtrieveKey>();
	private Vector<BtrieveACS> m_ACSList = new Vector<BtrieveACS>();
	//Flags	
	public static final short VAR_RECS 				= 1;		//decimal
	public static final short BLANK_TRUNC 			= 2;
	public static final short PRE_ALLOC 			= 4;
	public static final short RECORD_COMP 			= 8;
	public static final short KEY_ONLY 				= 16;
	public static final short BALANCED_KEYS 		= 32;	
	public static final short FREE_10 				= 64;
	public static final short FREE_20 				= 128;
	/**
	 * Both free-space bits, 64 + 128 = 192; getFlag(FREE_30) is true only when both are set.
	 */
	public static final short FREE_30 				= 64+128;
	public static final short DUP_PTRS 				= 256;
	public static final short INCLUDE_SYSTEM_DATA 	= 512;
	/**
	 * 4096 + 512 = 4608, so it includes the INCLUDE_SYSTEM_DATA bit; adding or dropping it touches
	 * both bits.
	 */
	public static final short NO_INCLUDE_SYSTEM_DATA= 4096+512;
	public static final short SPECIFY_KEY_NUMS 		= 1024;				
	public static final short VATS_SUPPORT 			= 2048;
	public static final short PAGE_COMP 			= 8192;
	
	/**
	 * resets the FileSpec to zeroed out values an empty properties
	 */
	public void clear(){
		m_RecLen=0;
		m_PageSize=0;
		m_NumKeys=0;
		m_NumSegments=0;
		m_Version=0;
		m_NumRecs=0;
		m_Flags=0;
		m_DuplicatePointers=0;
		m_Reserved=0;
		m_PreallocatedPages=0;
		m_keyList.clear();
		m_ACSList.clear();			
	}
	
	public int getRecordLength(){
		return m_RecLen;
	}

	public short getPageSize(){
		return m_PageSize;
	}
	
	public byte getNumKeys(){
		return m_NumKeys;
	}
	
	public int getNumSegments(){
		return m_NumSegments;
	}
	
	public byte getVersion(){
		return m_Version;
	}
	
	public int getNumRecords(){
		return m_NumRecs;
	}
	
	public short getFlags(){
		return m_Flags;
	}
	
	public byte getDuplicatePointers(){
		return m_DuplicatePointers;
	}
	
	public byte getReserved(){
		return m_Reserved;
	}
	
	public short getPreallocatedPages(){
		return m_PreallocatedPages;
	}

	/**
	 * @param recordLength
	 */
	public void setRecordLength(int recordLength){
		m_RecLen=recordLength;
	}

	/**
	 * sets the page size of the file
	 * 
	 * @param pageSize
	 */
	public void setPageSize(short pageSize){
		m_PageSize=pageSize;
	}
	
	/**
	 * sets the number of indexes of the data file; the key list is not changed
	 * 
	 * @param numIndexes
	 */
	public void setNumIndexes(byte numIndexes){
		m_NumKeys=numIndexes;
	}
	
	/**
	 * sets the sum of the segments of all indexes on the data file
	 * 
	 * @param numSegments
	 */
	public void setNumSegments(int numSegments){
		m_NumSegments=numSegments;
	}
	/**
	 * indicates which version of Pervasive.sql the file has been created with
	 * 
	 * @param version
	 */
	public void setVersion(byte version){
		m_Version=version;
	}
	
	/**
	 * sets the number of records in the file
	 * 
	 * @param numRecs
	 */
	public void setNumRecords(int numRecs){
		m_NumRecs=numRecs;
	}
	
	/**
	 * The flags field is a bitmap used for various options for customizable options
	 * 
	 * @param flags
	 */
	public void setFlags(short flags){
		m_Flags=flags;
	}
	
	/**
	 * @param dupPtr
	 */
	public void setDuplicatePointers(byte dupPtr){
		m_DuplicatePointers=dupPtr;
	}
	
	/**
	 * a byte reserved for future use
	 * 
	 * @param reserved
	 */
	public void setReserved(byte reserved){
		m_Reserved=reserved;
	}
	
	/**
	 * sets the number of preallocated pages of the file
	 * 
	 * @param preallocatedPages
	 */
	public void setPreallocatedPages(short preallocatedPages){
		m_PreallocatedPages=preallocatedPages;
	}

	/*
	 * The methods below control the bits in the Flags field
	 */
	
	/**
	 * sets or clears the system data flag
	 * 
	 * @param inbool
	 */
	public void setUseEngineSetting(boolean inbool){
		if (inbool){
			this.addFlag(INCLUDE_SYSTEM_DATA);
		}else{
			this.dropFlag(INCLUDE_SYSTEM_DATA);
		}
	}
	
	/**
	 * sets or clears the flag that forces system data
	 * 
	 * @param inbool
	 */
	public void setForceSystemData(boolean inbool){
		if(inbool){
			this.addFlag(INCLUDE_SYSTEM_DATA);
		}else{
			this.dropFlag(INCLUDE_SYSTEM_DATA);
		}
	}
	
	/**
	 * sets or clears the flag bits that mark the file as having no system data
	 * 
	 * @param inbool
	 */
	public void setNoSystemData(boolean inbool){
		if(inbool){
			// Sets bits 4096 and 512 together.
			this.addFlag(NO_INCLUDE_SYSTEM_DATA);
		}else{
			// Clears both bits only when both are set; if just one is set, the flags stay
			// unchanged.
			this.dropFlag(NO_INCLUDE_SYSTEM_DATA);
		}
	}
	
	/**
	 * sets or clears record compression for the file
	 * 
	 * @param inbool
	 */
	public void setCompression(boolean inbool){
		if (inbool){
			this.addFlag(RECORD_COMP);
		}else{
			this.dropFlag(RECORD_COMP);
		}
	}
	
	/**
	 * sets or clears the key only flag
	 * 
	 * @param inbool
	 */
	public void setKeyOnlyFile(boolean inbool){
		if(inbool){
			this.addFlag(KEY_ONLY);
		}else{
			this.dropFlag(KEY_ONLY);
		}
	}
	
	/**
	 * True:  Records are varible length
	 * False: Records are fixed width
	 * 
	 * @param inbool
	 */
	public void setUseVariantRecords(boolean inbool){
		if(inbool){
			this.addFlag(VAR_RECS);
		}else{
			this.dropFlag(VAR_RECS);
		}
	}
	
	/**
	 *  True:  Truncate Trailing Blanks
	 *  False: Do not truncate trailing blanks
	 * 
	 * @param inbool
	 */
	public void setUseBlankTruncation(boolean inbool){
		if(inbool){
			this.addFlag(BLANK_TRUNC);
		}else{
			this.dropFlag(BLANK_TRUNC);
		}
	}
	
	/**
	 * sets or clears VATS support for the file
	 * 
	 * @param inbool
	 */
	public void setVatsSupport(boolean inbool){
		if(inbool){
			this.addFlag(VATS_SUPPORT);
		}else{
			this.dropFlag(VATS_SUPPORT);
		}
	}
	
	/**
	 * sets or clears index balancing for the file
	 * 
	 * @param inbool
	 */
	public void setUseIndexBalancing(boolean inbool){
		if(inbool){
			this.addFlag(BALANCED_KEYS);
		}else{
			this.dropFlag(BALANCED_KEYS);
		}
	}
	
	/**
	 * sets or clears page preallocation for the file
	 * 
	 * @param inbool preallocate pages true/false
	 */
	public void setUsePreallocatedPages(boolean inbool){
		if(inbool){
			this.addFlag(PRE_ALLOC);
		}else{
			this.dropFlag(PRE_ALLOC);
		}
	} 
	
	/**
	 * sets or clears duplicate pointers for the file
	 * 
	 * @param inbool
	 */
	public void setUseDuplicatePointers(boolean inbool){
		if(inbool){
			this.addFlag(DUP_PTRS);
		}else{
			this.dropFlag(DUP_PTRS);
		}
	}
	
	/**
	 * sets how much free space is left on the pages
	 * @param freeSpace
	 * 
	 * 0 = 0% Free Space
	 * 1 = 10% Free Space
	 * 2 = 20% Free Space
	 * 3 = 30% Free Space
	 */
	public void setFreeSpace(int freeSpace){
		// The order matters: FREE_30 is dropped last, and dropFlag only clears it when both bits
		// are set. It therefore never clears the single bit just added for 1 or 2. Values other
		// than 0 to 3 leave the flags unchanged.
		if (freeSpace==0){
			this.dropFlag(FREE_10);
			this.dropFlag(FREE_20);
			this.dropFlag(FREE_30);
		}else if(freeSpace==1){
			this.addFlag(FREE_10);
			this.dropFlag(FREE_20);
			this.dropFlag(FREE_30);
		}else if(freeSpace==2){
			this.dropFlag(FREE_10);
			this.addFlag(FREE_20);
			this.dropFlag(FREE_30);
		}else if(freeSpace==3){
			this.dropFlag(FREE_10);
			this.dropFlag(FREE_20);
			this.addFlag(FREE_30);
		}
	}
	
	/**
	 * Adds an option to the bitmask of flags for the file
	 * 
	 * @param flag
	 */
	public void addFlag(short flag){
		m_Flags |= flag;
	}
	
	/**
	 * Removes an option to the bitmask of flags for the file
	 * 
	 * @param flag
	 */
	public void dropFlag(short flag){
		// getFlag must be true before the XOR; otherwise XOR would set the missing bits instead of
		// clearing them. With a multi-bit flag that is only partly set, nothing is cleared. For
		// example, flags 64 with dropFlag(192) stay 64.
		if(this.getFlag(flag)){
			m_Flags ^= flag;
		}
	}
	
	/**
	 *  returns true if flag is set in the bitmask of flags
	 * 
	 * @param flag
	 * @return
	 */
	public boolean getFlag(short flag){
		// True only when every bit of flag is already set; a flag of 0 is always true.
		if ((m_Flags|flag) == m_Flags)
			return true;
		else
			return false;
	}
	
	/**
	 * sets the keylist to that of the keys array
	 * 
	 * @param keys array
	 */
	public void setKeys(BtrieveKey[] keys){
		// Replaces all keys and recounts. The segment total is the sum over every key; with keys
		// of 2 and 3 segments it is 5.
		m_keyList.clear();
		m_NumKeys=0;
		m_NumSegments=0;
		for(int i=0; i<keys.length; i++){
			insertKey(Integer.toString(keys[i].getKeyNum()),keys[i]);
			m_NumSegments+=keys[i].m_segments.size();
		}
		// Counts the array entries, not the distinct key numbers in the map, and is narrowed to a
		// byte.
		m_NumKeys=(byte)keys.length;	
	}
	
	/**
	 *  inserts the key with the appropriate keyname into the keyList
	 * 
	 * @param keyName
	 * @param key
	 */
	private void insertKey(String keyName, BtrieveKey key){
		m_keyList.put(keyName, key);
	}
	
	/**
	 * return a key array from the keylist
	 * 
	 * @return
	 */
	public BtrieveKey[] getKeys(){
		// Probes key numbers 0, 1, 2… until it has found size() keys, so the result is sorted by
		// key number. For keys 0, 2 and 5 it probes 0 to 5 and returns [0, 2, 5]. Every map key
		// must be a non-negative decimal key number, or the search never finishes.
		Vector cacheVct = new Vector();
		for (int i=0, j = 0; i<m_keyList.size(); i++){
			//need to get in order, skipping unused key numbers
			BtrieveKey key;
			while((key = m_keyList.get(Integer.toString(j++)))==null);
			cacheVct.addElement(key);
		}
		BtrieveKey keys[];
		keys = (BtrieveKey[]) cacheVct.toArray(new BtrieveKey[m_keyList.size()]);
		return keys;
	}
	
	/**
	 * return the ACS(s) from the Vector
	 * 
	 * @return
	 */
	public BtrieveACS[] getACS(){
		BtrieveACS acss[];
		// A new array, but its elements are the same BtrieveACS objects held in the list.
		acss = m_ACSList.toArray(new BtrieveACS[m_ACSList.size()]);
		return acss;
	}
	
	/**
	 * sets the version byte from the string representation
	 * of the version
	 * string values are:
	 * "13.0"
	 * "9.5"
	 * "9.X"
	 * "8.X"
	 * "7.X"
	 * "6.X"
	 * 
	 * @param version
	 */
	public void setStringVersion(String version){
		// Any string not listed, including "9.X" itself, stores 144. A null version throws
		// NullPointerException.
		if(version.equals("13.0"))
			m_Version=(byte)208;
		else if (version.equals("9.5"))
			m_Version=(byte)149;
		else if (version.equals("9.X"))	
			m_Version=(byte)144;
		else if (version.equals("8.X"))
			m_Version=(byte)128;
		else if (version.equals("7.X"))	
			m_Version=(byte)112;
		else if (version.equals("6.X"))	
			m_Version=(byte)96;
		else
			m_Version=(byte)144;	//default
	}
	
	/**
	 * returns the string rep of the version byte
	 * values are:
	 * "13.0"
	 * "9.5"
	 * "9.X"
	 * "8.X"
	 * "7.X"
	 * "6.X"
	 * "Pre 6.X"
	 * 
	 * @return
	 */
	public String getStringVersion(){
		String version="Pre 6.X";
		// The same (byte) casts as setStringVersion keep the codes above 127 (208, 149, 144, 128)
		// matching after sign narrowing. Any other byte reads as "Pre 6.X".
		if(m_Version==(byte)208)
			version = "13.0";
		else if(m_Version==(byte)149)
			version = "9.5";
		else if(m_Version==(byte)144)
			version = "9.X";
		else if(m_Version==(byte)128)
			version = "8.X";
		else if(m_Version==(byte)112)
			version = "7.X";
		else if(m_Version==(byte)96)
			version = "6.X";
		return version;
	}

	/**
	 * Adds to the collection of segments for the appropriate key
	 * 
	 * @param segment
	 */
	public void addSegment(BtrieveSegment segment){
		// Byte.toString and Integer.toString give the same decimal text for a key number, so this
		// finds keys stored by setKeys.
		byte keyNum = segment.getKeyNum();
		BtrieveKey key = m_keyList.get(Byte.toString(keyNum));
		boolean newKey=false;
		// The first segment for a key number creates the key. It is stored only after the segment
		// is attached. m_NumKeys and m_NumSegments are not updated here.
		if(key==null){
			key = new BtrieveKey(segment.getKeyNum());
			newKey = true;
		}
		// Each segment with extended type -1 adds one to the key's null-segment count.
		if (segment.getExtendedDataType()==-1){	//check for a null flagged index
			int nullCount = key.getNumberOfNullSegments();
			nullCount++;
			key.setNumberOfNullSegments(nullCount);
		}		
		key.addSegment(segment);
		if(newKey)
			insertKey(Integer.toString(key.getKeyNum()), key);
	}
	
	/**
	 * adds an ACS to the collection
	 * 
	 * @param acs ACS byte array
	 */
	public void addACS(byte[] acs){
		m_ACSList.addElement(new BtrieveACS(acs));
	}
	
	/**
	 * @return true if file can employ variant records
	 */
	public boolean getHasVariantRecords(){
		return this.getFlag(VAR_RECS);
	}	
	/**
	 * @return true if all bits of NO_INCLUDE_SYSTEM_DATA are set
	 */
	public boolean getHasSystemData(){
		return this.getFlag(NO_INCLUDE_SYSTEM_DATA);
	}	
	
	/**
	 * @return true if file employs blank truncation
	 */
	public boolean getTruncatesBlanks(){
		return this.getFlag(BLANK_TRUNC);
	}
	/**
	 * @return true if file has been preallocated
	 */
	public boolean getHasPreallocatedPages(){
		return this.getFlag(PRE_ALLOC);
	}
	/**
	 * @return true if file has record compression turned on
	 */
	public boolean getRecordCompression(){
		return this.getFlag(RECORD_COMP);
	}
	/**
	 * @return true if file has page compression turned on
	 */
	public boolean getPageCompression(){
		return this.getFlag(PAGE_COMP);
	}
	/**
	 * @return true if file has no data, just keys
	 */
	public boolean getIsKeyOnly(){
		return this.getFlag(KEY_ONLY);
	}
	/**
	 * @return true if file has balanced keys
	 */
	public boolean getHasBalancedKeys(){
		return this.getFlag(BALANCED_KEYS);
	}
	/**
	 * @return true if file's keys use duplicate pointer tables
	 */
	public boolean getHasDuplicatePointers(){
		return this.getFlag(DUP_PTRS);
	}	
	/**
	 * @return true if user has designated key numbers
	 */
	public boolean getUserSpecifiedKeyNums(){
		return this.getFlag(SPECIFY_KEY_NUMS);
	}	
	/**
	 * @return true if VATS Support is turned on for the file
	 */
	public boolean getHasVatsSupport(){
		return this.getFlag(VATS_SUPPORT);
	}

	/**
	 * @return an xml representation of the FileSpec
	 * 
	 */
	public String toXML(){
		String xml = "<xml>";
		xml += XMLHelper.startElement(BtrieveParser.FILESPEC_TAG);
		xml += XMLHelper.addAttribute(BtrieveParser.FILESPEC_RECLEN, m_RecLen);	
		xml += XMLHelper.addAttribute(BtrieveParser.FILESPEC_PAGESIZE, m_PageSize);
		xml += XMLHelper.addAttribute(BtrieveParser.FILESPEC_NUMKEYS, m_NumKeys);
		xml += XMLHelper.addAttribute(BtrieveParser.FILESPEC_NUMSEGMENTS, m_NumSegments);
		xml += XMLHelper.addAttribute(BtrieveParser.FILESPEC_VERSION, m_Version);
		xml += XMLHelper.addAttribute(BtrieveParser.FILESPEC_NUMRECS, m_NumRecs);
		xml += XMLHelper.addAttribute(BtrieveParser.FILESPEC_FLAGS, m_Flags);
		xml += XMLHelper.addAttribute(BtrieveParser.FILESPEC_DUPLICATEPOINTERS, m_DuplicatePointers);
		xml += XMLHelper.addAttribute(BtrieveParser.FILESPEC_RESERVED, m_Reserved);	
		xml += XMLHelper.addAttribute(BtrieveParser.FILESPEC_PREALLOCATEDPAGES, m_PreallocatedPages);
		xml += XMLHelper.addAttribute(BtrieveParser.FILESPEC_NUMACS, m_ACSList.size());
		xml += XMLHelper.endAttribute();
		//insert segments
		Enumeration iterator = m_keyList.elements();
		while(iterator.hasMoreElements()){
			//add each key
			BtrieveSegment []segments = ((BtrieveKey)iterator.nextElement()).getSegments();
			for(int j=0; j<segments.length; j++){
				//add each segment
				xml += segments[j].toXML();
			}
		}
		// ACS entries follow all segments, in insertion order.
		for(int i=0; i<m_ACSList.size(); i++){
				xml += m_ACSList.elementAt(i).toXML();
		} 
		xml += XMLHelper.endSection(BtrieveParser.FILESPEC_TAG);
		xml += "</xml>";
		return xml;		
	}	
	/**
	 * sets the attributes of the FileSpec directly
	 * 
	 * @param recLen
	 * @param pageSize
	 * @param numIndex
	 * @param numSegments
	 * @param version
	 * @param numRecords
	 * @param flags
	 * @param duplicatePointers
	 * @param reserved
	 * @param preallocatedPages
	 * @param keys key array
	 * @param acss acs array
	 */
	public void setAttributes(String recLen, String pageSize, String numIndex, String numSegments, String version,
					String numRecords, String flags, String duplicatePointers, String reserved, String preallocatedPages,
					BtrieveKey[] keys, BtrieveACS[] acss){
		// All parsing comes before the lists are cleared. A NumberFormatException therefore leaves
		// keys and ACSs untouched, but the fields parsed so far are already overwritten. recLen
		// must fit a short even though the field is an int.
		m_RecLen = Short.parseShort(recLen); 
		m_PageSize = Short.parseShort(pageSize);
		m_NumKeys = Byte.parseByte(numIndex);	
		m_NumSegments = Integer.parseInt(numSegments);
		m_Version = Byte.parseByte(version);
		m_NumRecs = Integer.parseInt(numRecords);	
		m_Flags = Short.parseShort(flags);
		m_DuplicatePointers = Byte.parseByte(duplicatePointers);
		m_Reserved = Byte.parseByte(reserved);
		m_PreallocatedPages = Short.parseShort(preallocatedPages);
		// m_NumKeys and m_NumSegments come from the strings above and are not recomputed from
		// keys.
		m_keyList.clear();
		m_ACSList.clear();
		for(int i=0; i<keys.length;i++){ 
			insertKey(Integer.toString(keys[i].getKeyNum()),keys[i]);
		}
		for(int i=0; i<acss.length;i++){ 
			m_ACSList.addElement(acss[i]);
		}
	}
	/**
	 * Prints the FileSpec contents (for testing)
	 * 
	 */
	public void print(){	
		System.out.println("-------------------------------");
		System.out.println("RecLen            = " + m_RecLen);
		System.out.println("PageSize          = " + m_PageSize);
		System.out.println("NumIndexes        = " + m_NumKeys);
		System.out.println("NumSegments       = " + m_NumSegments);
		System.out.println("Version           = " + m_Version);
		System.out.println("NumRecs           = " + m_NumRecs);
		System.out.println("Flags             = " + m_Flags);
		System.out.println("DuplicatePointers = " + m_DuplicatePointers);
		System.out.println("Reserved          = " + m_Reserved);
		System.out.println("PreallocatedPages = " + m_PreallocatedPages);
		for(int i=0; i<m_ACSList.size(); i++){
				m_ACSList.elementAt(i).print();
		}
		Enumeration iterator = m_keyList.elements();
		while(iterator.hasMoreElements()){
			//for each key
			BtrieveSegment []segments = ((BtrieveKey)iterator.nextElement()).getSegments();
			for(int j=0; j<segments.length; j++){
				//print each segment
				segments[j].print();
			}
		}
		System.out.println("-------------------------------");
	}
	
	/**
	 * Get an ACS at the position indicated
	 * 
	 * @param index
	 * @return the ACS, or null if the index is past the end
	 */
	public BtrieveACS getACS(int index){
		// Only the upper bound is checked; a negative index throws from elementAt.
		if (m_ACSList.size() <= index){
			return null;
		}
		return m_ACSList.elementAt(index);
	}
}
