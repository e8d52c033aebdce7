/*
 * Wraps one native table-statistics record behind a long address and exposes its fields through
 * read-only getters that forward the address to javadtiJNI. There are no setters, so field values
 * come only from the native side. Ownership and release follow the same pattern as the other
 * record wrappers: delete frees the record only when this object owns it, and finalize calls
 * delete.
 */
package com.altevio.psql.utilities.javadti;

/**
 * Table statistics.
 */

public class TABLESTAT3 {
  /**
   * Native record address; zero once deleted.
   */
  private long swigCPtr;
  /**
   * True only when this wrapper must free the native record.
   */
  protected boolean swigCMemOwn;

  protected TABLESTAT3(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Releases owned native memory at garbage collection if delete was skipped.
   */
  protected void finalize() {
    delete();
  }

  public void delete() {
    // Clearing ownership first makes repeated delete calls free the record once.
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      javadtiJNI.delete_TABLESTAT3(swigCPtr);
    }
    swigCPtr = 0;
  }

  /**
   * Returns zero for a null wrapper.
   */
  protected static long getCPtr(TABLESTAT3 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public String getTableName() {
    return javadtiJNI.get_TABLESTAT3_tableName(swigCPtr);
  }

  public String getTableLocation() {
    return javadtiJNI.get_TABLESTAT3_tableLocation(swigCPtr);
  }

  public String getDictionaryPath() {
    return javadtiJNI.get_TABLESTAT3_dictionaryPath(swigCPtr);
  }

  public int getRecordLength() {
    return javadtiJNI.get_TABLESTAT3_recordLength(swigCPtr);
  }

  public int getPageSize() {
    return javadtiJNI.get_TABLESTAT3_pageSize(swigCPtr);
  }

  public int getNumberOfIndexes() {
    return javadtiJNI.get_TABLESTAT3_numberOfIndexes(swigCPtr);
  }

  public int getNumberOfDuplicatePtrs() {
    return javadtiJNI.get_TABLESTAT3_numberOfDuplicatePtrs(swigCPtr);
  }

  public int getNumberOfUnusedPages() {
    return javadtiJNI.get_TABLESTAT3_numberOfUnusedPages(swigCPtr);
  }

  public int getFreespaceThreshold() {
    return javadtiJNI.get_TABLESTAT3_freespaceThreshold(swigCPtr);
  }

  public long getNumberOfRecords() {
    return javadtiJNI.get_TABLESTAT3_numberOfRecords(swigCPtr);
  }

  public short getFileVersion() {
    return javadtiJNI.get_TABLESTAT3_fileVersion(swigCPtr);
  }

  public short getVariableRecords() {
    return javadtiJNI.get_TABLESTAT3_variableRecords(swigCPtr);
  }

  public short getVarRecBlankTruncation() {
    return javadtiJNI.get_TABLESTAT3_varRecBlankTruncation(swigCPtr);
  }

  public short getRecordCompression() {
    return javadtiJNI.get_TABLESTAT3_recordCompression(swigCPtr);
  }

  public short getKeyOnlyFile() {
    return javadtiJNI.get_TABLESTAT3_keyOnlyFile(swigCPtr);
  }

  public short getIndexBalancing() {
    return javadtiJNI.get_TABLESTAT3_indexBalancing(swigCPtr);
  }

  public short getUsesAlternateCollatingSeq() {
    return javadtiJNI.get_TABLESTAT3_usesAlternateCollatingSeq(swigCPtr);
  }

  public short getSystemData() {
    return javadtiJNI.get_TABLESTAT3_systemData(swigCPtr);
  }

  public short getPageCompression() {
    return javadtiJNI.get_TABLESTAT3_pageCompression(swigCPtr);
  }

  /**
   * Returns the reserved field as a short array built by the native call.
   */
  public short[] getReserved() {
    return javadtiJNI.get_TABLESTAT3_reserved(swigCPtr);
  }

  /**
   * Allocates a new owned record, whose fields can be read but not set from Java.
   */
  public TABLESTAT3() {
    this(javadtiJNI.new_TABLESTAT3(), true);
  }

}
