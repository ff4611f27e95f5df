// Stand-in for the PrineRel mediation SDK's interstitial (prinerel.sdk.PrineRelInterstitial): it
// fetches the zone's waterfall with PrineRelRequestGet, takes the first network of the order
// PrineRelBannerResponse gives (the ad networks are not rebuilt: their stand-in always fills),
// records the counters in PrineRelPreferences and shows a plain full-screen placeholder naming that
// network. Codes to the listener: 163 loaded, 161 failed or closed.
package prinerel.sdk;

import prinerel.sdk.base.PrineRelPreferences;
import prinerel.sdk.base.PrineRelRequestGet;
import prinerel.sdk.listener.PrineRelAdListener;
import prinerel.sdk.listener.PrineRelRequestListener;
import prinerel.sdk.model.PrineRelBannerResponse;
import prinerel.sdk.model.PrineRelBannerResponseItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PrineRelInterstitial {

    public static final int LOADED = 163;
    public static final int FAILED_OR_CLOSED = 161;

    private final Activity activity;
    private final String zoneId;
    private final PrineRelAdListener listener;
    private PrineRelBannerResponseItem item;

    public PrineRelInterstitial(Activity activity, String zoneId, PrineRelAdListener listener) {
        this.activity = activity;
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /** Loads an ad; with showWhenLoaded it is shown as soon as it is ready. */
    public void refreshAd(final boolean showWhenLoaded) {
        item = null;
        PrineRelRequestGet request = new PrineRelRequestGet(activity, zoneId, new PrineRelRequestListener() {
            @Override
            public void onResponse(PrineRelBannerResponse response) {
                if (response.NETWORK.isEmpty()) {
                    listener.onAction(FAILED_OR_CLOSED);
                    return;
                }
                item = response.NETWORK.get(0);
                PrineRelPreferences prefs = PrineRelPreferences.getInstance();
                prefs.countPlacement(item, PrineRelPreferences.REQUEST);
                prefs.countPlacement(item, PrineRelPreferences.FILLED);
                prefs.countZone(zoneId, PrineRelPreferences.FILLED);
                listener.onAction(LOADED);
                if (showWhenLoaded)
                    show();
            }

            @Override
            public void onError(String errorMessage) {
                listener.onAction(FAILED_OR_CLOSED);
            }
        });
        PrineRelPreferences.getInstance().countZone(zoneId, PrineRelPreferences.REQUEST);
        request.go();
    }

    public boolean isLoaded() {
        return item != null;
    }

    public void show() {
        if (item == null || activity.isFinishing())
            return;
        final PrineRelBannerResponseItem shown = item;
        item = null;
        final PrineRelPreferences prefs = PrineRelPreferences.getInstance();
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = new TextView(activity);
        ad.setText("Interstitial ad: " + shown.MedNetwork + " (" + shown.PlacementID + ")");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(0xFF80DEEA);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.countPlacement(shown, PrineRelPreferences.CLICK);
                dialog.dismiss();
            }
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAction(FAILED_OR_CLOSED);
            }
        });
        dialog.show();
        prefs.countPlacement(shown, PrineRelPreferences.IMPRESSION);
        prefs.countZone(zoneId, PrineRelPreferences.IMPRESSION);
    }
}
