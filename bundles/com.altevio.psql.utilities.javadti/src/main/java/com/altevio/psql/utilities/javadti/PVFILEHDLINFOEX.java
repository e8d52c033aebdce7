package com.altevio.psql.utilities.javadti;

/**
 * Information on one handle of an open file, as JPvGetFileHandleInfoEx fills it.
 */
public class PVFILEHDLINFOEX {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PVFILEHDLINFOEX(long cPtr, boolean cMemoryOwn) {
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
      javadtiJNI.delete_PVFILEHDLINFOEX(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(PVFILEHDLINFOEX obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public String getUserName() {
    return javadtiJNI.get_PVFILEHDLINFOEX_userName(swigCPtr);
  }

  public PVFILEHDLINFOEX() {
    this(javadtiJNI.new_PVFILEHDLINFOEX(), true);
  }
}
