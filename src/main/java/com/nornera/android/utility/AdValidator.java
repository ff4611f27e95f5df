/*
 * Checks parsed advertisements and native ad views before they are used. Each per-type validator
 * first runs validateAd for the fields every ad needs, then confirms the ad's AdType matches that
 * validator, then checks the content that type carries. Any IllegalArgumentException or
 * NullPointerException raised along the way is turned into an AdvertisementException that keeps
 * the original as its cause. validateAd wraps nothing itself, so code calling it directly sees the
 * raw runtime exceptions. View checks follow the same pattern: validateAdView sends native views
 * to validateNativeView, which looks up child views by resource id.
 */
package com.nornera.android.utility;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.R;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.exception.AdvertisementRequestException;

public final class AdValidator
{

    public static void validateNativeAd(NativeAdvertisement nativeAd)
            throws AdvertisementException
    {
        try
        {
            // validateAd runs before checkNativeType because it confirms the type is non-null, so
            // the type check that follows works on a real AdType.
            validateAd(nativeAd);
            checkNativeType(nativeAd.getType());
            Preconditions.checkNotEmpty(nativeAd.getTitle(), "Native ad title");

            // A native ad needs at least one picture. An empty icon URL with a set image URL
            // passes, and the ad is rejected only when both URLs are empty.
            if (!Preconditions.isNotEmpty(nativeAd.getIconUrl()) &&
                    !Preconditions.isNotEmpty(nativeAd.getImageUrl()))
            {
                throw new IllegalArgumentException("Native ad image or icon.");
            }
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid native ad validation: " + e.toString(), e);
        }
    }

    public static void validateNotificationAd(AdContent notificationAd)
            throws AdvertisementException
    {
        try
        {
            validateAd(notificationAd);
            checkNotificationType(notificationAd.getType());
            // Beyond the common fields, a notification ad needs only a non-empty title.
            Preconditions.checkNotEmpty(notificationAd.getTitle(), "Ad title");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid notification ad validation: " + e.toString(), e);
        }
    }

    public static void validateDisplayAd(MarkupAdvertisement displayAd)
            throws AdvertisementException
    {
        try
        {
            validateAd(displayAd);
            checkDisplayType(displayAd.getType());
            // Display ads carry their content as markup, so an empty markup string fails
            // validation.
            Preconditions.checkNotEmpty(displayAd.getMarkup(), "DisplayAd html");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid display ad validation: " + e.toString(), e);
        }
    }

    public static void validateCustomAd(CustomFormatAdvertisement customAd)
            throws AdvertisementException
    {
        try
        {
            validateAd(customAd);
            // Custom ads have no checks beyond the common fields and the type match.
            checkCustomType(customAd.getType());
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid custom ad validation: " + e.toString(), e);
        }
    }

    public static void validateAd(Advertisement ad)
    {
        // These checks apply to every ad type: the ad is non-null, the id is non-empty, the view,
        // click-complete and beacon URLs are present, and the type is non-null.
        Preconditions.checkNotNull(ad, "Ad");
        Preconditions.checkNotEmpty(ad.getAdId(), "Ad id");
        Preconditions.checkNotEmpty(ad.getViewUrl(), "Ad visualization url");
        Preconditions.checkNotNull(ad.getViewUrl(), "Ad visualization url");
        Preconditions.checkNotEmpty(ad.getClickCompleteUrl(), "Ad register click url");
        Preconditions.checkNotNull(ad.getClickCompleteUrl(), "Ad register click url");
        Preconditions.checkNotEmpty(ad.getBeaconUrl(), "Ad back to application url");
        Preconditions.checkNotNull(ad.getBeaconUrl(), "Ad back to application url");
        Preconditions.checkNotNull(ad.getType(), "Ad type");
    }

    public static void validateAdView(AdView adView)
            throws AdvertisementException
    {
        try
        {
            Preconditions.checkNotNull(adView, "Advertisement View");
            Preconditions.checkNotNull(adView.getType(), "AdType");

            // Native views get their layout inspected and display views pass with no further
            // checks. Every other type, notification and custom included, is rejected.
            if (adView.getType().isNative())
            {
                // The AdView is used as a View here so that its children can be looked up by id.
                validateNativeView((View)adView);
            }
            else if (!adView.getType().isDisplay())
            {
                throw new IllegalArgumentException("Invalid advertisement type received");
            }
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            // Failures in this method are reported as AdvertisementRequestException, not as the
            // AdvertisementException the other validators throw.
            throw new AdvertisementRequestException("Advertisement request has failed: " + e.toString(), e);
        }
    }

    public static void validateNativeView(View adView)
            throws AdvertisementException
    {
        try
        {
            // The title is mandatory, and the layout must hold at least one of the image and icon
            // views. The other ids may be absent.
            if (adView.findViewById(R.id.ilm_title) == null)
            {
                throw new IllegalArgumentException("'Title' is required");
            }

            if (adView.findViewById(R.id.ilm_image) == null && adView.findViewById(R.id.ilm_icon) == null)

            {
                throw new IllegalArgumentException("'Image' or 'Icon' is required");
            }

            // A lookup returns null for an absent child, and the check helpers accept null, so
            // only views that are present get type-checked. For example, a layout with no offer
            // view passes, but one whose offer id sits on an ImageView fails.
            checkTextView(adView.findViewById(R.id.ilm_call_to_action), "'Call to Action' must extend from TextView");
            checkTextView(adView.findViewById(R.id.ilm_title), "'Title' must be a TextView");
            checkTextView(adView.findViewById(R.id.ilm_description), "'Description' must be a TextView");
            checkTextView(adView.findViewById(R.id.ilm_highlight), "'Highlight' must be a TextView");
            checkTextView(adView.findViewById(R.id.ilm_offer), "'Offer' must be a TextView");
            checkTextView(adView.findViewById(R.id.ilm_expiration), "'Expiration' must be a TextView");

            checkImageView(adView.findViewById(R.id.ilm_image), "'Image' must be a ImageView");
            checkImageView(adView.findViewById(R.id.ilm_icon), "'Icon' must be a ImageView");

        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid Native AdView: " + e.toString(), e);
        }

    }

    private static void checkImageView(View view, String message)
    {
        // Null means the id is absent and is accepted here. Whether a view must be present is
        // decided by the caller.
        if (view != null && !(view instanceof ImageView))
        {
            throw new IllegalArgumentException("Invalid image view type." +
                                                       message + " must be a subclass of " + ImageView.class.getCanonicalName()
            );
        }
    }

    private static void checkTextView(View view, String message)
    {
        if (view != null && !(view instanceof TextView))
        {
            throw new IllegalArgumentException("Invalid text view type." +
                                                       message + " must be a subclass of " + TextView.class.getCanonicalName()
            );
        }
    }

    private static void checkNotificationType(AdType type)
    {
        if (!type.isNotification())
        {
            // The type's value goes into the message so that the mismatched type shows in the
            // error.
            throw new IllegalArgumentException("Notification ad type invalid/missing on validation case " + type.getValue());
        }
    }

    private static void checkDisplayType(AdType type)
    {
        if (!type.isDisplay())
        {
            throw new IllegalArgumentException("Display ad type invalid/missing on validation case " + type.getValue());
        }
    }

    private static void checkNativeType(AdType type)
    {
        if (!type.isNative())
        {
            throw new IllegalArgumentException("Native ad type invalid/missing on validation case " + type.getValue());
        }
    }

    private static void checkCustomType(AdType type)
    {
        if (!type.isCustom())
        {
            throw new IllegalArgumentException("Custom ad type invalid/missing on validation case " + type.getValue());
        }
    }
}
