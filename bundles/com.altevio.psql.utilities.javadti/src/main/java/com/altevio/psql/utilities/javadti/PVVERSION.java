/*
 * Wraps a native struct, reached through a pointer held in a long, whose major, minor, build and
 * target fields are read and written through javadtiJNI calls. The public constructor allocates
 * the struct and owns it, and delete, called directly or from finalize, frees it once and then
 * sets the pointer to 0.
 */
package com.altevio.psql.utilities.javadti;

public class PVVERSION {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PVVERSION(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected void finalize() {
    delete();
  }

  public void delete() {
    // Only a nonzero pointer this object owns is freed; clearing the flag first keeps a second
    // delete from freeing it again.
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      javadtiJNI.delete_PVVERSION(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(PVVERSION obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setMajor(int value) {
    javadtiJNI.set_PVVERSION_major(swigCPtr, value);
  }

  public int getMajor() {
    return javadtiJNI.get_PVVERSION_major(swigCPtr);
  }

  public void setMinor(int value) {
    javadtiJNI.set_PVVERSION_minor(swigCPtr, value);
  }

  public int getMinor() {
    return javadtiJNI.get_PVVERSION_minor(swigCPtr);
  }

  public void setBuild(int value) {
    javadtiJNI.set_PVVERSION_build(swigCPtr, value);
  }

  public int getBuild() {
    return javadtiJNI.get_PVVERSION_build(swigCPtr);
  }

  public void setTarget(String value) {
    javadtiJNI.set_PVVERSION_target(swigCPtr, value);
  }

  public String getTarget() {
    return javadtiJNI.get_PVVERSION_target(swigCPtr);
  }

  public PVVERSION() {
    this(javadtiJNI.new_PVVERSION(), true);
  }

}
