package com.altevio.psql.utilities.javadti;

/**
 * Information on one open file, as JPvGetFileInfo fills it.
 */
public class PVFILEINFO2 {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PVFILEINFO2(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      javadtiJNI.delete_PVFILEINFO2(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(PVFILEINFO2 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public long getActiveCursors() {
    return javadtiJNI.get_PVFILEINFO2_activeCursors(swigCPtr);
  }

  /**
   * The wrapper does not own its memory; a zero pointer gives null.
   */
  public PVDATETIME getOpenTimeStamp() {
    long cPtr = javadtiJNI.get_PVFILEINFO2_openTimeStamp(swigCPtr);
    return (cPtr == 0) ? null : new PVDATETIME(cPtr, false);
  }

  public long getPageSize() {
    return javadtiJNI.get_PVFILEINFO2_pageSize(swigCPtr);
  }

  /**
   * 'Y' or 'N'; the locks and transaction flags are 'N' (none), 'S' (single) or 'M' (multiple).
   */
  public short getReadOnly() {
    return javadtiJNI.get_PVFILEINFO2_readOnly(swigCPtr);
  }

  public short getLocksFlag() {
    return javadtiJNI.get_PVFILEINFO2_locksFlag(swigCPtr);
  }

  public short getTransFlag() {
    return javadtiJNI.get_PVFILEINFO2_transFlag(swigCPtr);
  }

  /**
   * Size of the file on the server's disk, in KB.
   */
  public long getPhysFileSizeKB() {
    return javadtiJNI.get_PVFILEINFO2_physFileSizeKB(swigCPtr);
  }

  public PVFILEINFO2() {
    this(javadtiJNI.new_PVFILEINFO2(), true);
  }
}
