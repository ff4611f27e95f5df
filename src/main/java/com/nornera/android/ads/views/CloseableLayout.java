package com.nornera.android.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds an ad's content with a close button in the top right corner, drawn over the content.
 * A tap on the button goes to the OnCloseListener.
 */
public class CloseableLayout extends FrameLayout
{
    public interface OnCloseListener
    {
        void onClose();
    }

    private final TextView closeButton;
    private OnCloseListener onCloseListener;

    public CloseableLayout(Context context)
    {
        super(context);
        closeButton = new TextView(context);
        closeButton.setText("\u00D7");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setContentDescription("Close");
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        closeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (onCloseListener != null)
                {
                    onCloseListener.onClose();
                }
            }
        });
        super.addView(closeButton, -1, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    /**
     * Content goes below the close button, which stays on top.
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params)
    {
        super.addView(child, index < 0 ? indexOfChild(closeButton) : Math.min(index, indexOfChild(closeButton)), params);
    }

    public void setOnCloseListener(OnCloseListener listener)
    {
        this.onCloseListener = listener;
    }
}
