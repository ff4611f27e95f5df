/*
 * Ties MRAID orientation names to Android ActivityInfo screen orientation constants, with lookups
 * from both sides. fromString handles the MRAID names, and fromDegrees handles the stored
 * constant, which getDegrees returns.
 */
package com.nornera.android.utility;

public enum MraidOrientation {
  PORTRAIT(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
  LANDSCAPE(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
  NONE(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

  /**
   * Holds an ActivityInfo screen orientation constant; NONE uses SCREEN_ORIENTATION_UNSPECIFIED.
   */
  private final int orientation;

  private MraidOrientation(int orientation)
  {
    this.orientation = orientation;
  }

  /**
   * Only the lowercase names portrait, landscape and none match. Any other string yields null, and
   * a null argument throws NullPointerException from the String switch.
   */
  public static MraidOrientation fromString(String str)
  {
    MraidOrientation value = null;
    switch(str)
    {
      case "portrait": value = PORTRAIT;
        break;
      case "landscape": value = LANDSCAPE;
        break;
      case "none": value = NONE;
        break;
    }
    return value;
  }

  /**
   * The inverse of getDegrees. Only these three ActivityInfo constants map; any other value
   * gives null.
   */
  public static MraidOrientation fromDegrees(int orientation)
  {
    MraidOrientation value = null;
    switch(orientation)
    {
      case android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
        value = PORTRAIT;
        break;
      case android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
        value = LANDSCAPE;
        break;
      case android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
        value = NONE;
        break;
    }
    return value;
  }

  /**
   * Returns the ActivityInfo constant given to the constructor, which fromDegrees maps back.
   */
  public int getDegrees()
  {
    return orientation;
  }
}
