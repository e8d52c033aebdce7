/*
 * Wraps a native column-map structure held by its address in a long, and reads or writes each
 * field through a matching javadtiJNI getter or setter on that address. The public constructor
 * allocates a new native structure that this object owns. The protected constructor wraps an
 * existing address, owning it only when cMemoryOwn is true. delete() frees the native memory only
 * if owned, and finalize() calls it.
 */
package com.altevio.psql.utilities.javadti;

/**
 * The COLUMNMAP class is a Java wrapper for a native DTI column map structure.
 */

public class COLUMNMAP {
  /**
   * Native address; delete() sets it to 0, but the accessors still pass it on unchanged.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected COLUMNMAP(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected void finalize() {
    delete();
  }

  public void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      // Clearing ownership first, with zeroing the address below, keeps a later delete() or
      // finalize() from freeing the structure twice.
      swigCMemOwn = false;
      javadtiJNI.delete_COLUMNMAP(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(COLUMNMAP obj) {
    // Maps a null wrapper to address 0 for native calls.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setIndex(int value) {
    javadtiJNI.set_COLUMNMAP_index(swigCPtr, value);
  }

  public int getIndex() {
    return javadtiJNI.get_COLUMNMAP_index(swigCPtr);
  }

  public void setName(String value) {
    javadtiJNI.set_COLUMNMAP_name(swigCPtr, value);
  }

  public String getName() {
    return javadtiJNI.get_COLUMNMAP_name(swigCPtr);
  }

  public void setDataType(int value) {
    javadtiJNI.set_COLUMNMAP_dataType(swigCPtr, value);
  }

  public int getDataType() {
    return javadtiJNI.get_COLUMNMAP_dataType(swigCPtr);
  }

  public void setSize(int value) {
    javadtiJNI.set_COLUMNMAP_size(swigCPtr, value);
  }

  public int getSize() {
    return javadtiJNI.get_COLUMNMAP_size(swigCPtr);
  }

  public void setDecimal(int value) {
    javadtiJNI.set_COLUMNMAP_decimal(swigCPtr, value);
  }

  public int getDecimal() {
    return javadtiJNI.get_COLUMNMAP_decimal(swigCPtr);
  }

  public void setFlags(int value) {
    javadtiJNI.set_COLUMNMAP_flags(swigCPtr, value);
  }

  public int getFlags() {
    return javadtiJNI.get_COLUMNMAP_flags(swigCPtr);
  }

  public void setIsrName(String value) {
    javadtiJNI.set_COLUMNMAP_isrName(swigCPtr, value);
  }

  public String getIsrName() {
    return javadtiJNI.get_COLUMNMAP_isrName(swigCPtr);
  }

  public COLUMNMAP() {
    // Allocates a fresh native structure and marks it owned, so delete() frees it.
    this(javadtiJNI.new_COLUMNMAP(), true);
  }

}
