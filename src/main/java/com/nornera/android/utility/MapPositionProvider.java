/*
 * Reports whether something is on screen, along with its x and y positions on a map and its
 * offsets.
 */
package com.nornera.android.utility;

public interface MapPositionProvider
{

    boolean isOnScreen();

    float getXOffset();

    float getXOnMap();

    float getYOffset();

    float getYOnMap();

}
