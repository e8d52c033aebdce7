package com.altevio.psql.utilities.javadti;

/**
 * Information on one handle of an open file, as JPvGetFileHandleInfoEx fills it.
 */
public class PVFILEHDLINFOEX {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PVFILEHDLINFOEX(long cPtr, boolean cMemoryOwn) {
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
      javadtiJNI.delete_PVFILEHDLINFOEX(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(PVFILEHDLINFOEX obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public String getUserName() {
    return javadtiJNI.get_PVFILEHDLINFOEX_userName(swigCPtr);
  }

  /**
   * 0 normal down to -4 exclusive.
   */
  public short getOpenMode() {
    return javadtiJNI.get_PVFILEHDLINFOEX_openMode(swigCPtr);
  }

  /**
   * 'N', 'S' or 'M'.
   */
  public short getLocksFlag() {
    return javadtiJNI.get_PVFILEHDLINFOEX_locksFlag(swigCPtr);
  }

  /**
   * 0 none, 1 waiting for a record, 2 for the file.
   */
  public short getWaitFlag() {
    return javadtiJNI.get_PVFILEHDLINFOEX_waitFlag(swigCPtr);
  }

  /**
   * 0 none, 19 exclusive, 1019 concurrent.
   */
  public int getTransState() {
    return javadtiJNI.get_PVFILEHDLINFOEX_transState(swigCPtr);
  }

  /**
   * The client that holds the handle: its connection number, task number, site (0 remote,
   * 1 local) and network address.
   */
  public long getConnectionNumber() {
    return javadtiJNI.get_PVFILEHDLINFOEX_connectionNumber(swigCPtr);
  }

  public int getTaskNumber() {
    return javadtiJNI.get_PVFILEHDLINFOEX_taskNumber(swigCPtr);
  }

  public int getClientSite() {
    return javadtiJNI.get_PVFILEHDLINFOEX_clientSite(swigCPtr);
  }

  public String getNetAddress() {
    return javadtiJNI.get_PVFILEHDLINFOEX_netAddress(swigCPtr);
  }

  public PVFILEHDLINFOEX() {
    this(javadtiJNI.new_PVFILEHDLINFOEX(), true);
  }
}
