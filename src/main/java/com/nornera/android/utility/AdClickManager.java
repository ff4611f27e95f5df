/*
 * Reports an ad click, and the user's later return to the app, to the ad's tracking endpoints, and
 * records each outcome with AdEventTracker. registerClick stamps the click time and sends the
 * click-complete request. On success it tracks the click and may start location reporting.
 * registerBackToApplication must follow a click, because it sends the time elapsed since that
 * stamp to the ad's beacon URL. Both variants pass the outcome to an optional callback, and
 * saveState and restoreState carry the ad, URLs and click time across recreation.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.ads.core.AdsErrors;
import com.nornera.android.ads.core.TrackingRequests;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.ExceptionLogger;
import com.nornera.android.core.log.LogUtils;

public class AdClickManager
{

	private static final String LOG_TAG = LogUtils.getTag(AdClickManager.class);

	private Advertisement advertisement;
	private AdClickUrls clickUrls;
	/**
	 * Click time in elapsedRealtime milliseconds. 0 means no click has been registered, which
	 * registerBackToApplicationWithCallback rejects.
	 */
	protected long lastClickTimestamp;

	public AdClickManager(Advertisement advertisement, AdClickUrls clickUrls)
	{
		this.advertisement = advertisement;
		this.clickUrls = clickUrls;
	}

	public void registerClick(final Context context)
	{
		registerClickWithCallback(context, null);
	}

	/**
	 * The callback may be null. Only NorneRaUnhandledException failures are also logged; other
	 * NorneRaExceptions are only tracked.
	 */
	public void registerClickWithCallback(final Context context, final ResultCallback<Void> callback)
	{
		try
		{

			// Stamped before the request is sent, so a later back-to-application call measures
			// from the tap even when the click request fails.
			lastClickTimestamp = SystemClock.elapsedRealtime();
			TrackingRequests.sendRequest(context, advertisement.getClickCompleteUrl(),
					new ResultCallback<Void>()
					{
						@Override
						public void onSuccess(Void v)
						{
							AdEventTracker.getInstance(context)
									.trackClick(advertisement.getLoadTime());

							if (LocationAvailability.isLocationAvailable(context))
							{
								AdLocationReporter.reportAd(context, advertisement);
							}

							if (callback != null)
							{
								callback.onSuccess(null);
							}
						}

						@Override
						public void onFailure(NorneRaException e)
						{
							if (e instanceof NorneRaUnhandledException)
							{
								ExceptionLogger.log(LOG_TAG, e, AdsErrors.Reporting.DEFAULT, true);
							}
							AdEventTracker.getInstance(context)
									.trackClickError(advertisement.getLoadTime(), e);

							if (callback != null)
							{
								callback.onFailure(e);
							}
						}
					});
		}
		catch (Throwable e)
		{
			// Anything thrown before the request completes is logged and reaches the callback
			// wrapped as NorneRaUnhandledException; with no callback it is only logged.
			ExceptionLogger.log(LOG_TAG, e, AdsErrors.Reporting.DEFAULT, true);
			if (callback != null)
			{
				callback.onFailure(new NorneRaUnhandledException(e));
			}

		}
	}

	public void registerBackToApplication(final Context context)
	{
		registerBackToApplicationWithCallback(context, null);
	}

	public void registerBackToApplicationWithCallback(final Context context,
			final ResultCallback<Void> callback)
	{
		try
		{

			// With no recorded click nothing is sent, and only a callback hears of it, so the
			// plain registerBackToApplication variant ends silently.
			if (lastClickTimestamp == 0)
			{
				if (callback != null)
				{
					callback.onFailure(new NorneRaException(
							"Register a click before attempting to register" + " backToApplication"));
				}

			}
			else
			{
				// elapsedRealtime is monotonic, so wall-clock changes do not skew the duration. A
				// click stamped at 120000 and a return at 135500 sends 15500 ms to the beacon URL.
				final long duration = SystemClock.elapsedRealtime() - lastClickTimestamp;
				TrackingRequests.sendDurationRequest(context, advertisement.getBeaconUrl(), duration,
						new ResultCallback<Void>()
						{
							@Override
							public void onSuccess(Void v)
							{
								AdEventTracker.getInstance(context)
										.trackBackToAppDuration(advertisement.getLoadTime(),
												duration);
								if (callback != null)
								{
									callback.onSuccess(null);
								}
							}

							@Override
							public void onFailure(NorneRaException e)
							{
								if (e instanceof NorneRaUnhandledException)
								{
									ExceptionLogger.log(LOG_TAG, e, AdsErrors.Reporting.DEFAULT, true);
								}
								AdEventTracker.getInstance(context)
										.trackBackToAppError(advertisement.getLoadTime(), e);
								if (callback != null)
								{
									callback.onFailure(e);
								}
							}
						});
			}
		}
		catch (Throwable e)
		{
			ExceptionLogger.log(LOG_TAG, e, AdsErrors.Reporting.DEFAULT, true);
			if (callback != null)
			{
				callback.onFailure(new NorneRaUnhandledException(e));
			}

		}

	}

	public AdClickUrls getClickUrls()
	{
		return clickUrls;
	}

	public void saveState(Bundle bundle)
	{
		bundle.putSerializable("ClickedUrls", clickUrls);
		bundle.putSerializable("Advertisement", advertisement);
		bundle.putLong("LastClickTimestamp", lastClickTimestamp);
	}

	/**
	 * A null bundle does nothing, and each missing key keeps the current value.
	 */
	public void restoreState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("Advertisement"))
			{
				advertisement = (Advertisement) savedInstanceState.getSerializable(
						"Advertisement");
			}
			if (savedInstanceState.containsKey(
					"ClickedUrls"))
			{
				clickUrls = (AdClickUrls) savedInstanceState
						.getSerializable("ClickedUrls");
			}

			if (savedInstanceState.containsKey(
					"LastClickTimestamp"))
			{
				lastClickTimestamp = savedInstanceState.getLong("LastClickTimestamp");
			}
		}
	}

	/**
	 * Only the ad and the click URLs take part in equality and the hash; lastClickTimestamp is
	 * ignored, so managers with different click times compare equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		AdClickManager that = (AdClickManager) o;

		if (advertisement != null ? !advertisement.equals(that.advertisement)
				: that.advertisement != null)
		{
			return false;
		}
		if (clickUrls != null ? !clickUrls.equals(that.clickUrls) : that.clickUrls != null)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = clickUrls != null ? clickUrls.hashCode() : 0;
		result = 31 * result + (advertisement != null ? advertisement.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "{" +
				"ad: " + advertisement +
				", adClickUrls: " + getClickUrls() +
				'}';
	}
}
