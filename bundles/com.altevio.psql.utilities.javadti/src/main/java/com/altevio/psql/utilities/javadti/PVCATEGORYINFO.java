/*
 * Wraps a native record with a name string and a settings count; each accessor forwards the stored
 * pointer to javadtiJNI, so after delete they pass a zero pointer.
 */
package com.altevio.psql.utilities.javadti;

public class PVCATEGORYINFO {
  private long swigCPtr;
  protected boolean swigCMemOwn;
    
  protected PVCATEGORYINFO(long cPtr, boolean cMemoryOwn)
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
        javadtiJNI.delete_PVCATEGORYINFO(swigCPtr);
      }
    swigCPtr = 0;
  }
  
  /**
   * Yields 0 for a null wrapper, which is how a missing object reaches the native calls.
   */
  protected static long getCPtr(PVCATEGORYINFO obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public void setCName(String cName) {
    javadtiJNI.set_PVCATEGORYINFO_cName(swigCPtr, cName);
  }
  
  public String getCName() {
    return javadtiJNI.get_PVCATEGORYINFO_cName(swigCPtr);
  }
  
  public void setNumOfSettings(long numOfSettings) {
    javadtiJNI.set_PVCATEGORYINFO_numOfSettings(swigCPtr, numOfSettings);
  }
  
  public long getNumOfSettings() {
    return javadtiJNI.get_PVCATEGORYINFO_numOfSettings(swigCPtr);
  }
  
  public PVCATEGORYINFO() {
    this(javadtiJNI.new_PVCATEGORYINFO(), true);
  }
  
}
