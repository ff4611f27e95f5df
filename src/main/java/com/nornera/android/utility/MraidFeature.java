package com.nornera.android.utility;

/**
 * MRAID features that must be supported by the device
 */
public enum MraidFeature {

  /**
   * Defines if the device supports calendar events
   */
  CALENDAR("calendar"),

  /**
   * Defines if inline video can be played
   */
  INLINE_VIDEO("inlineVideo"),

  /**
   * Defines if the device can receive or send sms messages
   */
  SMS("sms"),

  /**
   * Defines if pictures can be stored on the device
   */
  STORE_PICTURE("storePicture"),

  /**
   * Defines if the device supports phone calls
   */
  TEL("tel");

  /**
   * toString gives this MRAID name, e.g. "inlineVideo" for INLINE_VIDEO, not the constant name.
   */
  private String value;

  private MraidFeature(String value)
  {
    this.value = value;
  }

  @Override
  public String toString()
  {
    return value;
  }
}
