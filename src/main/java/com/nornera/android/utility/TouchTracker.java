/*
 * Records when a finger last lifted from a view and reports whether that was under two seconds
 * ago.
 */
package com.nornera.android.utility;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class TouchTracker
{

	private long lastTouchTime;
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			if (motionEvent.getAction() == android.view.MotionEvent.ACTION_UP)
			{
				lastTouchTime = SystemClock.elapsedRealtime();
			}
			// Returning false leaves the touch unconsumed for the view itself.
			return false;
		}
	};

	public TouchTracker(View view)
	{
		attachTo(view);
	}

	public void attachTo(View view)
	{
		view.setOnTouchListener(touchListener);
	}

	public boolean wasRecentlyTouched()
	{
		// Lift at 50000, check at 51500: 1500 < 2000, so true.
		return SystemClock.elapsedRealtime() - lastTouchTime < 2000;
	}
}
