/*
 * Shows an HTML interstitial ad full screen inside a DioGenericActivity. The constructor reads the
 * markup and JavaScript flag from the placement JSON. render builds a tinted root layout holding a
 * padded WebView and a top-right close area, loads the markup, and reports onAdShown. A
 * five-second CountDownTimer shows a countdown on the close button; only its onFinish re-enables
 * back and wires both close views to close(). Any link the page follows is sent to DioActivity as
 * a redirect, and the ad closes. close() uses rootLayout, so render must have run first.
 */
package io.display.sdk.ads;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioGenericActivity;
import io.display.sdk.DioSdkException;
import io.display.sdk.ads.supers.InterstitialAd;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialHtml extends InterstitialAd {
    private RelativeLayout closeArea;
    private RelativeLayout contentLayout;
    private RelativeLayout rootLayout;
    private WebView webView;
    private TextView closeButton;
    private String markup;
    private String impression;
    /**
     * Passed to setJavaScriptEnabled in render; it stays false if the key was missing.
     */
    private boolean jsEnabled;
    /**
     * Set true after a redirect is launched, and cleared before the markup loads and on each
     * finished page.
     */
    private boolean redirecting;

    /**
     * Keys are read in order and getString/getBoolean throw on a missing key, so an absent
     * "markup" or "jsEnabled" leaves it and every later field at its default (null or false).
     * A missing "imp" is read as null.
     */
    InterstitialHtml(String placementId, JSONObject data) {
        super(placementId, data);
        this.data = data;
        try {
            markup = data.getString("markup");
            impression = data.optString("imp", null);
            jsEnabled = data.getBoolean("jsEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs; the markup is loaded into the WebView in render, not here.
     */
    @Override
    public void preload(AdPreloadListener listener) throws DioSdkException {
        Log.d("io.dsplay.sdk", "preloading interstitial creative");
    }

    @Override
    public void render(DioGenericActivity act) {
        try {
            this.activity = act;
            // The close button is a square twice this size, inside a close area three times this
            // size.
            int closeSize = getPxToDp(26);
            int padding = getPxToDp(20);
            // Back stays disabled until the countdown's onFinish turns it on again.
            if (act instanceof DioGenericActivity)
                activity.setBackEnabled(false);

            rootLayout = new RelativeLayout(this.getContext());
            RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(rootLayoutParams);
            // ARGB colour with partial alpha, so the tint lets the activity show through around
            // the padded content.
            rootLayout.setBackgroundColor(Color.parseColor("#88AAAAAA"));

            contentLayout = new RelativeLayout(this.getContext());
            RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(contentLayoutParams);
            contentLayout.setPadding(padding, padding, padding, padding);

            webView = new WebView(this.getContext());
            RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            webViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            webView.setLayoutParams(webViewParams);

            HashMap<String, String> props = Controller.getInstance().deviceDescriptor.getProps();
            // Integer division happens before Math.round, so an odd width such as 1081 gives 540.
            // A missing "w" or "h" throws NumberFormatException into the catch below, which
            // finishes the activity.
            int halfWidth = Math.round(Integer.valueOf(props.get("w")) / 2);
            int halfHeight = Math.round(Integer.valueOf(props.get("h")) / 2);

            // Grows from nothing to full size over 300 ms, pivoting on the screen centre given in
            // absolute pixels.
            Animation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, halfWidth, halfHeight);
            scale.setDuration(300);
            rootLayout.startAnimation(scale);

            closeButton = new TextView(this.getContext());
            closeButton.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(closeSize * 2, closeSize * 2);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButton.setLayoutParams(closeButtonParams);
            closeButton.setGravity(Gravity.CENTER);
            // setBackground exists from API 16; older devices fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                closeButton.setBackground(this.createCloseBackground());
            else
                closeButton.setBackgroundDrawable(this.createCloseBackground());

            // Clicks are ignored until the countdown has finished
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { }
            });

            closeArea = new RelativeLayout(this.getContext());
            RelativeLayout.LayoutParams closeAreaParams = new RelativeLayout.LayoutParams(closeSize * 3, closeSize * 3);
            closeAreaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeAreaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeArea.setLayoutParams(closeAreaParams);
            // The "inch" prop picks the padding (left, top, right, bottom): a 5.5 inch device gets
            // 100, 15, 15, 100, and a 4.0 inch one gets 50, 7, 7, 50. Either way the button sits
            // toward the top-right corner, with a larger tap area to its left and below.
            closeArea.setPadding((Double.valueOf(props.get("inch")) > 4.0 ? 100 : 50), (Double.valueOf(props.get("inch")) > 4.0 ? 15 : 7), (Double.valueOf(props.get("inch")) > 4.0 ? 15 : 7), (Double.valueOf(props.get("inch")) > 4.0 ? 100 : 50));
            // No-op placeholder; onFinish replaces it with a listener that calls close().
            closeArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { }
            });

            // Runs for 5000 ms and ticks every 250 ms.
            new CountDownTimer(5000, 250) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows the remaining seconds rounded up: 4750 ms gives 4.75, shown as "5",
                    // and 4000 ms shows "4".
                    closeButton.setText(String.format(Locale.getDefault(), Integer.toString((int) Math.ceil((float) millisUntilFinished / 1000))));
                }

                @Override
                public void onFinish() {
                    closeButton.setText("X");
                    if (activity instanceof DioGenericActivity)
                        activity.setBackEnabled(true);

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close();
                        }
                    });
                    closeArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close();
                        }
                    });
                }
            }.start();

            // closeArea is added after contentLayout at index 1, so it is drawn above the WebView
            // and receives taps first.
            closeArea.addView(closeButton, 0);

            contentLayout.addView(webView, 0);
            rootLayout.addView(contentLayout, 0);
            rootLayout.addView(closeArea, 1);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Both branches return true, so the WebView itself never navigates. URLs
                    // containing "<html>" are only logged. Any other URL is passed to DioActivity
                    // as a "redirect" command with the URL under "clk", and the ad then closes.
                    if (url.contains("<html>"))
                        Log.d("io.display.sdk.ads", "loading: " + url);
                    else {
                        getContext().startActivity(new Intent(getContext(), DioActivity.class).putExtra("cmd", "redirect").putExtra("clk", url));
                        close();
                        redirecting = true;
                    }

                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The request-based overload on newer API levels forwards to the string
                    // version, so both behave the same.
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }

                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                    return super.shouldOverrideKeyEvent(view, event);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    // Only logs; resource loading itself is left to the WebView.
                    if (url.contains("<html>"))
                        Log.d("io.display.sdk.ads", "loading: " + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    redirecting = false;
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    return super.shouldInterceptRequest(view, request);
                }
            });

            // The layout is attached before the markup loads, so the WebView is on screen while
            // the page renders.
            if (activity instanceof DioGenericActivity)
                activity.setContentView(rootLayout);
            redirecting = false;
            // Must be set before loadData so that scripts in the markup run only when jsEnabled is
            // true.
            webView.getSettings().setJavaScriptEnabled(jsEnabled);
            // Base64, so '#' and '%' in the markup are not read as URL syntax.
            webView.loadData(Base64.encodeToString(markup.getBytes("UTF-8"), Base64.NO_WRAP), "text/html", "base64");

            // When the context is not a DioGenericActivity, the close area and countdown button
            // are hidden.
            if (this.getContext() != null && !(this.getContext() instanceof DioGenericActivity))
                closeArea.setVisibility(View.GONE);
            else
                closeArea.setVisibility(View.VISIBLE);
            // Reached only if every step above succeeded; any exception skips this report.
            Controller.getInstance().triggerPlacementAction("onAdShown", getPlacementId());
        } catch (Exception e) {
            // Covers failures such as null markup, which throws at getBytes, or unparsable device
            // props. The activity is finished without onAdShown being sent.
            if (activity != null && activity instanceof DioGenericActivity)
                activity.finish();
        }
    }

    /**
     * Called from the close button, the close area, or a redirect; each call plays the animation,
     * finishes the activity and sends onAdClose again.
     */
    private void close() {
        HashMap<String, String> props = Controller.getInstance().deviceDescriptor.getProps();
        int halfWidth = Math.round(Integer.valueOf(props.get("w")) / 2);
        int halfHeight = Math.round(Integer.valueOf(props.get("h")) / 2);

        // The reverse of render's animation: shrinks from full size to nothing around the same
        // centre pivot, also over 300 ms.
        Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, halfWidth, halfHeight);
        scale.setDuration(300);
        rootLayout.startAnimation(scale);
        if (activity != null && activity instanceof DioGenericActivity)
            activity.finish();
        // Sent after finish() is requested, whether or not the activity is a DioGenericActivity.
        Controller.getInstance().triggerPlacementAction("onAdClose", getPlacementId());
    }

    /**
     * Builds a black oval with a 1 px white stroke as the close button's background; a new
     * drawable is made on each call.
     */
    private Drawable createCloseBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.BLACK);
        background.setStroke(1, Color.WHITE);

        return background;
    }
}
