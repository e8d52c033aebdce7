/*
 * Wraps a native setting-description struct, reached by a long handle, with int type, rank and
 * client/server fields and a string name. Each accessor forwards to javadtiJNI using the handle.
 * delete makes at most one native delete call and then zeroes the handle.
 */
package com.altevio.psql.utilities.javadti;

public class PVSETTINGINFO {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PVSETTINGINFO(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected void finalize() {
    delete();
  }

  public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      // The flag is reset first, so a later delete or finalize skips the native call.
      swigCMemOwn = false;
      javadtiJNI.delete_PVSETTINGINFO(swigCPtr);
    }
    // Zeroed even when not owned, so getCPtr returns 0 afterwards.
    swigCPtr = 0;
  }

  protected static long getCPtr(PVSETTINGINFO obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setSType(int value) {
    javadtiJNI.set_PVSETTINGINFO_sType(swigCPtr, value);
  }

  public int getSType() {
    return javadtiJNI.get_PVSETTINGINFO_sType(swigCPtr);
  }

  public void setSName(String value) {
    javadtiJNI.set_PVSETTINGINFO_sName(swigCPtr, value);
  }

  public String getSName() {
    return javadtiJNI.get_PVSETTINGINFO_sName(swigCPtr);
  }

  public void setSRank(int value) {
    javadtiJNI.set_PVSETTINGINFO_sRank(swigCPtr, value);
  }

  public int getSRank() {
    return javadtiJNI.get_PVSETTINGINFO_sRank(swigCPtr);
  }

  public void setSClientServer(int value) {
    javadtiJNI.set_PVSETTINGINFO_sClientServer(swigCPtr, value);
  }

  public int getSClientServer() {
    return javadtiJNI.get_PVSETTINGINFO_sClientServer(swigCPtr);
  }

  /**
   * Allocates through new_PVSETTINGINFO and takes ownership of the result.
   */
  public PVSETTINGINFO() {
    this(javadtiJNI.new_PVSETTINGINFO(), true);
  }

}
