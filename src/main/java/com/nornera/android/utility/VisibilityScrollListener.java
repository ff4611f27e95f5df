/*
 * Turns each scroll event into a report of the first and last visible adapter positions and the
 * item count. The report goes to onVisibleRangeChanged, which subclasses override, since
 * onScrolled is final. One ScrollPositionHelper is kept per RecyclerView in a map keyed weakly by
 * view, so a listener shared by several lists keeps their helpers apart.
 */
package com.nornera.android.utility;

import android.support.v7.widget.RecyclerView;

import java.util.WeakHashMap;

/**
 * VisibilityScrollListener is used to get the first and last visible positions on the
 * recyclerview. It provides this information through onVisibleRangeChanged() on every scroll.
 */
public abstract class VisibilityScrollListener extends RecyclerView.OnScrollListener
{

  private WeakHashMap<RecyclerView, ScrollPositionHelper> visibleHelpers =
      new WeakHashMap<RecyclerView, ScrollPositionHelper>();

  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
  {
    // A reused helper keeps the layout manager it read when created. Either position is -1 when no
    // child is visible.
    ScrollPositionHelper helper = getOrCreateHelper(recyclerView);
    final int firstVisiblePosition = helper.findFirstVisiblePosition();
    final int lastVisiblePosition = helper.findLastVisiblePosition();
    final int itemCount = helper.getItemCount();

    onVisibleRangeChanged(recyclerView, firstVisiblePosition, lastVisiblePosition, itemCount);
  }

  public void onVisibleRangeChanged(
      RecyclerView recyclerView,
      int firstVisiblePosition,
      int lastVisiblePosition,
      int itemCount) {
  }

  private ScrollPositionHelper getOrCreateHelper(RecyclerView recyclerView)
  {
    ScrollPositionHelper helper = visibleHelpers.get(recyclerView);
    if (helper == null)
    {
      helper = new ScrollPositionHelper(recyclerView);
      visibleHelpers.put(recyclerView, helper);
    }

    return helper;
  }
}
