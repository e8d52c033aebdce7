package com.altevio.psql.utilities.javadti;

/**
 * Plain Java holder for the limits of a long setting, filled by SettingID.getValueLimit. A
 * negative maximum is symbolic: -1 limited by memory, -2 by disk, -129 by memory and disk.
 */
public class PVVALUELIMIT {
  private long minValue;
  private long maxValue;

  public long getMinValue() {
    return minValue;
  }

  public long getMaxValue() {
    return maxValue;
  }

  public void setMinValue(long val) {
    minValue = val;
  }

  public void setMaxValue(long val) {
    maxValue = val;
  }
}
