/*
 * Mirrors a native record with a table's name, location, dictionary path, sizes, counts and flag
 * fields, held behind a pointer. Each getter and setter passes swigCPtr and one value to a
 * matching javadtiJNI call, so nothing is cached on the Java side. Strings cross as String, counts
 * as int, flags and the version as short, and the reserved area as a short array. The no-argument
 * constructor allocates a record this object owns, and delete or finalize releases it. After
 * delete the pointer is 0, and any later accessor passes 0 to native code.
 */
package com.altevio.psql.utilities.javadti;

public class TABLESTAT2 {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Wraps an existing pointer, and cMemoryOwn decides whether delete frees it; a record owned
   * elsewhere can be passed with false and is then never freed here.
   */
  protected TABLESTAT2(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Runs delete when the object is collected, so an owned record that was never deleted is freed
   * then; a record already deleted has pointer 0 and is skipped.
   */
  protected void finalize() {
    delete();
  }

  public void delete() {
    // The ownership flag is cleared before the native free, so delete followed by finalize, or two
    // delete calls, frees the record only once.
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      javadtiJNI.delete_TABLESTAT2(swigCPtr);
    }
    // The pointer is zeroed even for records this object does not own, so a deleted wrapper no
    // longer refers to them.
    swigCPtr = 0;
  }

  /**
   * Returns 0 for null, so callers can hand a missing record to native code as a null pointer
   * without their own check.
   */
  protected static long getCPtr(TABLESTAT2 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setTableName(String value) {
    javadtiJNI.set_TABLESTAT2_tableName(swigCPtr, value);
  }

  public String getTableName() {
    return javadtiJNI.get_TABLESTAT2_tableName(swigCPtr);
  }

  public void setTableLocation(String value) {
    javadtiJNI.set_TABLESTAT2_tableLocation(swigCPtr, value);
  }

  public String getTableLocation() {
    return javadtiJNI.get_TABLESTAT2_tableLocation(swigCPtr);
  }

  public void setDictionaryPath(String value) {
    javadtiJNI.set_TABLESTAT2_dictionaryPath(swigCPtr, value);
  }

  public String getDictionaryPath() {
    return javadtiJNI.get_TABLESTAT2_dictionaryPath(swigCPtr);
  }

  public void setRecordLength(int value) {
    javadtiJNI.set_TABLESTAT2_recordLength(swigCPtr, value);
  }

  public int getRecordLength() {
    return javadtiJNI.get_TABLESTAT2_recordLength(swigCPtr);
  }

  public void setPageSize(int value) {
    javadtiJNI.set_TABLESTAT2_pageSize(swigCPtr, value);
  }

  public int getPageSize() {
    return javadtiJNI.get_TABLESTAT2_pageSize(swigCPtr);
  }

  public void setNumberOfIndexes(int value) {
    javadtiJNI.set_TABLESTAT2_numberOfIndexes(swigCPtr, value);
  }

  public int getNumberOfIndexes() {
    return javadtiJNI.get_TABLESTAT2_numberOfIndexes(swigCPtr);
  }

  public void setNumberOfDuplicatePtrs(int value) {
    javadtiJNI.set_TABLESTAT2_numberOfDuplicatePtrs(swigCPtr, value);
  }

  public int getNumberOfDuplicatePtrs() {
    return javadtiJNI.get_TABLESTAT2_numberOfDuplicatePtrs(swigCPtr);
  }

  public void setNumberOfUnusedPages(int value) {
    javadtiJNI.set_TABLESTAT2_numberOfUnusedPages(swigCPtr, value);
  }

  public int getNumberOfUnusedPages() {
    return javadtiJNI.get_TABLESTAT2_numberOfUnusedPages(swigCPtr);
  }

  public void setFreespaceThreshold(int value) {
    javadtiJNI.set_TABLESTAT2_freespaceThreshold(swigCPtr, value);
  }

  public int getFreespaceThreshold() {
    return javadtiJNI.get_TABLESTAT2_freespaceThreshold(swigCPtr);
  }

  public void setNumberOfRecords(int value) {
    javadtiJNI.set_TABLESTAT2_numberOfRecords(swigCPtr, value);
  }

  public int getNumberOfRecords() {
    return javadtiJNI.get_TABLESTAT2_numberOfRecords(swigCPtr);
  }

  /**
   * The short setters and getters pass the value through unchanged; what each number means is
   * decided by the native record.
   */
  public void setFileVersion(short value) {
    javadtiJNI.set_TABLESTAT2_fileVersion(swigCPtr, value);
  }

  public short getFileVersion() {
    return javadtiJNI.get_TABLESTAT2_fileVersion(swigCPtr);
  }

  public void setVariableRecords(short value) {
    javadtiJNI.set_TABLESTAT2_variableRecords(swigCPtr, value);
  }

  public short getVariableRecords() {
    return javadtiJNI.get_TABLESTAT2_variableRecords(swigCPtr);
  }

  public void setVarRecBlankTruncation(short value) {
    javadtiJNI.set_TABLESTAT2_varRecBlankTruncation(swigCPtr, value);
  }

  public short getVarRecBlankTruncation() {
    return javadtiJNI.get_TABLESTAT2_varRecBlankTruncation(swigCPtr);
  }

  public void setRecordCompression(short value) {
    javadtiJNI.set_TABLESTAT2_recordCompression(swigCPtr, value);
  }

  public short getRecordCompression() {
    return javadtiJNI.get_TABLESTAT2_recordCompression(swigCPtr);
  }

  public void setKeyOnlyFile(short value) {
    javadtiJNI.set_TABLESTAT2_keyOnlyFile(swigCPtr, value);
  }

  public short getKeyOnlyFile() {
    return javadtiJNI.get_TABLESTAT2_keyOnlyFile(swigCPtr);
  }

  public void setIndexBalancing(short value) {
    javadtiJNI.set_TABLESTAT2_indexBalancing(swigCPtr, value);
  }

  public short getIndexBalancing() {
    return javadtiJNI.get_TABLESTAT2_indexBalancing(swigCPtr);
  }

  public void setUsesAlternateCollatingSeq(short value) {
    javadtiJNI.set_TABLESTAT2_usesAlternateCollatingSeq(swigCPtr, value);
  }

  public short getUsesAlternateCollatingSeq() {
    return javadtiJNI.get_TABLESTAT2_usesAlternateCollatingSeq(swigCPtr);
  }

  public void setSystemData(short value) {
    javadtiJNI.set_TABLESTAT2_systemData(swigCPtr, value);
  }

  public short getSystemData() {
    return javadtiJNI.get_TABLESTAT2_systemData(swigCPtr);
  }

  public void setPageCompression(short value) {
    javadtiJNI.set_TABLESTAT2_pageCompression(swigCPtr, value);
  }

  public short getPageCompression() {
    return javadtiJNI.get_TABLESTAT2_pageCompression(swigCPtr);
  }

  /**
   * The whole array goes to native code in one call, and how its length is matched to the native
   * field is handled there.
   */
  public void setReserved(short[] value) {
    javadtiJNI.set_TABLESTAT2_reserved(swigCPtr, value);
  }

  public short[] getReserved() {
    return javadtiJNI.get_TABLESTAT2_reserved(swigCPtr);
  }

  /**
   * Allocates a new native record, and true makes this object responsible for freeing it.
   */
  public TABLESTAT2() {
    this(javadtiJNI.new_TABLESTAT2(), true);
  }

}
