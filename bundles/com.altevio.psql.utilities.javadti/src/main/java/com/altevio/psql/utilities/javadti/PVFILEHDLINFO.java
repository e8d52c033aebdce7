/*
 * Wraps a native PVFILEHDLINFO record holding a client index, three short flags, an int
 * transaction state and a user name. Each field is read or written through javadtiJNI using
 * swigCPtr.
 */
package com.altevio.psql.utilities.javadti;

public class PVFILEHDLINFO {
  private long swigCPtr;
  /**
   * Set to false by delete before the release call, so a second delete, whether from finalize or
   * from the caller, skips it.
   */
  protected boolean swigCMemOwn;

  protected PVFILEHDLINFO(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void delete() {
    // Both conditions must hold. A zero address or a non-owned record is only cleared, never
    // passed to delete_PVFILEHDLINFO.
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      javadtiJNI.delete_PVFILEHDLINFO(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(PVFILEHDLINFO obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setClientIndex(long value) {
    javadtiJNI.set_PVFILEHDLINFO_clientIndex(swigCPtr, value);
  }

  public long getClientIndex() {
    return javadtiJNI.get_PVFILEHDLINFO_clientIndex(swigCPtr);
  }

  public void setOpenMode(short value) {
    // Short flag values go to javadtiJNI as given, with no range or meaning checked here.
    javadtiJNI.set_PVFILEHDLINFO_openMode(swigCPtr, value);
  }

  public short getOpenMode() {
    return javadtiJNI.get_PVFILEHDLINFO_openMode(swigCPtr);
  }

  public void setLocksFlag(short value) {
    javadtiJNI.set_PVFILEHDLINFO_locksFlag(swigCPtr, value);
  }

  public short getLocksFlag() {
    return javadtiJNI.get_PVFILEHDLINFO_locksFlag(swigCPtr);
  }

  public void setWaitFlag(short value) {
    javadtiJNI.set_PVFILEHDLINFO_waitFlag(swigCPtr, value);
  }

  public short getWaitFlag() {
    return javadtiJNI.get_PVFILEHDLINFO_waitFlag(swigCPtr);
  }

  public void setTransState(int value) {
    javadtiJNI.set_PVFILEHDLINFO_transState(swigCPtr, value);
  }

  public int getTransState() {
    return javadtiJNI.get_PVFILEHDLINFO_transState(swigCPtr);
  }

  public void setUserName(String value) {
    javadtiJNI.set_PVFILEHDLINFO_userName(swigCPtr, value);
  }

  public String getUserName() {
    return javadtiJNI.get_PVFILEHDLINFO_userName(swigCPtr);
  }

  public PVFILEHDLINFO() {
    this(javadtiJNI.new_PVFILEHDLINFO(), true);
  }
}
