/*
 * Wraps a native connection-information struct, reached by a long handle, with five strings (host
 * name, DSN, application description, IP and user name), an int status, two time values, and
 * process and thread IDs. Every accessor forwards the handle to a javadtiJNI static method and
 * keeps no copy. The handle lives until delete, which makes the native delete call only when this
 * wrapper owns the struct.
 */
package com.altevio.psql.utilities.javadti;

public class PVSQLCONNINFO {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Wraps a handle made elsewhere, and with cMemoryOwn false, delete leaves the struct alone.
   */
  protected PVSQLCONNINFO(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected void finalize() {
    delete();
  }

  public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      // The flag is cleared before the native call, so repeat deletes make one native call at
      // most.
      swigCMemOwn = false;
      javadtiJNI.delete_PVSQLCONNINFO(swigCPtr);
    }
    // The handle is zeroed either way, so getCPtr returns 0 and later accessors pass 0 to
    // javadtiJNI.
    swigCPtr = 0;
  }

  protected static long getCPtr(PVSQLCONNINFO obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Strings pass through unchanged, with no null or length check here.
   */
  public void setSzHostName(String value) {
    javadtiJNI.set_PVSQLCONNINFO_szHostName(swigCPtr, value);
  }

  public String getSzHostName() {
    return javadtiJNI.get_PVSQLCONNINFO_szHostName(swigCPtr);
  }

  public void setSzDSN(String value) {
    javadtiJNI.set_PVSQLCONNINFO_szDSN(swigCPtr, value);
  }

  public String getSzDSN() {
    return javadtiJNI.get_PVSQLCONNINFO_szDSN(swigCPtr);
  }

  public void setSzAppDesc(String value) {
    javadtiJNI.set_PVSQLCONNINFO_szAppDesc(swigCPtr, value);
  }

  public String getSzAppDesc() {
    return javadtiJNI.get_PVSQLCONNINFO_szAppDesc(swigCPtr);
  }

  public void setSzIP(String value) {
    javadtiJNI.set_PVSQLCONNINFO_szIP(swigCPtr, value);
  }

  public String getSzIP() {
    return javadtiJNI.get_PVSQLCONNINFO_szIP(swigCPtr);
  }

  public void setSzUserName(String value) {
    javadtiJNI.set_PVSQLCONNINFO_szUserName(swigCPtr, value);
  }

  public String getSzUserName() {
    return javadtiJNI.get_PVSQLCONNINFO_szUserName(swigCPtr);
  }

  /**
   * The status is an int, while the time and ID fields below are long, and each must match its
   * javadtiJNI signature.
   */
  public void setUi16Status(int value) {
    javadtiJNI.set_PVSQLCONNINFO_ui16Status(swigCPtr, value);
  }

  public int getUi16Status() {
    return javadtiJNI.get_PVSQLCONNINFO_ui16Status(swigCPtr);
  }

  public void setUi32CurStatusTime(long value) {
    javadtiJNI.set_PVSQLCONNINFO_ui32CurStatusTime(swigCPtr, value);
  }

  public long getUi32CurStatusTime() {
    return javadtiJNI.get_PVSQLCONNINFO_ui32CurStatusTime(swigCPtr);
  }

  public void setUi32ConnectTime(long value) {
    javadtiJNI.set_PVSQLCONNINFO_ui32ConnectTime(swigCPtr, value);
  }

  public long getUi32ConnectTime() {
    return javadtiJNI.get_PVSQLCONNINFO_ui32ConnectTime(swigCPtr);
  }

  public void setUi32ProcessId(long value) {
    javadtiJNI.set_PVSQLCONNINFO_ui32ProcessId(swigCPtr, value);
  }

  public long getUi32ProcessId() {
    return javadtiJNI.get_PVSQLCONNINFO_ui32ProcessId(swigCPtr);
  }

  public void setUi32ThreadId(long value) {
    javadtiJNI.set_PVSQLCONNINFO_ui32ThreadId(swigCPtr, value);
  }

  public long getUi32ThreadId() {
    return javadtiJNI.get_PVSQLCONNINFO_ui32ThreadId(swigCPtr);
  }

  /**
   * Allocates through new_PVSQLCONNINFO and owns the result.
   */
  public PVSQLCONNINFO() {
    this(javadtiJNI.new_PVSQLCONNINFO(), true);
  }

}
