package com.nornera.android.utility;

import android.view.Gravity;

/**
 *  This enum represents the placement of an ad inside a screen.
 */
public enum AdPosition {

  /**
   * The ad will be located at the top left of the screen
   */
  TOP_LEFT(Gravity.TOP | Gravity.LEFT),

  /**
   * The ad will be located at the top center of the screen
   */
  TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),

  /**
   * The ad will be located at the top right of the screen
   */
  TOP_RIGHT(Gravity.TOP | Gravity.RIGHT),

  /**
   * The ad will be located at the center of the screen
   */
  CENTER(Gravity.CENTER),

  /**
   * The ad will be located at the bottom left of the screen
   */
  BOTTOM_LEFT(Gravity.BOTTOM | Gravity.LEFT),

  /**
   * The ad will be located at the bottom center of the screen
   */
  BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),

  /**
   * The ad will be located at the bottom right of the screen
   */
  BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

  /**
   * A Gravity bit combination, e.g. TOP | LEFT, for placing the ad view in its layout.
   */
  private final int gravity;
  private AdPosition(int gravity)
  {
    this.gravity = gravity;
  }

  /**
   * Returns defaultAdPosition, which may itself be null, for any unrecognised name. A null name
   * still throws, because the one-argument overload switches on it.
   */
  public static AdPosition fromString(String adPosition, AdPosition defaultAdPosition){
    AdPosition pos = fromString(adPosition);
    if(pos != null){
      return pos;
    }else{
      return defaultAdPosition;
    }
  }

  /**
   * Matching is exact and case-sensitive, so "Top-Left" gives null. Unknown names give null.
   * Switching on a null String throws NullPointerException.
   */
  public static AdPosition fromString(String adPosition){
    AdPosition pos = null;
    switch(adPosition){
      case "top-left":
        pos = TOP_LEFT;
        break;

      case "top-center":
        pos = TOP_CENTER;
        break;

      case "top-right":
        pos = TOP_RIGHT;
        break;

      case "bottom-left":
        pos = BOTTOM_LEFT;
        break;

      case "bottom-center":
        pos = BOTTOM_CENTER;
        break;

      case "bottom-right":
        pos = BOTTOM_RIGHT;
        break;

      case "center":
        pos = CENTER;
        break;

      default: break;
    }
    return pos;
  }

  /**
   * Returns the respective alignment of the view inside a {@link android.view.ViewGroup} layout.
   * See {@link Gravity} for more information
   */
  public int getGravity()
  {
    return gravity;
  }
}
