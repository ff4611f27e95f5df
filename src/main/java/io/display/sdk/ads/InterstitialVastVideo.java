/*
 * Plays an interstitial video inside a full-screen DioGenericActivity and sends tracking beacons
 * for its playback. The constructor picks the first entry of the "videos" array, preload fetches
 * that video's file, and render later plays it back from the preloaded URI. render first matches
 * the activity orientation to the video's aspect; when it has to request a change, it returns
 * without building any views. After the player is prepared, a CountDownTimer polls the playback
 * position to update the countdown and skip labels and to fire progress and quartile beacons.
 * firedEvents is shared by every path, so each named event sends its beacons once until completion
 * clears it.
 */
package io.display.sdk.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import io.display.sdk.Controller;
import io.display.sdk.DioGenericActivity;
import io.display.sdk.DioSdkException;
import io.display.sdk.ads.supers.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends InterstitialAd and draws on its data, activity and beacon helpers; the rendering, timing
 * and tracking logic is in render and startCountdown.
 */
public class InterstitialVastVideo extends InterstitialAd {

    private VideoView videoView;
    private Boolean isShown = false;
    private Boolean skipShown = false;
    private FrameLayout rootFrame;
    private RelativeLayout videoHolder;
    /**
     * Both values are in seconds and are read from data in render; skippableIn falls back to 0
     * when the key is absent.
     */
    private int duration, skippableIn;

    private TextView skipLabel;
    private TextView countDownLabel;
    private int textSize;
    /**
     * Holds the event names already beaconed, plus keys of the form "progress:<second>" for
     * progress offsets; it is cleared when playback completes.
     */
    private List<String> firedEvents = new ArrayList<String>();
    /**
     * Maps an event name to its beacon URLs; the "impression" entry is built from the separate
     * impressions array.
     */
    private HashMap<String, List<String>> trackingEventUrls = new HashMap<String, List<String>>();
    /**
     * Keyed by whole seconds of playback position, so offsets are compared with the truncated
     * position in onTick.
     */
    private HashMap<Integer, List<String>> progressEventUrls = new HashMap<Integer, List<String>>();
    private CountDownTimer countDownTimer;
    private JSONObject videoObject;
    private float playbackProgress = 0;
    private int paddingLarge = 40;
    private int paddingSmall = 25;
    private int lastOffset = 0;

    public InterstitialVastVideo(String placementId, JSONObject data) {
        super(placementId, data);
        // If data has no "videos" array, the exception is only printed and videoObject stays null.
        parseVideo();
    }

    private void parseVideo() {
        try {
            // Only index 0 is used, and getVideoAdUrl reads the same index, so both refer to the
            // same video.
            videoObject = data.getJSONArray("videos").getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void preload(AdPreloadListener listener) throws DioSdkException {
        // The file is stored under the video's URL; render gets it back through
        // getPreloadedFileUri with the same URL.
        preloadFileByUrl(getVideoAdUrl());
    }

    private Boolean isLandscape() {
        // The value is null when width or height is missing, and a square video counts as
        // portrait. For example, 1280 by 720 gives true.
        Boolean isLandscape = null;
        try {
            isLandscape = (videoObject.getInt("width") > videoObject.getInt("height"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isLandscape;
    }

    /**
     * Each of the three sections has its own try block, so a missing key in one section leaves the
     * entries parsed by the other sections in place. render calls this every time it builds the
     * layout: put replaces existing lists by name, and the progress map is cleared before it is
     * refilled.
     */
    private void parseTrackingEvents() {
        try {
            JSONObject events = data.getJSONObject("trackingEvents");
            for (Iterator<String> iter = events.keys(); iter.hasNext(); ) {
                String eventName = iter.next();
                JSONArray eventUrls = events.getJSONArray(eventName);
                List<String> urls = new ArrayList<String>();
                for (int i = 0; i < eventUrls.length(); i++) {
                    urls.add(eventUrls.getString(i));
                }
                trackingEventUrls.put(eventName, urls);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } // dont worry if there aren't tracking events

        try {
            JSONArray impressions = data.getJSONArray("impressions");
            List<String> impressionUrls = new ArrayList<String>();
            for (int i = 0; i < impressions.length(); i++) {
                impressionUrls.add(impressions.getString(i));
            }
            trackingEventUrls.put("impression", impressionUrls);
        } catch (JSONException e) {
            e.printStackTrace();
        } // just ignore it if there isn't an impressions object

        try {
            JSONArray progressEvents = data.getJSONArray("progressEvents");
            // Clearing happens only after the array is found, so a second parse does not append
            // duplicate URLs for the same offset. If the key is missing, the old map is kept.
            progressEventUrls.clear();
            for (int i = 0; i < progressEvents.length(); i++) {
                JSONObject progress = progressEvents.getJSONObject(i);
                Integer offset = progress.getInt("offset");
                // Entries that share an offset go into one list; two entries with offset 5 are
                // both called at second 5.
                if (!progressEventUrls.containsKey(offset)) {
                    progressEventUrls.put(offset, new ArrayList<String>());
                }
                progressEventUrls.get(offset).add(progress.getString("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void render(DioGenericActivity act) {
    /*
     * Use DioGenericActivity to render a full screen overlay (Activity)
     */
        try {
            this.activity = act;

            // Cancels any timer left from an earlier render so that two timers never tick against
            // the same labels.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            int currentOrientation = this.activity.getResources().getConfiguration().orientation;
            // If the video has no width or height, isLandscape() returns null and unboxing throws,
            // which reaches the catch below and closes the activity.
            int requestedOrientation = this.isLandscape() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

            if (requestedOrientation != currentOrientation) {
                // The flag is set on the activity before the orientation request, on the path
                // where nothing else is done in this call.
                activity.suppressShutdownHandling = true;

                if (requestedOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // The USER_ landscape and portrait constants exist only above API 17, so older
                    // devices fall back to the SENSOR_ variants.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
                // No views, tracking parse, impression or onAdShown happen on this path.
                return;
            }

            activity.setBackEnabled(false);

            textSize = 14;


            // Must run before any fireEvent call, because fireEvent only calls URLs that are
            // already in trackingEventUrls.
            parseTrackingEvents();

            rootFrame = new FrameLayout(activity);

            videoHolder = new RelativeLayout(activity);
            videoView = new VideoView(activity);

            RelativeLayout.LayoutParams videoViewLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            videoViewLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                videoViewLayout.addRule(RelativeLayout.START_OF);
            }
            videoView.setLayoutParams(videoViewLayout);


            float scale = activity.getResources().getDisplayMetrics().density;
            // Converts dp to pixels with rounding; at density 2.0, 3 dp gives (int)6.5 = 6 px, and
            // 25 dp gives 50 px.
            int textPadding = (int) (3 * scale + 0.5f);
            int extraPadding = (int) (scale * 25 + 0.5f);

            skipLabel = new TextView(activity);

            skipLabel.setTextColor(Color.parseColor("#EEEEEE"));
            skipLabel.setShadowLayer(1, 2, 2, Color.parseColor("#222222"));

            skipLabel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            skipLabel.setPadding(textPadding, textPadding, extraPadding, extraPadding);

            skipLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // Until enableSkip replaces this listener, a tap on the label does nothing.
            skipLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View skip) {
                }
            });


            this.activity.setContentView(this.rootFrame);


            rootFrame.addView(videoHolder);
            // Child order sets the drawing order: the video sits at index 0 and the skip label at
            // index 1, above it.
            videoHolder.addView(videoView, 0);
            videoHolder.addView(skipLabel, 1);

            RelativeLayout.LayoutParams countDownLabelPosition = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            countDownLabelPosition.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            countDownLabelPosition.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            countDownLabel = new TextView(activity);
            countDownLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            countDownLabel.setTextColor(Color.parseColor("#555555"));
            countDownLabel.setShadowLayer(1, 2, 2, Color.parseColor("#EEEEEE"));
            countDownLabel.setLayoutParams(countDownLabelPosition);
            videoHolder.addView(countDownLabel);


            videoHolder.setBackgroundColor(Color.BLACK);

            RelativeLayout.LayoutParams videoLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            );

            videoView.setLayoutParams(videoLayout);

            // A missing "duration" throws here and ends in the catch below, which finishes the
            // activity. A skippableIn of 0 means the skip label is never enabled.
            duration = data.getInt("duration");
            skippableIn = data.has("skippableIn") ? data.getInt("skippableIn") : 0;

            videoView.setVideoURI(getPreloadedFileUri(getVideoAdUrl()));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    // The countdown starts only once the player is prepared, so all timing follows
                    // the player's position and not wall-clock time from render.
                    player.start();
                    fireEvent("start");

                    startCountdown(duration, skippableIn);
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer player, int what, int extra) {
                    String mediaError = "video error no." + Integer.toString(what);
                    Controller.getInstance().logError(mediaError);
                    // Handled here, so the video view does not go on to the completion listener
                    // and report onAdCompleted for a video that failed; the ad closes as on skip.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    activity.finish();
                    return true;
                }
            });


            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {

                    // "complete" may already have been fired by quartile step 4 in onTick;
                    // firedEvents stops the beacons from being sent a second time.
                    fireEvent("complete");
                    lastOffset = 0;
                    // After this clear, every event can be beaconed again if the same object is
                    // rendered again.
                    firedEvents.clear();

                    Controller.getInstance().triggerPlacementAction("onAdCompleted", getPlacementId());
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    ((Activity) getContext()).finish();
                }
            });


            if (data.has("clickUrl")) {
                // The click URL is stored again under "clk" in the same data object before the
                // touch listener that calls redirect is installed.
                data.put("clk", data.getString("clickUrl"));

                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        // Only ACTION_UP acts, but true is returned for every action, so the whole
                        // gesture is consumed by this listener.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            Log.d("io.display.sdk", "videoView.setOnClickListener.onTouch");

                            fireEvent("click");
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            redirect();

                        }
                        return true;
                    }
                });
            }

            // Reached only after the views and listeners are set up, so the orientation-change
            // return never reports an impression.
            fireEvent("impression");
            Controller.getInstance().triggerPlacementAction("onAdShown", getPlacementId());
        } catch (Exception e) {
            // Any failure, including a missing JSON key or a null isLandscape result, closes the
            // activity without onAdShown.
            this.activity.finish();
            return;
        }
    }

    public String getVideoAdUrl() {
        // Returns the empty string when the first video or its "url" is missing.
        String adUrl = "";
        try {
            adUrl = ((JSONObject) data.getJSONArray("videos").get(0)).getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adUrl;
    }

    private void fireEvent(String event) {
        // The name is recorded even when it has no URLs, so each event name fires at most once
        // until firedEvents is cleared.
        if (!firedEvents.contains(event)) {
            firedEvents.add(event);
            if (trackingEventUrls.containsKey(event)) {
                for (String url : trackingEventUrls.get(event)) {
                    callBecon(url);
                }
            }
        }
    }

    private void startCountdown(int duration, int skippableIn) {
        // Runs for duration plus 10 seconds and ticks every 800 ms; with a duration of 30 that is
        // 40000 ms. Because ticks come more often than once per second, two ticks can fall in the
        // same second, and the firedEvents checks below absorb the repeat.
        countDownTimer = new CountDownTimer((duration + 10) * 1000, 800) {
            public void onTick(long millisecsTillFinish) {
                // Integer division truncates the position, so 14900 ms counts as second 14.
                int currentTime = videoView.getCurrentPosition() / 1000;

                int remainingTime = duration - currentTime;
                updateCountdownText(remainingTime);
                // With skippableIn 5, second 3 shows "Skip in 2"; from second 5 on, enableSkip
                // runs on every tick and sets the label and listener again each time.
                if (skippableIn > 0) {
                    int skippableInLeft = skippableIn - currentTime;
                    if (skippableInLeft > 0) {
                        updateSkipText(skippableInLeft);
                    } else {
                        enableSkip();
                    }
                }

                // Offsets match whole seconds of playback position. Each offset is recorded in
                // firedEvents, so a second seen by two ticks calls its URLs once.
                if (progressEventUrls.containsKey(currentTime) && !firedEvents.contains("progress:" + currentTime)) {
                    firedEvents.add("progress:" + currentTime);
                    List<String> urls = progressEventUrls.get(currentTime);
                    for (String url : urls) {
                        callBecon(url);
                    }
                }

                // fire events firstQuartile, midpoint, thirdQuartile and Complete

                // The step is the number of whole quarters played, so with a duration of 30 the
                // events fire at seconds 8, 15, 23 and 30 (or at the real end, onCompletion), never
                // before their point. A duration of 0 gives no quartile events.
                if (duration > 0) {
                    // The quartile step is an integer (currentTime * 4 / duration); at second 8 of
                    // 30 it is 32 / 30 = 1.
                    int step = currentTime * 4 / duration;
                    switch (step) {
                        case 1:
                            fireEvent("firstQuartile");
                            break;
                        case 2:
                            fireEvent("midPoint");
                            break;
                        case 3:
                            fireEvent("thirdQuartile");
                            break;
                        case 4:
                            fireEvent("complete");
                            break;
                        default:
                            break;
                    }
                }
            }

            public void onFinish() {
            }

        }.start();
    }


    /**
     * The skip path stops playback and finishes the activity, but it fires no "complete" event and
     * no onAdCompleted.
     */
    private void enableSkip() {
        skipShown = true;
        skipLabel.setText("Skip");
        skipLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View skip) {
                // Playback is stopped before the activity finishes, so the completion listener has
                // no chance to report the skipped video as completed.
                videoView.stopPlayback();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                activity.finish();
            }
        });

    }

    private void updateSkipText(int secondsLeft) {
        // The label is null until render builds the layout, so a call made before that does
        // nothing.
        if (skipLabel != null) {
            skipLabel.setText("Skip in " + String.valueOf(secondsLeft));
        }
    }

    private void updateCountdownText(int secondsLeft) {
        if (countDownLabel != null) {

            // remainingTime comes from the declared duration and not from the player, so it can
            // differ from the real end of the file.
            countDownLabel.setText("Video will end in " + String.valueOf(secondsLeft) + " seconds");
        }
    }

}
