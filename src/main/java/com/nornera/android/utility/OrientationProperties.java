/*
 * Holds MRAID orientation settings and builds them from a string map. By default, orientation
 * changes are allowed and no orientation is forced.
 */
package com.nornera.android.utility;

import java.util.Map;

/**
 * The orientation properties used in some of the SDK classes
 */
public class OrientationProperties {

  private static final MraidOrientation DEFAULT_FORCE_ORIENTATION = MraidOrientation.NONE;

  public boolean allowOrientationChange;

  public MraidOrientation forceOrientation;

  public OrientationProperties()
  {
    allowOrientationChange = true;
    forceOrientation = DEFAULT_FORCE_ORIENTATION;
  }

  /**
   * Values are cast to String, so a non-string value throws ClassCastException, and an absent key
   * keeps its default. parseBoolean gives true only for "true" in any case. An unrecognized
   * forceOrientation string sets the field to null, not NONE.
   */
  public static OrientationProperties fromMap(Map<String, Object> properties)
  {
    OrientationProperties result = new OrientationProperties();

    if(properties.containsKey("allowOrientationChange"))
      result.allowOrientationChange = Boolean.parseBoolean((String) properties.get("allowOrientationChange"));

    if(properties.containsKey("forceOrientation"))
      result.forceOrientation = MraidOrientation.fromString((String) properties.get("forceOrientation"));

    return result;
  }

  @Override
  public String toString()
  {
    return "[allowOrientationChange: " + allowOrientationChange + ", forceOrientation: " +
        forceOrientation + "]";
  }
}
