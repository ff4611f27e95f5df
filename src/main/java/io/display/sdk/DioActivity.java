/*
 * Short-lived activity that carries out a command for an ad, then finishes without showing any UI
 * of its own.
 */
package io.display.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Carries out a command for an ad and closes; "redirect" opens the click URL "clk".
 */
public class DioActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The constant is compared first, so a missing "cmd" extra is simply ignored.
        if ("redirect".equals(intent.getStringExtra("cmd"))) {
            String clk = intent.getStringExtra("clk");
            try {
                // The click URL opens in whatever app handles ACTION_VIEW for it. If none does,
                // the failure is logged.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clk)));
            } catch (ActivityNotFoundException e) {
                Controller.getInstance().logError("could not open click url : " + clk);
            }
        }
        // Reached on every path, so the activity never stays open.
        finish();
    }
}
