/*
 * Sends an ad's impression tracking requests, one to its primary view URL and one to each extra
 * view URL. A per-URL RegistrationStatus keeps a URL that is registered or in flight from being
 * sent again. Only the primary URL's outcome is tracked as an impression and decides registerAll's
 * result; extra URLs only update their status. registerAll can therefore be called repeatedly and
 * retries only URLs that are unregistered or failed.
 */
package com.nornera.android.utility;

import android.content.Context;

import com.nornera.android.ads.core.AdsErrors;
import com.nornera.android.ads.core.TrackingRequests;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.ExceptionLogger;
import com.nornera.android.core.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdRegistrar
{

	private static final String LOG_TAG = LogUtils.getTag(AdRegistrar.class);

	private Advertisement advertisement;
	protected Map<String, RegistrationStatus> registrationStatuses;

	public AdRegistrar(Advertisement advertisement)
	{
		this.advertisement = advertisement;
		this.registrationStatuses = new HashMap<String, RegistrationStatus>();
		initStatuses();
	}

	/**
	 * URLs are the map keys, so a URL in both the primary and the extras collapses into one entry;
	 * null extras are skipped.
	 */
	private void initStatuses()
	{
		registrationStatuses.put(advertisement.getViewUrl(),
				RegistrationStatus.UNREGISTERED);

		final Set<String> viewUrls = advertisement.getViewUrls();
		if (viewUrls != null && !viewUrls.isEmpty())
		{
			for (String url : viewUrls)
			{
				if (url != null)
				{
					registrationStatuses.put(url, RegistrationStatus.UNREGISTERED);
				}
			}
		}
	}

	/**
	 * Returns true when the primary request was sent, and false when it was already registered or
	 * in flight or when anything threw. Example: after the primary succeeded, a second call
	 * returns false and resends only extras whose request failed.
	 */
	public boolean registerAll(final Context context)
	{
		boolean returnValue;
		try
		{
			final String url = advertisement.getViewUrl();
			returnValue = registerUrl(context, url, new ResultCallback<Void>()
			{
				@Override
				public void onSuccess(Void v)
				{
					registrationStatuses.put(url, RegistrationStatus.REGISTERED);
					AdEventTracker.getInstance(context)
							.trackImpression(advertisement.getLoadTime());
				}

				@Override
				public void onFailure(NorneRaException e)
				{
					if (e instanceof NorneRaUnhandledException)
					{
						ExceptionLogger.log(LOG_TAG, e, AdsErrors.Reporting.DEFAULT, true);
					}
					registrationStatuses.put(url, RegistrationStatus.FAILURE);
					AdEventTracker.getInstance(context)
							.trackImpressionError(advertisement.getLoadTime(), e);
				}
			});

			// Extras are sent whatever the primary's result; the equals check skips the primary
			// entry.
			for (final String otherUrl : this.registrationStatuses.keySet())
			{
				if (!otherUrl.equals(advertisement.getViewUrl()))
				{
					registerUrl(context, otherUrl, new ResultCallback<Void>()
					{
						@Override
						public void onSuccess(Void v)
						{
							registrationStatuses.put(otherUrl, RegistrationStatus.REGISTERED);
						}

						@Override
						public void onFailure(NorneRaException e)
						{
							registrationStatuses.put(otherUrl, RegistrationStatus.FAILURE);
						}
					});
				}
			}

		}
		catch (Throwable e)
		{
			// Marks the primary URL FAILURE so a later call retries it.
			registrationStatuses.put(advertisement.getViewUrl(), RegistrationStatus.FAILURE);
			ExceptionLogger.log(LOG_TAG, e, AdsErrors.Reporting.DEFAULT, true);
			returnValue = false;
		}

		return returnValue;
	}

	private boolean registerUrl(Context context, String url, ResultCallback<Void> callback)
	{
		boolean returnValue = false;
		RegistrationStatus status = registrationStatuses.get(url);
		// UNREGISTERED, FAILURE and a URL missing from the map are all sent. The status becomes
		// REGISTERING before the request goes out.
		if (status != RegistrationStatus.REGISTERED &&
				status != RegistrationStatus.REGISTERING)
		{
			registrationStatuses.put(url, RegistrationStatus.REGISTERING);
			TrackingRequests.sendRequest(context, url, callback);
			returnValue = true;
		}
		return returnValue;
	}

}
