/*
 * Decides how a click on an ad is carried out and, when asked, carries it out. The order of
 * preference is a handleable deeplink, then an in-app notification screen, then the ad URL, then
 * the ad URL in the in-app mini browser. performClick acts and records what it opened in
 * lastOpenUrl, while createAndPerformClick only checks whether the click could be handled. Hosts
 * obtain instances through the static Factory, and state survives recreation through saveState and
 * restoreState.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.os.Bundle;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.log.Logger;

public class AdClickPerformer
{

	private static final String LOG_TAG = LogUtils.getTag(AdClickPerformer.class);

	private Advertisement advertisement;
	private AdClickUrls clickUrls;
	private String lastOpenUrl;

	protected AdClickPerformer(Advertisement advertisement, AdClickUrls clickUrls)
	{
		this.advertisement = advertisement;
		this.clickUrls = clickUrls;
	}

	public boolean performClick(Context context)
	{
		return performAdClick(context, true);
	}

	/**
	 * Runs a throwaway performer with perform set to false, so nothing is opened; the result only
	 * says whether the click could be handled.
	 */
	public static boolean createAndPerformClick(Context context,
			Advertisement advertisement, AdClickUrls clickUrls)
	{
		return new AdClickPerformer(advertisement, clickUrls).performAdClick(context, false);
	}

	// When false, nothing is opened; only whether the click could be handled is returned.
	private boolean performAdClick(Context context, boolean perform)
	{
		if (perform)
		{
			Logger.log("Performing ad click action");
		}

		// A deeplink wins only when something can open it. Otherwise it is logged and the ad is
		// handled as if it had none.
		if (clickUrls.getDeeplink() != null && canHandleUrl(context, clickUrls.getDeeplink()))
		{
			if (perform)
			{
				openUrl(context, clickUrls.getDeeplink());
				return true;
			}

		}
		else
		{
			if (clickUrls.getDeeplink() != null)
			{
				if (perform)
				{
					Logger.log("No activity found to handle the deeplink '" + clickUrls.getDeeplink() + "'. " +
							"Regular content will be shown.");
				}

			}

			// Notification ads are cast to AdContent, so every notification-type ad must be an
			// AdContent or a ClassCastException follows. Non-empty markup gets the notification
			// screen; otherwise the HTML goes to the mini browser.
			if (advertisement.getType().isNotification())
			{
				if (perform)
				{
					boolean hasMarkup = !Preconditions.isNullOrEmpty(((AdContent) advertisement).getMarkup());
					if (hasMarkup)
					{
						AdActivity.startActivityToShowNotificationAd(context, (AdContent) advertisement);
					}
					else
					{
						AdActivity.startActivityToShowAdContentInMiniBrowser(context,
								((AdContent) advertisement).getHtml());
					}
					// No URL is opened here, so lastOpenUrl records the notification scheme with
					// the creative id.
					lastOpenUrl = "notification://" + advertisement.getCreativeId();
					return true;
				}
			}
			else if (canHandleUrl(context, clickUrls.getAdUrl()))
			{
				if (perform)
				{
					openUrl(context, clickUrls.getAdUrl());
					return true;
				}
			}
			else if (Preconditions.isValidUrl(clickUrls.getAdUrl()))
			{
				if (perform)
				{
					// Reached when no app can handle the ad URL but it is still a valid URL.
					AdActivity.startActivityToShowAdContentInMiniBrowser(context, clickUrls.getAdUrl());
					lastOpenUrl = clickUrls.getAdUrl();
					return true;
				}
			}
			else
			{
				if (perform)
				{
					Logger.log("Click not performed. No activity found to handle the ad url: '" +
							clickUrls.getAdUrl() + "'");
				}
				// The only failure in either mode: no usable deeplink, not a notification, and an
				// ad URL that is neither openable nor valid.
				return false;
			}
		}

		// Reached only in dry-run mode after a branch found the click handleable. When performing,
		// every success returns earlier.
		return true;
	}

	private boolean canHandleUrl(Context context, String url)
	{
		return DeviceUtils.canOpenUrl(context, url) ||
				AdActions.isSupported(context, url);
	}

	/**
	 * AdActions takes precedence over a view intent when both could handle the URL. lastOpenUrl is
	 * set only once the launch returns without throwing.
	 */
	private void openUrl(Context context, String url)
	{
		if (AdActions.isSupported(context, url))
		{
			AdActions.perform(context, url);
		}
		else
		{
			context.startActivity(IntentFactory.createViewIntent(context, url));
		}
		lastOpenUrl = url;
	}

	public void saveState(Bundle bundle)
	{
		bundle.putSerializable("adClickUrl", clickUrls);
		bundle.putSerializable("ad", advertisement);
		bundle.putString("lastOpenUrl", lastOpenUrl);
	}

	public void restoreState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("ad"))
			{
				advertisement = (Advertisement) savedInstanceState.getSerializable("ad");
			}
			if (savedInstanceState.containsKey("adClickUrl"))
			{
				clickUrls = (AdClickUrls) savedInstanceState
						.getSerializable(
						"adClickUrl");
			}

			if (savedInstanceState.containsKey("lastOpenUrl"))
			{
				lastOpenUrl = savedInstanceState.getString(
						"lastOpenUrl");
			}

		}
	}

	public String getLastOpenUrl()
	{
		return lastOpenUrl;
	}

	private static Factory factory = new Factory();

	public static Factory getFactory()
	{
		return factory;
	}

	public static class Factory
	{

		public AdClickPerformer create(Advertisement advertisement, AdClickUrls clickUrls)
		{
			return new AdClickPerformer(advertisement, clickUrls);
		}

	}
}
