/*
 * Wraps a native PVMKDECLIENTHDLINFO record holding an open mode, locks and wait flags, a
 * transaction state and a file name. Each accessor forwards swigCPtr to javadtiJNI. Its fields
 * match PVFILEHDLINFO, except that a file name takes the place of the client index and user name.
 */
package com.altevio.psql.utilities.javadti;

public class PVMKDECLIENTHDLINFO {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PVMKDECLIENTHDLINFO(long cPtr, boolean cMemoryOwn) {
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
      javadtiJNI.delete_PVMKDECLIENTHDLINFO(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(PVMKDECLIENTHDLINFO obj) {
    // Returns zero for null, so callers can pass an absent wrapper as a zero address.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setOpenMode(short value) {
    javadtiJNI.set_PVMKDECLIENTHDLINFO_openMode(swigCPtr, value);
  }

  public short getOpenMode() {
    return javadtiJNI.get_PVMKDECLIENTHDLINFO_openMode(swigCPtr);
  }

  public void setLocksFlag(short value) {
    javadtiJNI.set_PVMKDECLIENTHDLINFO_locksFlag(swigCPtr, value);
  }

  public short getLocksFlag() {
    return javadtiJNI.get_PVMKDECLIENTHDLINFO_locksFlag(swigCPtr);
  }

  public void setWaitFlag(short value) {
    javadtiJNI.set_PVMKDECLIENTHDLINFO_waitFlag(swigCPtr, value);
  }

  public short getWaitFlag() {
    return javadtiJNI.get_PVMKDECLIENTHDLINFO_waitFlag(swigCPtr);
  }

  public void setTransState(int value) {
    javadtiJNI.set_PVMKDECLIENTHDLINFO_transState(swigCPtr, value);
  }

  public int getTransState() {
    return javadtiJNI.get_PVMKDECLIENTHDLINFO_transState(swigCPtr);
  }

  public void setFileName(String value) {
    javadtiJNI.set_PVMKDECLIENTHDLINFO_fileName(swigCPtr, value);
  }

  public String getFileName() {
    return javadtiJNI.get_PVMKDECLIENTHDLINFO_fileName(swigCPtr);
  }

  public PVMKDECLIENTHDLINFO() {
    // The record from new_PVMKDECLIENTHDLINFO is owned here and released by delete or finalize,
    // whichever runs first.
    this(javadtiJNI.new_PVMKDECLIENTHDLINFO(), true);
  }
}
