/*
 * Wraps a native index-map record held behind a pointer handle, with each getter and setter
 * passing that handle to javadtiJNI to read or write one field. The public constructor allocates a
 * record and owns it, and delete frees it only when owned, with finalize calling delete as a
 * fallback.
 */
package com.altevio.psql.utilities.javadti;

public class INDEXMAP {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected INDEXMAP(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected void finalize() {
    delete();
  }

  public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      // Ownership is cleared before freeing so a later delete, such as the one from finalize,
      // cannot free the same record twice.
      swigCMemOwn = false;
      javadtiJNI.delete_INDEXMAP(swigCPtr);
    }
    // The handle is zeroed even when the record was not owned, so this wrapper stops referring to
    // it.
    swigCPtr = 0;
  }

  protected static long getCPtr(INDEXMAP obj) {
    // A null wrapper yields a zero handle.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setIndex(int value) {
    javadtiJNI.set_INDEXMAP_index(swigCPtr, value);
  }

  public int getIndex() {
    return javadtiJNI.get_INDEXMAP_index(swigCPtr);
  }

  public void setSegment(int value) {
    javadtiJNI.set_INDEXMAP_segment(swigCPtr, value);
  }

  public int getSegment() {
    return javadtiJNI.get_INDEXMAP_segment(swigCPtr);
  }

  public void setColumnName(String value) {
    javadtiJNI.set_INDEXMAP_columnName(swigCPtr, value);
  }

  public String getColumnName() {
    return javadtiJNI.get_INDEXMAP_columnName(swigCPtr);
  }

  public void setIndexName(String value) {
    javadtiJNI.set_INDEXMAP_indexName(swigCPtr, value);
  }

  public String getIndexName() {
    return javadtiJNI.get_INDEXMAP_indexName(swigCPtr);
  }

  public void setFlags(int value) {
    javadtiJNI.set_INDEXMAP_flags(swigCPtr, value);
  }

  public int getFlags() {
    return javadtiJNI.get_INDEXMAP_flags(swigCPtr);
  }

  public INDEXMAP() {
    this(javadtiJNI.new_INDEXMAP(), true);
  }

}
