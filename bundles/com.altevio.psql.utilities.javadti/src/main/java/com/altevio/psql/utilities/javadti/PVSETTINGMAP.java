/*
 * Plain Java holder for a component ID and an option ID, with no native handle, where both IDs
 * default to 0.
 */
package com.altevio.psql.utilities.javadti;

public class PVSETTINGMAP {
  private int pComponentID;
  private int pOptionID;

  public int getPComponentID() {
    return pComponentID;
  }

  public int getPOptionID() {
    return pOptionID;
  }

  public void setPComponentID(int val) {
    pComponentID = val;
  }

  public void setPOptionID(int val) {
    pOptionID = val;
  }
}
