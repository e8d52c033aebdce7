/*
 * Wraps a native struct, through a long handle, that pairs a value string and a factor with two
 * buffer-size fields. Reads and writes go straight to javadtiJNI. Ownership decides whether delete
 * calls delete_PVSETTINGUNIT.
 */
package com.altevio.psql.utilities.javadti;

public class PVSETTINGUNIT {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PVSETTINGUNIT(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected void finalize() {
    delete();
  }

  public void delete() {
    // The flag is cleared before the native call, so a second delete only zeroes the handle.
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      javadtiJNI.delete_PVSETTINGUNIT(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(PVSETTINGUNIT obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * bufSize and fbufSize are separate native fields set independently of value and fvalue, and
   * nothing here keeps them in step with each other.
   */
  public void setBufSize(long value) {
    javadtiJNI.set_PVSETTINGUNIT_bufSize(swigCPtr, value);
  }

  public long getBufSize() {
    return javadtiJNI.get_PVSETTINGUNIT_bufSize(swigCPtr);
  }

  /**
   * The string passes to javadtiJNI unchanged, with no null or length check.
   */
  public void setValue(String value) {
    javadtiJNI.set_PVSETTINGUNIT_value(swigCPtr, value);
  }

  public String getValue() {
    return javadtiJNI.get_PVSETTINGUNIT_value(swigCPtr);
  }

  public void setFactor(long value) {
    javadtiJNI.set_PVSETTINGUNIT_factor(swigCPtr, value);
  }

  public long getFactor() {
    return javadtiJNI.get_PVSETTINGUNIT_factor(swigCPtr);
  }

  public void setFbufSize(long value) {
    javadtiJNI.set_PVSETTINGUNIT_fbufSize(swigCPtr, value);
  }

  public long getFbufSize() {
    return javadtiJNI.get_PVSETTINGUNIT_fbufSize(swigCPtr);
  }

  public void setFvalue(String value) {
    javadtiJNI.set_PVSETTINGUNIT_fvalue(swigCPtr, value);
  }

  public String getFvalue() {
    return javadtiJNI.get_PVSETTINGUNIT_fvalue(swigCPtr);
  }

  /**
   * Allocates through new_PVSETTINGUNIT and owns the new struct.
   */
  public PVSETTINGUNIT() {
    this(javadtiJNI.new_PVSETTINGUNIT(), true);
  }

}
