/*
 * Keeps an ad view's screen size and its current, default and resized rectangles, each in pixels
 * alongside a dp copy. Every setter copies the given values into a final object it owns, then
 * converts them to dp with DisplayUtils, so each pixel and dp pair is updated together. Getters
 * hand out those internal objects, so changing one directly leaves its dp partner stale. copy
 * builds a new instance through the same setters, and equals and hashCode cover every field,
 * including the context.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.graphics.Rect;

/**
 * Class containing all the necessary data to represent a View state in the MRAID environment
 * e.g. current dimensions, screen size, default position
 */
public class ViewState {

  private final Context context;

  private final Dimensions screenSize;
  private final Dimensions maxSize;

  private final Rect currentRect;
  private final Rect currentRectDp;

  private final Rect defaultRect;
  private final Rect defaultRectDp;

  private final Rect resizedRect;
  private final Rect resizedRectDp;

  public ViewState(Context context)
  {
    // Only the application context is kept, so the state holds no activity. It is also what equals
    // compares.
    this.context = context.getApplicationContext();

    screenSize = new Dimensions();
    maxSize = new Dimensions();

    currentRect = new Rect();
    currentRectDp = new Rect();

    defaultRect = new Rect();
    defaultRectDp = new Rect();

    resizedRect = new Rect();
    resizedRectDp = new Rect();
  }

  public void setScreenSize(int width, int height)
  {
    screenSize.setSize(width, height);
    // maxSize is written only here, as the dp conversion of the screen size.
    DisplayUtils.sizeToDp(context, screenSize, maxSize);
  }

  public Dimensions getScreenSize()
  {
    return screenSize;
  }

  public Dimensions getMaxSize()
  {
    return maxSize;
  }

  public void setCurrentRect(Rect rect)
  {
    // Rect.set copies the coordinates, so later changes to the caller's rect do not reach this
    // state.
    currentRect.set(rect);
    DisplayUtils.rectToDp(context, rect, currentRectDp);
  }

  public Rect getCurrentRect()
  {
    return currentRect;
  }

  public Rect getCurrentRectDp()
  {
    return currentRectDp;
  }

  public void setDefaultRect(Rect rect)
  {
    defaultRect.set(rect);
    DisplayUtils.rectToDp(context, rect, defaultRectDp);
  }

  public Rect getDefaultRect()
  {
    return defaultRect;
  }

  public Rect getDefaultRectDp()
  {
    return defaultRectDp;
  }

  public void setResizedRect(Rect rect)
  {
    resizedRect.set(rect);
    DisplayUtils.rectToDp(context, rect, resizedRectDp);
  }

  public Rect getResizedRect()
  {
    return resizedRect;
  }

  public Rect getResizedRectDp()
  {
    return resizedRectDp;
  }

  public ViewState copy() {
    ViewState viewState = new ViewState(this.context);
    // The (int) casts drop any fractional part of the stored size before it is set again. maxSize
    // and the dp rects are then recomputed rather than copied.
    viewState.setScreenSize((int)this.getScreenSize().width, (int)this.getScreenSize().height);
    viewState.setCurrentRect(this.getCurrentRect());
    viewState.setResizedRect(this.getResizedRect());
    viewState.setDefaultRect(this.getDefaultRect());
    return viewState;
  }

  @Override public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;

    ViewState viewState = (ViewState) other;

    if (!context.equals(viewState.context)) return false;
    if (!screenSize.equals(viewState.screenSize)) return false;
    if (!maxSize.equals(viewState.maxSize)) return false;
    if (!currentRect.equals(viewState.currentRect)) return false;
    if (!currentRectDp.equals(viewState.currentRectDp)) return false;
    if (!defaultRect.equals(viewState.defaultRect)) return false;
    if (!defaultRectDp.equals(viewState.defaultRectDp)) return false;
    if (!resizedRect.equals(viewState.resizedRect)) return false;
    return resizedRectDp.equals(viewState.resizedRectDp);
  }

  @Override public int hashCode() {
    int result = context.hashCode();
    result = 31 * result + screenSize.hashCode();
    result = 31 * result + maxSize.hashCode();
    result = 31 * result + currentRect.hashCode();
    result = 31 * result + currentRectDp.hashCode();
    result = 31 * result + defaultRect.hashCode();
    result = 31 * result + defaultRectDp.hashCode();
    result = 31 * result + resizedRect.hashCode();
    result = 31 * result + resizedRectDp.hashCode();
    return result;
  }
}
