/*
 * Holds a date and time as int fields, from year down to millisecond, inside a native record, and
 * reads and writes each field through javadtiJNI using the stored address. The no-argument
 * constructor owns its record. PVFILEINFO.getOpenTimeStamp uses the protected constructor to wrap
 * a record without ownership.
 */
package com.altevio.psql.utilities.javadti;

public class PVDATETIME {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PVDATETIME(long cPtr, boolean cMemoryOwn) {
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
      javadtiJNI.delete_PVDATETIME(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(PVDATETIME obj) {
    // Returns zero for null, so PVFILEINFO.setOpenTimeStamp(null) passes a zero address.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setYear(int value) {
    // No range is checked here, so a month of 13 or a negative year goes to javadtiJNI unchanged.
    javadtiJNI.set_PVDATETIME_year(swigCPtr, value);
  }

  public int getYear() {
    return javadtiJNI.get_PVDATETIME_year(swigCPtr);
  }

  public void setMonth(int value) {
    javadtiJNI.set_PVDATETIME_month(swigCPtr, value);
  }

  public int getMonth() {
    return javadtiJNI.get_PVDATETIME_month(swigCPtr);
  }

  public void setDay(int value) {
    javadtiJNI.set_PVDATETIME_day(swigCPtr, value);
  }

  public int getDay() {
    return javadtiJNI.get_PVDATETIME_day(swigCPtr);
  }

  public void setHour(int value) {
    javadtiJNI.set_PVDATETIME_hour(swigCPtr, value);
  }

  public int getHour() {
    return javadtiJNI.get_PVDATETIME_hour(swigCPtr);
  }

  public void setMinute(int value) {
    javadtiJNI.set_PVDATETIME_minute(swigCPtr, value);
  }

  public int getMinute() {
    return javadtiJNI.get_PVDATETIME_minute(swigCPtr);
  }

  public void setSecond(int value) {
    javadtiJNI.set_PVDATETIME_second(swigCPtr, value);
  }

  public int getSecond() {
    return javadtiJNI.get_PVDATETIME_second(swigCPtr);
  }

  public void setMillisecond(int value) {
    javadtiJNI.set_PVDATETIME_millisecond(swigCPtr, value);
  }

  public int getMillisecond() {
    return javadtiJNI.get_PVDATETIME_millisecond(swigCPtr);
  }

  public PVDATETIME() {
    this(javadtiJNI.new_PVDATETIME(), true);
  }
}
