/*
 * Wraps a native record of per-protocol statistics: an id, a total of processed requests, and
 * current and peak remote session counts, all read and written as Java long through javadtiJNI on
 * the stored pointer. Instances made with the public constructor own their native memory, while
 * the protected constructor can wrap memory owned elsewhere.
 */
package com.altevio.psql.utilities.javadti;

public class PVCOMMPROTOCOLSTAT {
  private long swigCPtr;
  protected boolean swigCMemOwn;
	  
  protected PVCOMMPROTOCOLSTAT(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
	  
  protected void finalize() {
    delete();
  }
  
  /**
   * Ownership is dropped before the native free, so a repeated delete, including the one from
   * finalize, skips it; the pointer is zeroed whether or not this object owned it.
   */
  public void delete() {
    if(swigCPtr != 0)
      if(swigCMemOwn) {
        swigCMemOwn = false;
        javadtiJNI.delete_PVCOMMPROTOCOLSTAT(swigCPtr);
      }
    swigCPtr = 0;
  }
  
  protected static long getCPtr(PVCOMMPROTOCOLSTAT obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public void setProtocolId(long protocolId) {
    javadtiJNI.set_PVCOMMPROTOCOLSTAT_protocolId(swigCPtr, protocolId);
  }
  
  public long getProtocolId() {
    return javadtiJNI.get_PVCOMMPROTOCOLSTAT_protocolId(swigCPtr);
  }
  
  public void setTotalRequestsProcessed(long totalRequestsProcessed) {
    javadtiJNI.set_PVCOMMPROTOCOLSTAT_totalRequestsProcessed(swigCPtr, totalRequestsProcessed);
  }
  
  public long getTotalRequestsProcessed() {
    return javadtiJNI.get_PVCOMMPROTOCOLSTAT_totalRequestsProcessed(swigCPtr);
  }
  
  public void setCurrentRemoteSessions(long currentRemoteSessions) {
    javadtiJNI.set_PVCOMMPROTOCOLSTAT_currentRemoteSessions(swigCPtr, currentRemoteSessions);
  }
  
  public long getCurrentRemoteSessions() {
    return javadtiJNI.get_PVCOMMPROTOCOLSTAT_currentRemoteSessions(swigCPtr);
  }
  
  public void setPeakRemoteSessions(long peakRemoteSessions)
  {
    javadtiJNI.set_PVCOMMPROTOCOLSTAT_peakRemoteSessions(swigCPtr, peakRemoteSessions);
  }
  
  public long getPeakRemoteSessions() {
    return javadtiJNI.get_PVCOMMPROTOCOLSTAT_peakRemoteSessions(swigCPtr);
  }
  
  public PVCOMMPROTOCOLSTAT() {
    this(javadtiJNI.new_PVCOMMPROTOCOLSTAT(), true);
  }

}
