// Stand-in for HashtagView (com.greenfrvr:hashtagview, not served here): shows each tag as a
// tappable text in a wrapping row and reports the tapped tag to the listeners.
package com.greenfrvr.hashtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HashtagView extends ViewGroup {
    public interface TagsClickListener {
        void onItemClicked(Object item);
    }

    private final List<TagsClickListener> listeners = new ArrayList<>();
    private int textColorRes = android.R.color.black;

    /**
     * This stub reads none of the library's own XML attributes, so tag colour, size and spacing
     * set in a layout file have no effect; only the colour given through setItemTextColorRes
     * applies. The library's HashtagView reads those attributes when it is built.
     */
    public HashtagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemTextColorRes(int colorRes) {
        textColorRes = colorRes;
    }

    public void removeListeners() {
        listeners.clear();
    }

    public void addOnTagClickListener(TagsClickListener listener) {
        listeners.add(listener);
    }

    public void setData(List<String> items) {
        removeAllViews();
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (final String item : items) {
            TextView tag = new TextView(getContext());
            tag.setText(item);
            tag.setTextColor(getResources().getColor(textColorRes));
            tag.setPadding(padding, padding, padding, padding);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (TagsClickListener listener : new ArrayList<>(listeners)) {
                        listener.onItemClicked(item);
                    }
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) maxWidth = Integer.MAX_VALUE;
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
