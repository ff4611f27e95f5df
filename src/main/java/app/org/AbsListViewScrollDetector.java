package app.org;

import android.view.View;
import android.widget.AbsListView;

/**
 * Tells whether a list's content moves up (towards later rows) or down. Moving to another first
 * row counts at once; moving within the same row counts once it passes the threshold in px.
 */
public abstract class AbsListViewScrollDetector implements AbsListView.OnScrollListener {
    private AbsListView listView;
    private int scrollThreshold;
    private int lastFirstVisibleItem;
    private int lastTop;

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    /**
     * Subclasses set the threshold here, through setScrollThreshold(int).
     */
    public abstract void setScrollThreshold();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view != listView || view.getChildCount() == 0)
            return;
        View first = view.getChildAt(0);
        int top = first.getTop();
        if (firstVisibleItem == lastFirstVisibleItem) {
            int moved = lastTop - top;
            if (Math.abs(moved) <= scrollThreshold)
                return;
            if (moved > 0) onScrollUp();
            else onScrollDown();
        } else if (firstVisibleItem > lastFirstVisibleItem) {
            onScrollUp();
        } else {
            onScrollDown();
        }
        lastFirstVisibleItem = firstVisibleItem;
        lastTop = top;
    }

    public void setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
        lastFirstVisibleItem = listView.getFirstVisiblePosition();
        lastTop = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0;
    }
}
