package com.nornera.android.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;

/**
 * Utility class for obtaining information about a device's supported features
 */
public final class DeviceCapabilities
{
  /**
   * Filled on the first successful getSupportedFeatures call and never reset. Later calls get this
   * same map whatever arguments they pass.
   */
  private static HashMap<MraidFeature, Boolean> featureSupport = null;

  /**
   * Gets whether or not calendar events are supported on the device.
   */
  public static boolean isCalendarSupported(Context context)
  {
    return CalendarUtils.isCalendarAvailable(context);
  }

  /**
   * Gets whether or not inline video is supported on the device.
   * For inline video to work, the view hierarchy and the activity window must be hardware accelerated.
   *
   * @return True if inline video is supported on the device, false otherwise.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static boolean isInlineVideoSupported(Activity activity, View view)
  {
    // Returns false below HONEYCOMB_MR1 or when either argument is null.
    boolean result = false;
    if (activity != null && view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
    {
      // Climbs while each ancestor is hardware accelerated; the first one that is not ends the
      // loop with false. At the root, once the parent is no longer a View, the window flag
      // decides.
      while(view.isHardwareAccelerated()) {
        if (view.getParent() instanceof View) {
          view = (View) view.getParent();
        } else {
          // View has reached the root
          result = activity.getWindow() != null &&
              FlagUtils.hasFlag(activity.getWindow().getAttributes().flags, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
          break;
        }
      }
    }
    return result;
  }

  /**
   * Gets whether or not storing pictures is supported on the device.
   */
  public static boolean isStorePictureSupported(Context context)
  {
    return StorageUtils.canStorePictures(context);
  }

  /**
   * Gets whether or not tel: is supported on the device.
   *
   * @return True if a dial intent can be handled on the device, false otherwise.
   */
  public static boolean isTelSupported(Context context)
  {
    // An empty tel: URI is enough, since only whether some activity handles ACTION_DIAL for the
    // scheme matters.
    Intent intentForUri = new Intent(Intent.ACTION_DIAL);
    intentForUri.setData(Uri.parse("tel:"));
    return IntentUtils.isIntentAvailable(context, intentForUri);
  }

  /**
   * Gets whether or not sending SMS is supported on the device.
   *
   * @return True if an sms: view intent can be handled on the device, false otherwise.
   */
  public static boolean isSmsSupported(Context context)
  {
    Intent intentForUri = new Intent(Intent.ACTION_VIEW);
    intentForUri.setData(Uri.parse("sms:"));
    return IntentUtils.isIntentAvailable(context, intentForUri);
  }

  /**
   * Returns null when both arguments are null and nothing is cached. The activity is preferred as
   * context. INLINE_VIDEO is always false without both an activity and a view.
   */
  public static HashMap<MraidFeature, Boolean> getSupportedFeatures(Activity activity, View hardwareAccelerationView)
  {
    if(featureSupport == null) {
      // Activity and View are basically used for context. One of them must be present
      if(activity == null && hardwareAccelerationView == null) return null;

      // Pick a context from activity / ad view
      Context context = activity == null ? hardwareAccelerationView.getContext() : activity;

      // Sized to the enum, and every MraidFeature gets an entry.
      featureSupport = new HashMap<MraidFeature, Boolean>(MraidFeature.values().length);
      featureSupport.put(MraidFeature.CALENDAR, DeviceCapabilities.isCalendarSupported(context));
      featureSupport.put(MraidFeature.INLINE_VIDEO, DeviceCapabilities.isInlineVideoSupported(activity, hardwareAccelerationView));
      featureSupport.put(MraidFeature.STORE_PICTURE, DeviceCapabilities.isStorePictureSupported(context));
      featureSupport.put(MraidFeature.TEL, DeviceCapabilities.isTelSupported(context));
      featureSupport.put(MraidFeature.SMS, DeviceCapabilities.isSmsSupported(context));
    }
    return featureSupport;
  }
}
