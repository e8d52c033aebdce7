/*
 * Wraps a native usage struct that is reached through a long handle and reports current, peak and
 * maximum figures for licenses, files, handles, transactions, clients and threads, plus current
 * and peak locks. Every accessor forwards the handle and value to the matching javadtiJNI static
 * method and keeps no copy. Ownership decides whether delete calls the native delete, and after
 * delete the handle is 0 and accessors still pass it on.
 */
package com.altevio.psql.utilities.javadti;

public class PVMKDEUSAGEEX {
  /**
   * Native handle, where 0 means there is none or it has been released; accessors do not test it.
   */
  private long swigCPtr;
  /**
   * Ownership flag that controls whether delete calls delete_PVMKDEUSAGEEX.
   */
  protected boolean swigCMemOwn;

  /**
   * Adopts a handle made elsewhere, and passing false leaves the native struct's lifetime to its
   * other holder.
   */
  protected PVMKDEUSAGEEX(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Routes collection of an owned object that was never deleted through delete, so the native
   * delete runs once at most.
   */
  protected void finalize() {
    delete();
  }

  public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      // Clearing the flag before the native call makes a repeated delete a no-op: an explicit
      // delete followed by finalize makes exactly one native call.
      swigCMemOwn = false;
      javadtiJNI.delete_PVMKDEUSAGEEX(swigCPtr);
    }
    // The handle is zeroed whether or not it was owned, so getCPtr reports 0 from then on.
    swigCPtr = 0;
  }

  /**
   * Returns the handle for package code that hands this struct to native calls, and returns 0 for
   * null.
   */
  protected static long getCPtr(PVMKDEUSAGEEX obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Current and peak fields are long, while each max field is int, so a maximum set here must fit
   * in int.
   */
  public void setCurrentLicensesInUse(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_currentLicensesInUse(swigCPtr, value);
  }

  public long getCurrentLicensesInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX_currentLicensesInUse(swigCPtr);
  }

  public void setPeakLicensesInUse(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_peakLicensesInUse(swigCPtr, value);
  }

  public long getPeakLicensesInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX_peakLicensesInUse(swigCPtr);
  }

  /**
   * Maximum counterparts take int, unlike the long current and peak values.
   */
  public void setMaxLicenses(int value) {
    javadtiJNI.set_PVMKDEUSAGEEX_maxLicenses(swigCPtr, value);
  }

  public int getMaxLicenses() {
    return javadtiJNI.get_PVMKDEUSAGEEX_maxLicenses(swigCPtr);
  }

  public void setCurFilesInUse(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_curFilesInUse(swigCPtr, value);
  }

  public long getCurFilesInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX_curFilesInUse(swigCPtr);
  }

  public void setPeakFilesInUse(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_peakFilesInUse(swigCPtr, value);
  }

  public long getPeakFilesInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX_peakFilesInUse(swigCPtr);
  }

  public void setMaxFiles(int value) {
    javadtiJNI.set_PVMKDEUSAGEEX_maxFiles(swigCPtr, value);
  }

  public int getMaxFiles() {
    return javadtiJNI.get_PVMKDEUSAGEEX_maxFiles(swigCPtr);
  }

  public void setCurHandlesInUse(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_curHandlesInUse(swigCPtr, value);
  }

  public long getCurHandlesInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX_curHandlesInUse(swigCPtr);
  }

  public void setPeakHandlesInUse(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_peakHandlesInUse(swigCPtr, value);
  }

  public long getPeakHandlesInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX_peakHandlesInUse(swigCPtr);
  }

  public void setMaxHandles(int value) {
    javadtiJNI.set_PVMKDEUSAGEEX_maxHandles(swigCPtr, value);
  }

  public int getMaxHandles() {
    return javadtiJNI.get_PVMKDEUSAGEEX_maxHandles(swigCPtr);
  }

  public void setCurTransInUse(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_curTransInUse(swigCPtr, value);
  }

  public long getCurTransInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX_curTransInUse(swigCPtr);
  }

  public void setPeakTransInUse(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_peakTransInUse(swigCPtr, value);
  }

  public long getPeakTransInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX_peakTransInUse(swigCPtr);
  }

  public void setMaxTrans(int value) {
    javadtiJNI.set_PVMKDEUSAGEEX_maxTrans(swigCPtr, value);
  }

  public int getMaxTrans() {
    return javadtiJNI.get_PVMKDEUSAGEEX_maxTrans(swigCPtr);
  }

  public void setCurClients(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_curClients(swigCPtr, value);
  }

  public long getCurClients() {
    return javadtiJNI.get_PVMKDEUSAGEEX_curClients(swigCPtr);
  }

  public void setPeakClients(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_peakClients(swigCPtr, value);
  }

  public long getPeakClients() {
    return javadtiJNI.get_PVMKDEUSAGEEX_peakClients(swigCPtr);
  }

  public void setMaxClients(int value) {
    javadtiJNI.set_PVMKDEUSAGEEX_maxClients(swigCPtr, value);
  }

  public int getMaxClients() {
    return javadtiJNI.get_PVMKDEUSAGEEX_maxClients(swigCPtr);
  }

  public void setCurThreads(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_curThreads(swigCPtr, value);
  }

  public long getCurThreads() {
    return javadtiJNI.get_PVMKDEUSAGEEX_curThreads(swigCPtr);
  }

  public void setPeakThreads(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_peakThreads(swigCPtr, value);
  }

  public long getPeakThreads() {
    return javadtiJNI.get_PVMKDEUSAGEEX_peakThreads(swigCPtr);
  }

  public void setMaxThreads(int value) {
    javadtiJNI.set_PVMKDEUSAGEEX_maxThreads(swigCPtr, value);
  }

  public int getMaxThreads() {
    return javadtiJNI.get_PVMKDEUSAGEEX_maxThreads(swigCPtr);
  }

  /**
   * Locks have only current and peak accessors and no max field.
   */
  public void setCurLocksInUse(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_curLocksInUse(swigCPtr, value);
  }

  public long getCurLocksInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX_curLocksInUse(swigCPtr);
  }

  public void setPeakLocksInUse(long value) {
    javadtiJNI.set_PVMKDEUSAGEEX_peakLocksInUse(swigCPtr, value);
  }

  public long getPeakLocksInUse() {
    return javadtiJNI.get_PVMKDEUSAGEEX_peakLocksInUse(swigCPtr);
  }

  /**
   * Creates a native struct with new_PVMKDEUSAGEEX and owns it, so delete or finalize calls
   * delete_PVMKDEUSAGEEX for it.
   */
  public PVMKDEUSAGEEX() {
    this(javadtiJNI.new_PVMKDEUSAGEEX(), true);
  }

}
