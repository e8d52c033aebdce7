/*
 * Java handle to a native record holding a true string and a false string with their sizes,
 * reached only through javadtiJNI calls keyed by the stored native pointer. The public constructor
 * allocates the record natively and takes ownership; delete frees it at most once and zeroes the
 * pointer, and finalize calls delete as a fallback.
 */
package com.altevio.psql.utilities.javadti;

public class PVBOOLSTR {
  private long swigCPtr;
  protected boolean swigCMemOwn;
    
  protected PVBOOLSTR(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
	  
  protected void finalize() {
    delete();
  }
  
  /**
   * The native free runs only for a nonzero pointer this object owns; the ownership flag is
   * cleared first, so a second call or the later finalize skips the free.
   */
  public void delete() {
    if(swigCPtr != 0)
      if(swigCMemOwn) {
        swigCMemOwn = false;
        javadtiJNI.delete_PVBOOLSTR(swigCPtr);
      }
    swigCPtr = 0;
  }
  
  protected static long getCPtr(PVBOOLSTR obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public void setTrueStrSize(int trueStrSize) {
    javadtiJNI.set_PVBOOLSTR_trueStrSize(swigCPtr, trueStrSize);
  }
  
  public int getTrueStrSize() {
    return javadtiJNI.get_PVBOOLSTR_trueStrSize(swigCPtr);
  }
  
  public void setTrueStr(String trueStr) {
    javadtiJNI.set_PVBOOLSTR_trueStr(swigCPtr, trueStr);
  }
  
  public String getTrueStr() {
    return javadtiJNI.get_PVBOOLSTR_trueStr(swigCPtr);
  }
  
  public void setFalseStrSize(int falseStrSize) {
    javadtiJNI.set_PVBOOLSTR_falseStrSize(swigCPtr, falseStrSize);
  }
  
  public int getFalseStrSize() {
    return javadtiJNI.get_PVBOOLSTR_falseStrSize(swigCPtr);
  }
  
  public void setFalseStr(String falseStr) {
    javadtiJNI.set_PVBOOLSTR_falseStr(swigCPtr, falseStr);
  }
  
  public String getFalseStr() {
    return javadtiJNI.get_PVBOOLSTR_falseStr(swigCPtr);
  }
  
  public PVBOOLSTR() {
    this(javadtiJNI.new_PVBOOLSTR(), true);
  }
  
}
