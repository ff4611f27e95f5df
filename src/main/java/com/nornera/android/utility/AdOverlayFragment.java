/*
 * Shows the layout registered in AdViewRegistry and passes this fragment's lifecycle to it through
 * an AdLayoutHolder. onAttach fetches the holder and onCreate closes the fragment when there is
 * none. onCreateView returns the holder's view on a translucent black background, and onDestroy
 * tells the holder's listener the overlay has closed.
 */
package com.nornera.android.utility;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.R;
import com.nornera.android.ads.core.AdViewRegistry;
import com.nornera.android.core.log.LogUtils;

public class AdOverlayFragment extends BaseAdFragment
{

	public static final String LOG_TAG = LogUtils.getTag(AdOverlayFragment.class);

	protected AdLayoutHolder layoutHolder;

	public static AdOverlayFragment newInstance()
	{
		return new AdOverlayFragment();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			layoutHolder = AdViewRegistry.getInstance().getLayoutHolder();
			if (layoutHolder != null)
			{
				layoutHolder.onActivityAttached(activity);
			}
		}
		catch (Throwable e)
		{
			handleError(LOG_TAG, e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so null here means the registry had no holder or fetching
		// it failed.
		if (layoutHolder == null)
		{
			close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			if (layoutHolder != null)
			{

				View view = layoutHolder.getView();
				if (view != null)
				{
					view.setBackgroundResource(R.color.ilm_black_translucent);
				}
				return view;
			}
		}
		catch (Throwable e)
		{
			handleError(LOG_TAG, e);
		}

		// With no holder, or if preparing the view threw, the fragment has no view.
		return null;
	}

	@Override
	public void onDestroy()
	{
		// The listener hears of the close when the overlay goes away.
		try
		{
			if (layoutHolder != null)
			{
				layoutHolder.notifyClose();
			}
		}
		catch (Throwable e)
		{
			handleError(LOG_TAG, e);
		}
		layoutHolder = null;
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed()
	{
		try
		{
			if (layoutHolder != null)
			{
				// When a holder exists its answer is final; the superclass decides only if
				// delegation throws.
				return layoutHolder.handleBackPress();
			}
		}
		catch (Throwable e)
		{
			handleError(LOG_TAG, e);
		}
		return super.onBackPressed();
	}
}
