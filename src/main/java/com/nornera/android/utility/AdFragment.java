/*
 * Hosts one ad click. The first resume performs and registers the click, and the next resume,
 * after the user comes back, reports the time away and closes. The ad and click URLs arrive as
 * arguments from newInstance. AdClickPerformer opens the target and AdClickManager tracks the
 * click and the return. firstResume and both helpers' state are saved, so a recreated fragment
 * does not repeat the click, and any error is logged and closes the fragment through handleError.
 */
package com.nornera.android.utility;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.core.log.LogUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdFragment extends BaseAdFragment
{

	private static final String LOG_TAG = LogUtils.getTag(AdFragment.class);

	protected AdClickManager adClickManager;
	private AdClickPerformer adClickPerformer;

	protected boolean firstResume;


	public static AdFragment newInstance(
			Advertisement advertisement, AdClickUrls clickUrls
	)
	{
		Bundle args = new Bundle();
		args.putSerializable("ad", advertisement);
		args.putSerializable("ad_click_url", clickUrls);

		AdFragment adFragment = new AdFragment();
		adFragment.setArguments(args);

		return adFragment;
	}

	/**
	 * A null URL, as when nothing was opened, is never a calendar action.
	 */
	private static boolean isCalendarIntent(String url)
	{
		return url != null && AdActions.getActionType(url) == ActionType.CREATE_CALENDAR_EVENT;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{

			Advertisement advertisement = (Advertisement) getArguments().get("ad");
			AdClickUrls clickUrls = (AdClickUrls) getArguments()
					.get("ad_click_url");
			firstResume = true;

			// An existing manager is kept, while the performer is always rebuilt from the
			// arguments.
			if (adClickManager == null)
			{
				adClickManager = new AdClickManager(advertisement, clickUrls);
			}

			adClickPerformer = AdClickPerformer.getFactory()
					.create(advertisement, clickUrls);

			// Restoring runs after both helpers exist. A missing nested bundle comes through as
			// null, which both restoreState methods ignore.
			if (savedInstanceState != null)
			{
				firstResume = savedInstanceState.getBoolean("firstResume",
						firstResume);
				adClickManager.restoreState(savedInstanceState.getBundle("adClickManager"));
				adClickPerformer.restoreState(savedInstanceState.getBundle("adClickPerformer"));
			}
		}
		catch (Throwable e)
		{
			handleError(LOG_TAG, e);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			if (adClickManager != null && !isClosed())
			{

				if (firstResume)
				{
					firstResume = false;
					boolean clickPerformed = adClickPerformer.performClick(getActivity());
					boolean openedCalendarIntent = false;
					if (clickPerformed)
					{
						adClickManager.registerClick(getActivity());
						openedCalendarIntent = isCalendarIntent(adClickPerformer.getLastOpenUrl());
					}

					// Closes at once when nothing could be opened or when the opened URL is a
					// calendar-event action.
					if ((!clickPerformed || openedCalendarIntent))
					{
						close();
					}
				}
				else
				{
					// A later resume counts as the user returning from the opened target, so the
					// time away is reported before closing.
					adClickManager.registerBackToApplication(getActivity());
					close();
				}
			}
			else
			{

				close();
			}
		}
		catch (Throwable e)
		{
			handleError(LOG_TAG, e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		try
		{
			if (adClickManager != null)
			{

				Bundle adClickManagerSavedInstanceState = new Bundle();
				adClickManager.saveState(adClickManagerSavedInstanceState);
				outState.putBundle("adClickManager", adClickManagerSavedInstanceState);
			}

			if (adClickPerformer != null)
			{

				Bundle adClickPerformerSavedInstanceState = new Bundle();
				adClickPerformer.saveState(adClickPerformerSavedInstanceState);
				outState.putBundle("adClickPerformer", adClickPerformerSavedInstanceState);
			}

			outState.putBoolean("firstResume", firstResume);
		}
		catch (Throwable e)
		{
			handleError(LOG_TAG, e);
		}
		// Kept outside the try so the superclass still saves its state if saving the helpers
		// fails.
		super.onSaveInstanceState(outState);
	}

}
