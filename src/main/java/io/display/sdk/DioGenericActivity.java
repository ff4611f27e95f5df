package io.display.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.display.sdk.ads.Ad;

import java.util.HashMap;

/**
 * Full-screen host of an interstitial. The ad is held here by placement id, so it outlives the
 * activity when the activity is recreated (a rotation) and renders again into the new one.
 */
public class DioGenericActivity extends Activity {

    private static final HashMap<String, Ad> ads = new HashMap<String, Ad>();

    public boolean suppressShutdownHandling;
    private boolean backEnabled = true;
    private String placementId;

    public static void start(Context context, Ad ad) {
        ads.put(ad.getPlacementId(), ad);
        context.startActivity(new Intent(context, DioGenericActivity.class)
                .putExtra("placement", ad.getPlacementId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placementId = getIntent().getStringExtra("placement");
        Ad ad = ads.get(placementId);
        if (ad == null) {
            finish();
            return;
        }
        ad.render(this);
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation (asked for by the ad, or by the user) recreates this activity; the ad stays.
        if (!suppressShutdownHandling && !isChangingConfigurations()) {
            ads.remove(placementId);
        }
    }
}
