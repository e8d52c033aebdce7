/*
 * Wraps a native engine-usage record held at the address swigCPtr. The public constructor
 * allocates that record through javadtiJNI and owns it, and each getter reads one field through
 * the pointer. delete, called directly or from finalize, releases the native memory only when this
 * object owns it, then zeroes the pointer, so repeated calls release nothing more.
 */
package com.altevio.psql.utilities.javadti;

/**
 * Resource usage of the engine: current, peak and maximum counts, with the session and data capacity.
 */
public class PVMKDEUSAGEEX2 {
  /**
   * Address of the native record; it becomes 0 after delete.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native record; a wrapper built with false leaves that memory
   * alone.
   */
  protected boolean swigCMemOwn;

  protected PVMKDEUSAGEEX2(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * The owner flag is cleared before the native delete and the pointer is zeroed after it, so a
   * second call, such as finalize after an explicit delete, does nothing.
   */
  public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      javadtiJNI.delete_PVMKDEUSAGEEX2(swigCPtr);
    }
    swigCPtr = 0;
  }

  /**
   * Returns 0 for a null wrapper instead of throwing.
   */
  protected static long getCPtr(PVMKDEUSAGEEX2 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Current and peak values come back as long, while most limits, such as maxLicenses, come back
   * as int; maxSessionCount and maxLicDataMB are the long limits.
   */
  public long getCurrentLicensesInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_currentLicensesInUse(swigCPtr);
  }

  public long getPeakLicensesInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_peakLicensesInUse(swigCPtr);
  }

  public int getMaxLicenses() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_maxLicenses(swigCPtr);
  }

  public long getCurFilesInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_curFilesInUse(swigCPtr);
  }

  public long getPeakFilesInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_peakFilesInUse(swigCPtr);
  }

  public int getMaxFiles() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_maxFiles(swigCPtr);
  }

  public long getCurHandlesInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_curHandlesInUse(swigCPtr);
  }

  public long getPeakHandlesInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_peakHandlesInUse(swigCPtr);
  }

  public int getMaxHandles() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_maxHandles(swigCPtr);
  }

  public long getCurTransInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_curTransInUse(swigCPtr);
  }

  public long getPeakTransInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_peakTransInUse(swigCPtr);
  }

  public long getCurClients() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_curClients(swigCPtr);
  }

  public long getPeakClients() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_peakClients(swigCPtr);
  }

  public int getMaxClients() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_maxClients(swigCPtr);
  }

  public long getCurThreads() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_curThreads(swigCPtr);
  }

  public long getPeakThreads() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_peakThreads(swigCPtr);
  }

  public int getMaxThreads() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_maxThreads(swigCPtr);
  }

  public long getCurLocksInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_curLocksInUse(swigCPtr);
  }

  public long getPeakLocksInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_peakLocksInUse(swigCPtr);
  }

  public long getCurSessionCountInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_curSessionCountInUse(swigCPtr);
  }

  public long getPeakSessionCountInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_peakSessionCountInUse(swigCPtr);
  }

  public long getMaxSessionCount() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_maxSessionCount(swigCPtr);
  }

  public long getCurLicDataInUseMB() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_curLicDataInUseMB(swigCPtr);
  }

  public long getPeakLicDataInUseMB() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_peakLicDataInUseMB(swigCPtr);
  }

  public long getMaxLicDataMB() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_maxLicDataMB(swigCPtr);
  }

  /**
   * Seconds since the engine started.
   */
  public long getEngineUpTime() {
    return javadtiJNI.get_PVMKDEUSAGEEX2_engineUpTime(swigCPtr);
  }

  /**
   * Allocates a fresh native record and takes ownership of it, so delete or finalize frees it.
   */
  public PVMKDEUSAGEEX2() {
    this(javadtiJNI.new_PVMKDEUSAGEEX2(), true);
  }
}
