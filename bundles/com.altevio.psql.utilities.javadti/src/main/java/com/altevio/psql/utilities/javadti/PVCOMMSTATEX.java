/*
 * Wraps a native PVCOMMSTATEX record at the address in swigCPtr. Each counter accessor passes that
 * address to a matching javadtiJNI call, so no value is cached in Java. The no-argument
 * constructor allocates a record and owns it, while the protected one takes the caller's ownership
 * flag. delete, run directly or from finalize, passes an owned record to delete_PVCOMMSTATEX at
 * most once and then zeroes the address. Protocol statistics come back as PVCOMMPROTOCOLSTAT
 * wrappers built from addresses that javadtiJNI returns.
 */
package com.altevio.psql.utilities.javadti;

public class PVCOMMSTATEX {
  private long swigCPtr;
  /**
   * Cleared before the delete call, so a later delete skips the release instead of repeating it,
   * for example when finalize runs after an explicit delete.
   */
  protected boolean swigCMemOwn;

  protected PVCOMMSTATEX(long cPtr, boolean cMemoryOwn) {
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
      javadtiJNI.delete_PVCOMMSTATEX(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(PVCOMMSTATEX obj) {
    // A null wrapper maps to address zero, which setProtocolStat then passes on when its value is
    // null.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setTotalEngineRequestsProcessed(long value) {
    javadtiJNI.set_PVCOMMSTATEX_totalEngineRequestsProcessed(swigCPtr, value);
  }

  public long getTotalEngineRequestsProcessed() {
    return javadtiJNI.get_PVCOMMSTATEX_totalEngineRequestsProcessed(swigCPtr);
  }

  public void setCurrentQueuedRequests(long value) {
    javadtiJNI.set_PVCOMMSTATEX_currentQueuedRequests(swigCPtr, value);
  }

  public long getCurrentQueuedRequests() {
    return javadtiJNI.get_PVCOMMSTATEX_currentQueuedRequests(swigCPtr);
  }

  public void setPeakQueuedRequests(long value) {
    javadtiJNI.set_PVCOMMSTATEX_peakQueuedRequests(swigCPtr, value);
  }

  public long getPeakQueuedRequests() {
    return javadtiJNI.get_PVCOMMSTATEX_peakQueuedRequests(swigCPtr);
  }

  public void setMaxQueuedRequests(long value) {
    javadtiJNI.set_PVCOMMSTATEX_maxQueuedRequests(swigCPtr, value);
  }

  public long getMaxQueuedRequests() {
    return javadtiJNI.get_PVCOMMSTATEX_maxQueuedRequests(swigCPtr);
  }

  public void setCurrentRemoteSessions(long value) {
    javadtiJNI.set_PVCOMMSTATEX_currentRemoteSessions(swigCPtr, value);
  }

  public long getCurrentRemoteSessions() {
    return javadtiJNI.get_PVCOMMSTATEX_currentRemoteSessions(swigCPtr);
  }

  public void setPeakRemoteSessions(long value) {
    javadtiJNI.set_PVCOMMSTATEX_peakRemoteSessions(swigCPtr, value);
  }

  public long getPeakRemoteSessions() {
    return javadtiJNI.get_PVCOMMSTATEX_peakRemoteSessions(swigCPtr);
  }

  public void setMaxRemoteSessions(long value) {
    javadtiJNI.set_PVCOMMSTATEX_maxRemoteSessions(swigCPtr, value);
  }

  public long getMaxRemoteSessions() {
    return javadtiJNI.get_PVCOMMSTATEX_maxRemoteSessions(swigCPtr);
  }

  public void setCurrentActiveThreads(long value) {
    javadtiJNI.set_PVCOMMSTATEX_currentActiveThreads(swigCPtr, value);
  }

  public long getCurrentActiveThreads() {
    return javadtiJNI.get_PVCOMMSTATEX_currentActiveThreads(swigCPtr);
  }

  public void setPeakActiveThreads(long value) {
    javadtiJNI.set_PVCOMMSTATEX_peakActiveThreads(swigCPtr, value);
  }

  public long getPeakActiveThreads() {
    return javadtiJNI.get_PVCOMMSTATEX_peakActiveThreads(swigCPtr);
  }

  public void setMaxActiveThreads(long value) {
    javadtiJNI.set_PVCOMMSTATEX_maxActiveThreads(swigCPtr, value);
  }

  public long getMaxActiveThreads() {
    return javadtiJNI.get_PVCOMMSTATEX_maxActiveThreads(swigCPtr);
  }

  public void setNumProtocols(long value) {
    javadtiJNI.set_PVCOMMSTATEX_numProtocols(swigCPtr, value);
  }

  public long getNumProtocols() {
    return javadtiJNI.get_PVCOMMSTATEX_numProtocols(swigCPtr);
  }

  public void setTotalTimeouts(long value) {
    javadtiJNI.set_PVCOMMSTATEX_totalTimeouts(swigCPtr, value);
  }

  public long getTotalTimeouts() {
    return javadtiJNI.get_PVCOMMSTATEX_totalTimeouts(swigCPtr);
  }

  public void setTotalRecoveries(long value) {
    javadtiJNI.set_PVCOMMSTATEX_totalRecoveries(swigCPtr, value);
  }

  public long getTotalRecoveries() {
    return javadtiJNI.get_PVCOMMSTATEX_totalRecoveries(swigCPtr);
  }

  public void setProtocolStat(PVCOMMPROTOCOLSTAT value) {
    javadtiJNI.set_PVCOMMSTATEX_protocolStat(swigCPtr, PVCOMMPROTOCOLSTAT.getCPtr(value));
  }

  public PVCOMMPROTOCOLSTAT getProtocolStat() {
    long cPtr = javadtiJNI.get_PVCOMMSTATEX_protocolStat(swigCPtr);
    // Built with ownership flag false, unlike getNprotocolStat, which passes true. A zero address
    // gives null rather than a wrapper.
    return (cPtr == 0) ? null : new PVCOMMPROTOCOLSTAT(cPtr, false);
  }
  public PVCOMMPROTOCOLSTAT getNprotocolStat(int index) {
    // Built with ownership flag true. There is no zero check, so a zero address still yields a
    // wrapper instead of null. The index is forwarded without a range check.
    return new PVCOMMPROTOCOLSTAT(javadtiJNI.PVCOMMSTATEX_getNprotocolStat(swigCPtr, index), true);
  }
  
  public PVCOMMSTATEX() {
    // Takes ownership of the newly allocated record, so delete or finalize on this instance hands
    // it to delete_PVCOMMSTATEX.
    this(javadtiJNI.new_PVCOMMSTATEX(), true);
  }
}
