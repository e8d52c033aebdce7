/*
 * Wraps a native client-identifier record (a string id plus two int fields) and forwards every
 * getter and setter to javadtiJNI with the stored pointer.
 */
package com.altevio.psql.utilities.javadti;

public class PVCLIENTID {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  /**
   * With cMemoryOwn false, the wrapper only views memory owned elsewhere, and delete will not free
   * it.
   */
  protected PVCLIENTID(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected void finalize() {
    delete();
  }
	
  public void delete() {
    if(swigCPtr != 0)
      if(swigCMemOwn) {
        swigCMemOwn = false;
        javadtiJNI.delete_PVCLIENTID(swigCPtr); 
      }
    swigCPtr = 0;
  }
	
  protected static long getCPtr(PVCLIENTID obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
	
  public void setClientID(String clientID) {
    javadtiJNI.set_PVCLIENTID_clientID(swigCPtr, clientID);
  }
	
  public String getClientID() {
    return javadtiJNI.get_PVCLIENTID_clientID(swigCPtr);
  }
	
  public void setServiceAgentID(int serviceAgentID) {
    javadtiJNI.set_PVCLIENTID_serviceAgentID(swigCPtr, serviceAgentID);
  }
	
  public int getServiceAgentID() {
    return javadtiJNI.get_PVCLIENTID_serviceAgentID(swigCPtr);
  }
	
  public void setTaskNumber(int taskNumber) {
    javadtiJNI.set_PVCLIENTID_taskNumber(swigCPtr, taskNumber);
  }
	
  public int getTaskNumber() {
    return javadtiJNI.get_PVCLIENTID_taskNumber(swigCPtr);
  }
	
  /**
   * Allocates a fresh native record and claims it, so delete or finalize frees it.
   */
  public PVCLIENTID() {
    this(javadtiJNI.new_PVCLIENTID(), true);
  }
	
}
