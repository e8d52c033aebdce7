/*
 * Wraps a native pair of process ID and thread ID, reached by a long handle, with long accessors
 * that forward to javadtiJNI. delete releases an owned struct at most once and zeroes the handle.
 */
package com.altevio.psql.utilities.javadti;

public class PVSQLCONNID {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PVSQLCONNID(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected void finalize() {
    delete();
  }

  public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      // The flag is reset first, so finalize after an explicit delete makes no second native call.
      swigCMemOwn = false;
      javadtiJNI.delete_PVSQLCONNID(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(PVSQLCONNID obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setUi32ProcessId(long value) {
    javadtiJNI.set_PVSQLCONNID_ui32ProcessId(swigCPtr, value);
  }

  public long getUi32ProcessId() {
    return javadtiJNI.get_PVSQLCONNID_ui32ProcessId(swigCPtr);
  }

  public void setUi32ThreadId(long value) {
    javadtiJNI.set_PVSQLCONNID_ui32ThreadId(swigCPtr, value);
  }

  public long getUi32ThreadId() {
    return javadtiJNI.get_PVSQLCONNID_ui32ThreadId(swigCPtr);
  }

  /**
   * Allocates through new_PVSQLCONNID and takes ownership.
   */
  public PVSQLCONNID() {
    this(javadtiJNI.new_PVSQLCONNID(), true);
  }

}
