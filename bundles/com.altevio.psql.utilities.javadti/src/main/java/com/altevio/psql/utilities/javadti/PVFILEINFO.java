/*
 * Represents a native PVFILEINFO record made of short flags, long counts and sizes, and an open
 * time stamp kept as a nested PVDATETIME. Scalar accessors pass swigCPtr and the value straight to
 * javadtiJNI. The time stamp is written by passing another wrapper's address and is read back as a
 * PVDATETIME that does not own its memory. Ownership of this record follows the constructor used:
 * the no-argument one owns it, and the protected one takes the caller's flag.
 */
package com.altevio.psql.utilities.javadti;

public class PVFILEINFO {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PVFILEINFO(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void delete() {
    // Ownership is cleared before the delete call, so if finalize runs after an explicit delete,
    // nothing is released twice.
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      javadtiJNI.delete_PVFILEINFO(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(PVFILEINFO obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setOpenMode(short value) {
    javadtiJNI.set_PVFILEINFO_openMode(swigCPtr, value);
  }

  public short getOpenMode() {
    return javadtiJNI.get_PVFILEINFO_openMode(swigCPtr);
  }

  public void setLocksFlag(short value) {
    javadtiJNI.set_PVFILEINFO_locksFlag(swigCPtr, value);
  }

  public short getLocksFlag() {
    return javadtiJNI.get_PVFILEINFO_locksFlag(swigCPtr);
  }

  public void setTransFlag(short value) {
    javadtiJNI.set_PVFILEINFO_transFlag(swigCPtr, value);
  }

  public short getTransFlag() {
    return javadtiJNI.get_PVFILEINFO_transFlag(swigCPtr);
  }

  public void setTTSFlag(short value) {
    javadtiJNI.set_PVFILEINFO_tTSFlag(swigCPtr, value);
  }

  public short getTTSFlag() {
    return javadtiJNI.get_PVFILEINFO_tTSFlag(swigCPtr);
  }

  public void setReadOnly(short value) {
    javadtiJNI.set_PVFILEINFO_readOnly(swigCPtr, value);
  }

  public short getReadOnly() {
    return javadtiJNI.get_PVFILEINFO_readOnly(swigCPtr);
  }

  public void setContinuousOpsFlag(short value) {
    javadtiJNI.set_PVFILEINFO_continuousOpsFlag(swigCPtr, value);
  }

  public short getContinuousOpsFlag() {
    return javadtiJNI.get_PVFILEINFO_continuousOpsFlag(swigCPtr);
  }

  public void setReferentialIntgFlag(short value) {
    javadtiJNI.set_PVFILEINFO_referentialIntgFlag(swigCPtr, value);
  }

  public short getReferentialIntgFlag() {
    return javadtiJNI.get_PVFILEINFO_referentialIntgFlag(swigCPtr);
  }

  public void setAFLIndex(long value) {
    javadtiJNI.set_PVFILEINFO_aFLIndex(swigCPtr, value);
  }

  public long getAFLIndex() {
    return javadtiJNI.get_PVFILEINFO_aFLIndex(swigCPtr);
  }

  public void setActiveCursors(long value) {
    javadtiJNI.set_PVFILEINFO_activeCursors(swigCPtr, value);
  }

  public long getActiveCursors() {
    return javadtiJNI.get_PVFILEINFO_activeCursors(swigCPtr);
  }

  public void setPageSize(long value) {
    javadtiJNI.set_PVFILEINFO_pageSize(swigCPtr, value);
  }

  public long getPageSize() {
    return javadtiJNI.get_PVFILEINFO_pageSize(swigCPtr);
  }

  public void setOpenTimeStamp(PVDATETIME value) {
    // Only the address of value is passed, and a null value becomes address zero through
    // PVDATETIME.getCPtr.
    javadtiJNI.set_PVFILEINFO_openTimeStamp(swigCPtr, PVDATETIME.getCPtr(value));
  }

  public PVDATETIME getOpenTimeStamp() {
    long cPtr = javadtiJNI.get_PVFILEINFO_openTimeStamp(swigCPtr);
    // The wrapper is created with ownership false, so its delete zeroes its address without
    // calling delete_PVDATETIME. A zero address gives null.
    return (cPtr == 0) ? null : new PVDATETIME(cPtr, false);
  }

  public PVFILEINFO() {
    this(javadtiJNI.new_PVFILEINFO(), true);
  }
}
