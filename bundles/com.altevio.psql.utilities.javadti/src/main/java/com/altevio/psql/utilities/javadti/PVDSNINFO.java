/*
 * Exposes a native PVDSNINFO record with two string fields, dsnDesc and dsnDBQ, each paired with a
 * long size field. Every get and set goes to javadtiJNI with the stored address.
 */
package com.altevio.psql.utilities.javadti;

public class PVDSNINFO {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PVDSNINFO(long cPtr, boolean cMemoryOwn) {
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
      javadtiJNI.delete_PVDSNINFO(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(PVDSNINFO obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setDsnDescSize(long value) {
    javadtiJNI.set_PVDSNINFO_dsnDescSize(swigCPtr, value);
  }

  public long getDsnDescSize() {
    return javadtiJNI.get_PVDSNINFO_dsnDescSize(swigCPtr);
  }

  public void setDsnDesc(String value) {
    // The size fields are set by separate calls, and nothing on the Java side updates dsnDescSize
    // when dsnDesc is set.
    javadtiJNI.set_PVDSNINFO_dsnDesc(swigCPtr, value);
  }

  public String getDsnDesc() {
    return javadtiJNI.get_PVDSNINFO_dsnDesc(swigCPtr);
  }

  public void setDsnDBQSize(long value) {
    javadtiJNI.set_PVDSNINFO_dsnDBQSize(swigCPtr, value);
  }

  public long getDsnDBQSize() {
    return javadtiJNI.get_PVDSNINFO_dsnDBQSize(swigCPtr);
  }

  public void setDsnDBQ(String value) {
    javadtiJNI.set_PVDSNINFO_dsnDBQ(swigCPtr, value);
  }

  public String getDsnDBQ() {
    return javadtiJNI.get_PVDSNINFO_dsnDBQ(swigCPtr);
  }

  public PVDSNINFO() {
    // Owns the new record, so calling delete releases it without waiting for finalize.
    this(javadtiJNI.new_PVDSNINFO(), true);
  }
}
