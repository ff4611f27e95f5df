package com.nornera.android.utility;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * This class is used to get the first and last visible position on a scrolling {@link
 * RecyclerView}.
 */
public class ScrollPositionHelper {

  final RecyclerView recyclerView;
  /**
   * Read once in the constructor. It may be null, which getItemCount allows but the find methods
   * do not.
   */
  final RecyclerView.LayoutManager layoutManager;

  public ScrollPositionHelper(RecyclerView recyclerView) {
    if (recyclerView == null) {
      throw new NullPointerException("Recycler View is null");
    }
    this.recyclerView = recyclerView;
    this.layoutManager = recyclerView.getLayoutManager();
  }

  /**
   * This method return the total item count inside the layout manager.
   */
  public int getItemCount() {
    return layoutManager == null ? 0 : layoutManager.getItemCount();
  }

  /**
   * This method return the first visible position inside the layout manager.
   */
  public int findFirstVisiblePosition() {
    View child = findOneVisibleChild(0, layoutManager.getChildCount(), false, true);
    return child == null ? -1 : recyclerView.getChildAdapterPosition(child);
  }

  /**
   * This method return the last visible position inside the layout manager.
   */
  public int findLastVisiblePosition() {
    // toIndex -1 is exclusive, so index 0 is still checked. With no children the start is -1, the
    // loop never runs, and -1 is returned.
    View child = findOneVisibleChild(layoutManager.getChildCount() - 1, -1, false, true);
    return child != null ? recyclerView.getChildAdapterPosition(child) : -1;
  }

  /**
   * Indices are attached-child indices, not adapter positions. toIndex is never visited, and the
   * step sign comes from comparing the two ends. The overlap test is strict, so a child only
   * touching an edge (childEnd == start) does not count.
   */
  private View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible,
      boolean acceptPartiallyVisible) {
    OrientationHelper helper;

    // Only vertical scrolling selects the vertical axis; anything else is measured horizontally.
    if (layoutManager.canScrollVertically()) {
      helper = OrientationHelper.createVerticalHelper(layoutManager);
    } else {
      helper = OrientationHelper.createHorizontalHelper(layoutManager);
    }

    final int start = helper.getStartAfterPadding();
    final int end = helper.getEndAfterPadding();
    final int next = toIndex > fromIndex ? 1 : -1;
    View partiallyVisible = null;

    for (int i = fromIndex; i != toIndex; i += next) {
      View child = layoutManager.getChildAt(i);
      int childStart = helper.getDecoratedStart(child);
      int childEnd = helper.getDecoratedEnd(child);

      if (childStart < end && childEnd > start) {
        if (completelyVisible) {
          if (childStart >= start && childEnd <= end) {
            return child;
          } else if (acceptPartiallyVisible && partiallyVisible == null) {
            partiallyVisible = child;
          }
        } else {
          return child;
        }
      }
    }

    return partiallyVisible;
  }
}
