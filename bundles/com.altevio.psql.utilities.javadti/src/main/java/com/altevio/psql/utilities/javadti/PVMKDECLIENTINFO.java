/*
 * Wraps a native client-information struct that is reached only through a long handle and holds
 * counts, identifiers, transaction fields and two strings. Each getter and setter passes the
 * handle and value to the matching static method of javadtiJNI, so no field value is held on the
 * Java side. The handle stays in use from construction until delete, and delete should be the last
 * call on the object.
 */
package com.altevio.psql.utilities.javadti;

public class PVMKDECLIENTINFO {
  /**
   * Native handle, where 0 means there is none or it was already deleted; every accessor passes it
   * to javadtiJNI without checking it.
   */
  private long swigCPtr;
  /**
   * When this is true, delete makes the native delete call; when it is false, the struct belongs
   * elsewhere and delete only drops the handle.
   */
  protected boolean swigCMemOwn;

  /**
   * Wraps an existing handle without allocating one, and with cMemoryOwn false, delete never calls
   * delete_PVMKDECLIENTINFO for that handle.
   */
  protected PVMKDECLIENTINFO(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets the garbage collector send an owned object that was never deleted through the same single
   * delete path.
   */
  protected void finalize() {
    delete();
  }

  public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      // The flag is cleared before the native call, so a second delete finds it false and skips
      // the call; with handle 42 and ownership true, the first delete calls once and the second
      // only zeroes the handle again.
      swigCMemOwn = false;
      javadtiJNI.delete_PVMKDECLIENTINFO(swigCPtr);
    }
    // The handle is zeroed even when it is not owned, so getCPtr returns 0 afterwards.
    swigCPtr = 0;
  }

  /**
   * Gives package code the raw handle to pass into other native calls, and a null wrapper maps to
   * 0.
   */
  protected static long getCPtr(PVMKDECLIENTINFO obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setClientSite(int value) {
    javadtiJNI.set_PVMKDECLIENTINFO_clientSite(swigCPtr, value);
  }

  public int getClientSite() {
    return javadtiJNI.get_PVMKDECLIENTINFO_clientSite(swigCPtr);
  }

  public void setClientPlatform(int value) {
    javadtiJNI.set_PVMKDECLIENTINFO_clientPlatform(swigCPtr, value);
  }

  public int getClientPlatform() {
    return javadtiJNI.get_PVMKDECLIENTINFO_clientPlatform(swigCPtr);
  }

  /**
   * The string goes to javadtiJNI unchanged, with no null or length check here.
   */
  public void setNetAddress(String value) {
    javadtiJNI.set_PVMKDECLIENTINFO_netAddress(swigCPtr, value);
  }

  public String getNetAddress() {
    return javadtiJNI.get_PVMKDECLIENTINFO_netAddress(swigCPtr);
  }

  public void setNumCursors(int value) {
    javadtiJNI.set_PVMKDECLIENTINFO_numCursors(swigCPtr, value);
  }

  public int getNumCursors() {
    return javadtiJNI.get_PVMKDECLIENTINFO_numCursors(swigCPtr);
  }

  /**
   * The record and access counters use long, while the site, platform, cursor and transaction
   * fields use int; each Java type must match its javadtiJNI signature.
   */
  public void setRecordsDeleted(long value) {
    javadtiJNI.set_PVMKDECLIENTINFO_recordsDeleted(swigCPtr, value);
  }

  public long getRecordsDeleted() {
    return javadtiJNI.get_PVMKDECLIENTINFO_recordsDeleted(swigCPtr);
  }

  public void setRecordsUpdated(long value) {
    javadtiJNI.set_PVMKDECLIENTINFO_recordsUpdated(swigCPtr, value);
  }

  public long getRecordsUpdated() {
    return javadtiJNI.get_PVMKDECLIENTINFO_recordsUpdated(swigCPtr);
  }

  public void setRecordsInserted(long value) {
    javadtiJNI.set_PVMKDECLIENTINFO_recordsInserted(swigCPtr, value);
  }

  public long getRecordsInserted() {
    return javadtiJNI.get_PVMKDECLIENTINFO_recordsInserted(swigCPtr);
  }

  public void setRecordsRead(long value) {
    javadtiJNI.set_PVMKDECLIENTINFO_recordsRead(swigCPtr, value);
  }

  public long getRecordsRead() {
    return javadtiJNI.get_PVMKDECLIENTINFO_recordsRead(swigCPtr);
  }

  public void setDiskAccesses(long value) {
    javadtiJNI.set_PVMKDECLIENTINFO_diskAccesses(swigCPtr, value);
  }

  public long getDiskAccesses() {
    return javadtiJNI.get_PVMKDECLIENTINFO_diskAccesses(swigCPtr);
  }

  public void setCacheAccesses(long value) {
    javadtiJNI.set_PVMKDECLIENTINFO_cacheAccesses(swigCPtr, value);
  }

  public long getCacheAccesses() {
    return javadtiJNI.get_PVMKDECLIENTINFO_cacheAccesses(swigCPtr);
  }

  public void setCurrentLocks(long value) {
    javadtiJNI.set_PVMKDECLIENTINFO_currentLocks(swigCPtr, value);
  }

  public long getCurrentLocks() {
    return javadtiJNI.get_PVMKDECLIENTINFO_currentLocks(swigCPtr);
  }

  public void setTransState(int value) {
    javadtiJNI.set_PVMKDECLIENTINFO_transState(swigCPtr, value);
  }

  public int getTransState() {
    return javadtiJNI.get_PVMKDECLIENTINFO_transState(swigCPtr);
  }

  public void setTransLevel(int value) {
    javadtiJNI.set_PVMKDECLIENTINFO_transLevel(swigCPtr, value);
  }

  public int getTransLevel() {
    return javadtiJNI.get_PVMKDECLIENTINFO_transLevel(swigCPtr);
  }

  public void setBtrvID(long value) {
    javadtiJNI.set_PVMKDECLIENTINFO_btrvID(swigCPtr, value);
  }

  public long getBtrvID() {
    return javadtiJNI.get_PVMKDECLIENTINFO_btrvID(swigCPtr);
  }

  public void setConnectionNumber(long value) {
    javadtiJNI.set_PVMKDECLIENTINFO_connectionNumber(swigCPtr, value);
  }

  public long getConnectionNumber() {
    return javadtiJNI.get_PVMKDECLIENTINFO_connectionNumber(swigCPtr);
  }

  public void setUserName(String value) {
    javadtiJNI.set_PVMKDECLIENTINFO_userName(swigCPtr, value);
  }

  public String getUserName() {
    return javadtiJNI.get_PVMKDECLIENTINFO_userName(swigCPtr);
  }

  /**
   * Allocates a new native struct through new_PVMKDECLIENTINFO and takes ownership, so a later
   * delete or finalize calls delete_PVMKDECLIENTINFO once.
   */
  public PVMKDECLIENTINFO() {
    this(javadtiJNI.new_PVMKDECLIENTINFO(), true);
  }

}
