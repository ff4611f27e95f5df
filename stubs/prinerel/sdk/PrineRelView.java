// Stand-in for the PrineRel mediation SDK's banner/native ad view (prinerel.sdk.PrineRelView): it
// fetches the zone's waterfall with PrineRelRequestGet, takes the first network of the order
// PrineRelBannerResponse gives (the ad networks are not rebuilt: their stand-in always fills),
// records the counters in PrineRelPreferences and shows a plain placeholder naming that network.
package prinerel.sdk;

import prinerel.sdk.base.PrineRelPreferences;
import prinerel.sdk.base.PrineRelRequestGet;
import prinerel.sdk.listener.PrineRelRequestListener;
import prinerel.sdk.listener.PrineRelViewListener;
import prinerel.sdk.model.PrineRelBannerResponse;
import prinerel.sdk.model.PrineRelBannerResponseItem;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PrineRelView {

    private final Activity activity;
    private final String zoneId;
    private final int height;
    private PrineRelViewListener listener;
    private final FrameLayout container;
    private boolean loading;
    private boolean paused;
    private boolean destroyed;
    private Runnable held;

    public PrineRelView(Activity activity, String zoneId, int height, PrineRelViewListener listener, Bundle extras) {
        this.activity = activity;
        this.zoneId = zoneId;
        this.height = height;
        this.listener = listener;
        container = new FrameLayout(activity);
        PrineRelManager.getInstance().add(this);
    }

    Activity getActivity() {
        return activity;
    }

    /** The view holding the ad; the first call starts the load. */
    public View getView() {
        if (!loading)
            load(0);
        return container;
    }

    /** Starts a load for the given position and returns the view. */
    public View getView(int position) {
        load(position);
        return container;
    }

    private void load(final int position) {
        loading = true;
        PrineRelRequestGet request = new PrineRelRequestGet(activity, zoneId, new PrineRelRequestListener() {
            @Override
            public void onResponse(PrineRelBannerResponse response) {
                deliver(response.NETWORK.isEmpty() ? null : response.NETWORK.get(0), position);
            }

            @Override
            public void onError(String errorMessage) {
                deliver(null, position);
            }
        });
        PrineRelPreferences.getInstance().countZone(zoneId, PrineRelPreferences.REQUEST);
        request.go();
    }

    private void deliver(final PrineRelBannerResponseItem item, final int position) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                if (item != null)
                    show(item);
                if (listener != null)
                    listener.onLoad(item != null ? item.MedNetwork : "NO_NETWORK", position);
            }
        };
        if (paused)
            held = show;
        else
            show.run();
    }

    private void show(final PrineRelBannerResponseItem item) {
        final PrineRelPreferences prefs = PrineRelPreferences.getInstance();
        prefs.countPlacement(item, PrineRelPreferences.REQUEST);
        prefs.countPlacement(item, PrineRelPreferences.FILLED);
        prefs.countZone(zoneId, PrineRelPreferences.FILLED);
        TextView ad = new TextView(activity);
        ad.setText("Ad: " + item.MedNetwork + " (" + item.PlacementID + ")");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(0xFFFFE082);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.countPlacement(item, PrineRelPreferences.CLICK);
            }
        });
        int px = (int) (height * activity.getResources().getDisplayMetrics().density);
        container.removeAllViews();
        container.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px));
        prefs.countPlacement(item, PrineRelPreferences.IMPRESSION);
        prefs.countZone(zoneId, PrineRelPreferences.IMPRESSION);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (held != null) {
            Runnable show = held;
            held = null;
            show.run();
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        held = null;
        container.removeAllViews();
        if (container.getParent() instanceof ViewGroup)
            ((ViewGroup) container.getParent()).removeView(container);
        PrineRelManager.getInstance().remove(this);
    }
}
