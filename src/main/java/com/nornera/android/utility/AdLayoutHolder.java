/*
 * Pairs a CloseableLayout with an optional LayoutListener and forwards attach, close and
 * back-press events to it, so a host fragment can display and drive the layout.
 */
package com.nornera.android.utility;

import android.app.Activity;

import com.nornera.android.ads.views.CloseableLayout;

public class AdLayoutHolder
{

	private CloseableLayout closeableLayout;
	protected LayoutListener listener;

	public static interface LayoutListener
	{
		public void onAttached(Activity activity);

		public void onClosed();

		public boolean onBackPressed();
	}

	public AdLayoutHolder(CloseableLayout closeableLayout, LayoutListener listener)
	{
		this.closeableLayout = closeableLayout;
		this.listener = listener;
	}

	public CloseableLayout getView()
	{
		return closeableLayout;
	}

	public void onActivityAttached(Activity activity)
	{
		if (listener != null)
		{
			listener.onAttached(activity);
		}
	}

	public void notifyClose()
	{
		if (listener != null)
		{
			listener.onClosed();
		}
	}

	/**
	 * Without a listener the back press is reported as not consumed.
	 */
	public boolean handleBackPress()
	{
		if (listener != null)
		{
			return listener.onBackPressed();
		}
		return false;
	}

}
