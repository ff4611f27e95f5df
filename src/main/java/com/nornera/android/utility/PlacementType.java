package com.nornera.android.utility;

/**
 * Mraid Placement types
 */
public enum PlacementType {

  /**
   * The ad was intended to be displayed inside a container with limited size (e.g. a layout)
   */
  INLINE("inline"),

  /**
   * The ad was intended to be displayed in a fullscreen layout
   */
  INTERSTITIAL("interstitial");

  /**
   * toString gives the lowercase name, "inline" or "interstitial", not the constant name.
   */
  private String value;

  private PlacementType(String value)
  {
    this.value = value;
  }

  @Override
  public String toString()
  {
    return value;
  }
}
