/*
 * Wraps one native connection-information record behind a long address, with each getter and
 * setter forwarding that address to a static native method on javadtiJNI. The public constructor
 * allocates a fresh record that this object owns, while the protected constructor wraps an
 * existing one. Native memory is released by delete or, failing that, by finalize.
 */
package com.altevio.psql.utilities.javadti;

/**
 * Connection information.
 */

public class PVSQLCONNINFO2 {
  /**
   * Address of the native record; zero means no record, either because delete already ran or
   * because the object was built around a zero address.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native record; wrappers built with false leave freeing to whoever
   * owns the memory.
   */
  protected boolean swigCMemOwn;

  /**
   * Takes an existing address and ownership flag without allocating.
   */
  protected PVSQLCONNINFO2(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Frees the native record at garbage collection if delete was never called.
   */
  protected void finalize() {
    delete();
  }

  public void delete() {
    // The flag is cleared before the native free, so a second call, such as finalize after an
    // explicit delete, skips the free.
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      javadtiJNI.delete_PVSQLCONNINFO2(swigCPtr);
    }
    // Zeroed even when this object never owned the record, so the wrapper stops referring to it.
    swigCPtr = 0;
  }

  /**
   * A null wrapper maps to address zero rather than throwing.
   */
  protected static long getCPtr(PVSQLCONNINFO2 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setSzHostName(String value) {
    javadtiJNI.set_PVSQLCONNINFO2_szHostName(swigCPtr, value);
  }

  public String getSzHostName() {
    return javadtiJNI.get_PVSQLCONNINFO2_szHostName(swigCPtr);
  }

  public void setSzDSN(String value) {
    javadtiJNI.set_PVSQLCONNINFO2_szDSN(swigCPtr, value);
  }

  public String getSzDSN() {
    return javadtiJNI.get_PVSQLCONNINFO2_szDSN(swigCPtr);
  }

  public void setSzAppDesc(String value) {
    javadtiJNI.set_PVSQLCONNINFO2_szAppDesc(swigCPtr, value);
  }

  public String getSzAppDesc() {
    return javadtiJNI.get_PVSQLCONNINFO2_szAppDesc(swigCPtr);
  }

  public void setSzIP(String value) {
    javadtiJNI.set_PVSQLCONNINFO2_szIP(swigCPtr, value);
  }

  public String getSzIP() {
    return javadtiJNI.get_PVSQLCONNINFO2_szIP(swigCPtr);
  }

  public void setSzUserName(String value) {
    javadtiJNI.set_PVSQLCONNINFO2_szUserName(swigCPtr, value);
  }

  public String getSzUserName() {
    return javadtiJNI.get_PVSQLCONNINFO2_szUserName(swigCPtr);
  }

  public void setUi16Status(int value) {
    javadtiJNI.set_PVSQLCONNINFO2_ui16Status(swigCPtr, value);
  }

  public int getUi16Status() {
    return javadtiJNI.get_PVSQLCONNINFO2_ui16Status(swigCPtr);
  }

  public void setUi32CurStatusTime(long value) {
    javadtiJNI.set_PVSQLCONNINFO2_ui32CurStatusTime(swigCPtr, value);
  }

  public long getUi32CurStatusTime() {
    return javadtiJNI.get_PVSQLCONNINFO2_ui32CurStatusTime(swigCPtr);
  }

  public void setUi32ConnectTime(long value) {
    javadtiJNI.set_PVSQLCONNINFO2_ui32ConnectTime(swigCPtr, value);
  }

  public long getUi32ConnectTime() {
    return javadtiJNI.get_PVSQLCONNINFO2_ui32ConnectTime(swigCPtr);
  }

  public void setUi32ProcessId(long value) {
    javadtiJNI.set_PVSQLCONNINFO2_ui32ProcessId(swigCPtr, value);
  }

  public long getUi32ProcessId() {
    return javadtiJNI.get_PVSQLCONNINFO2_ui32ProcessId(swigCPtr);
  }

  public void setUi32ThreadId(long value) {
    javadtiJNI.set_PVSQLCONNINFO2_ui32ThreadId(swigCPtr, value);
  }

  public long getUi32ThreadId() {
    return javadtiJNI.get_PVSQLCONNINFO2_ui32ThreadId(swigCPtr);
  }

  /**
   * Allocates a new native record and takes ownership of it.
   */
  public PVSQLCONNINFO2() {
    this(javadtiJNI.new_PVSQLCONNINFO2(), true);
  }

}
