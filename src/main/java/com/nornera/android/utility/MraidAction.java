/*
 * Maps MRAID command names to actions and records, for each, whether it is flagged as requiring
 * user action. toString gives back the command name, and unknown names resolve to UNSPECIFIED.
 */
package com.nornera.android.utility;

public enum MraidAction {
  OPEN("open", true),
  CLOSE("close", false),
  EXPAND("expand", true),
  RESIZE("resize", true),
  PLAY_VIDEO("playVideo", true),
  STORE_PICTURE("storePicture", true),
  USE_CUSTOM_CLOSE("useCustomClose", false),
  CREATE_CALENDAR_EVENT("createCalendarEvent", true),
  SET_ORIENTATION_PROPERTIES("setOrientationProperties", false),
  UNSPECIFIED("", false);

  private final String name;
  private final boolean requiresUserAction;

  private MraidAction(String name, boolean requiresUserAction)
  {
    this.name = name;
    this.requiresUserAction = requiresUserAction;
  }

  /**
   * Matching is exact and case-sensitive, so "Open" gives UNSPECIFIED. A null name throws
   * NullPointerException, because a switch on a String dereferences it.
   */
  public static MraidAction fromName(String name)
  {
    switch(name)
    {
      case "open":
        return OPEN;
      case "close":
        return CLOSE;
      case "expand":
        return EXPAND;
      case "resize":
        return RESIZE;
      case "playVideo":
        return PLAY_VIDEO;
      case "storePicture":
        return STORE_PICTURE;
      case "useCustomClose":
        return USE_CUSTOM_CLOSE;
      case "createCalendarEvent":
        return CREATE_CALENDAR_EVENT;
      case "setOrientationProperties":
        return SET_ORIENTATION_PROPERTIES;
      default:
        return UNSPECIFIED;
    }
  }

  public boolean isRequiresUserAction()
  {
    return requiresUserAction;
  }

  /**
   * Returns the string that fromName accepts, so fromName(a.toString()) gives back a for every
   * action.
   */
  @Override
  public String toString() {
    return name;
  }
}
