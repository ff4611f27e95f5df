/*
 * Sends user activity events to both Google Analytics and the Facebook app-events logger. Each
 * public Track method builds a category, an action and a label from a feed item, author, section
 * or editorial. It then passes the same three strings to trackEvent and logFacebook. A single
 * instance is shared and created lazily with the first Context it is given. Google Analytics
 * trackers are created on first use and cached per TrackerName.
 */
package app.org;

import android.content.Context;
import android.os.Bundle;

import app.model.data.FeedItem;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorvanix.penguen.R;

import java.util.HashMap;

public class AnalyticsHelper {
    /**
     * Later getInstance calls ignore their Context argument and return this instance, which keeps
     * the first Context.
     */
    public static AnalyticsHelper instance;
    private HashMap<TrackerName, Tracker> trackers = new HashMap<>();
    private Context context;

    private AnalyticsHelper(Context context) {
        this.context = context;
    }

    public static AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsHelper(context);
        }
        return instance;
    }

    public enum TrackerName {APP_TRACKER,GLOBAL_TRACKER}

    /**
     * Synchronized so two callers cannot both create a tracker for the same name. The tracker is
     * cached in trackers and reused afterwards.
     */
    synchronized private Tracker getTracker(TrackerName trackerId) {
        if (! trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this.context);
            Tracker tracker;
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.app_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.app_tracker);
            }

            // Advertising ID collection is turned on once, when the tracker is created.
            tracker.enableAdvertisingIdCollection(true);
            trackers.put(trackerId,tracker);
        }

        return trackers.get(trackerId);
    }

    /**
     * The screen name is the text of the string resource. It is set on the tracker before the
     * screen-view hit is sent.
     */
    public void TrackScreen(int screenResourceId) {
        Tracker tracker = getTracker(TrackerName.APP_TRACKER);
        tracker.setScreenName(context.getString(screenResourceId));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void TrackFeedDetailForItem(FeedItem feedItem) {
        String categoryName;

        // A head item of type "author" reports under detail_with_author with the author's name.
        // Any other type reports under detail_with_section with the section item's name. Example:
        // guid 42 with title Hello gives the label "42 - Hello".
        if (feedItem.headItem.type.equals("author")) {
            categoryName = "detail_with_author";
        } else {
            categoryName = "detail_with_section";
        }

        String name ;
        if (feedItem.headItem.type.equals("author")) {
            name = feedItem.headItem.authorItem.name;
        } else {
            name = feedItem.headItem.sectionItem.name;
        }

        String label = feedItem.guid + " - "+feedItem.headItem.title;

        trackEvent(categoryName,name,label);
        logFacebook(categoryName,name,label);
    }

    public void TrackAuthorDetail(FeedItem.HeadItem.AuthorItem authorItem) {
        String categoryName = "author_detail";
        String action = authorItem.name ;
        // Label example: name N with id 7 gives "author - N - 7".
        String label = "author - "+ authorItem.name+" - "+authorItem.id;

        trackEvent(categoryName,action,label);
        logFacebook(categoryName,action,label);
    }


    public void TrackSectionDetail(FeedItem.HeadItem.SectionItem sectionItem) {
        String categoryName = "section_detail";
        String action = sectionItem.name ;
        String label = "section - "+sectionItem.name+" - "+sectionItem.id;

        trackEvent(categoryName,action,label);
        logFacebook(categoryName,action,label);
    }


    /**
     * The label uses the "section - " prefix with the given name and guid, in the same shape as
     * TrackSectionDetail.
     */
    public void TrackEditorialDetail(String name,String guid) {
        String categoryName = "editorial_detail";
        String action = name ;
        String label = "section - "+name+" - "+guid;

        trackEvent(categoryName,action,label);
        logFacebook(categoryName,action,label);
    }

    /**
     * Likes and shares pick the author or section name the same way as detail events, but report
     * under their own categories.
     */
    public void TrackLikeForItem(FeedItem feedItem) {
        String categoryName = "item_like";

        String name ;
        if (feedItem.headItem.type.equals("author")) {
            name = feedItem.headItem.authorItem.name;
        } else {
            name = feedItem.headItem.sectionItem.name;
        }

        String label = feedItem.guid + " - "+feedItem.headItem.title;

        trackEvent(categoryName,name,label);
        logFacebook(categoryName,name,label);
    }

    public void TrackShareForItem(FeedItem feedItem) {
        String categoryName = "item_share";

        String name ;
        if (feedItem.headItem.type.equals("author")) {
            name = feedItem.headItem.authorItem.name;
        } else {
            name = feedItem.headItem.sectionItem.name;
        }

        String label = feedItem.guid + " - "+feedItem.headItem.title;

        trackEvent(categoryName,name,label);
        logFacebook(categoryName,name,label);
    }

    /**
     * Advertorial clicks and impressions share one category and differ only in the action string.
     */
    public void TrackAdvertorialClickForItem(FeedItem feedItem) {
        String categoryName = "advertorial";
        String action = "click";
        String label = feedItem.guid + " - "+feedItem.headItem.title;

        trackEvent(categoryName,action,label);
        logFacebook(categoryName,action,label);
    }

    public void TrackAdvertorialImpressionForItem(FeedItem feedItem) {
        String categoryName = "advertorial";
        String action = "impression";
        String label = feedItem.guid + " - "+feedItem.headItem.title;

        trackEvent(categoryName,action,label);
        logFacebook(categoryName,action,label);
    }

    /**
     * Any exception while getting the tracker or sending is printed and dropped, so a Google
     * Analytics failure does not reach the caller.
     */
    private void trackEvent(String category,String action,String label) {
        try {
            Tracker tracker = getTracker(TrackerName.APP_TRACKER);

            tracker.send(new HitBuilders.EventBuilder().setCategory(category).
                    setAction(action).
                    setLabel(label).build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every event is logged under the same Facebook event name. The category becomes the content
     * type, and action and label are joined into the content id, e.g. "click - 42 - Hello". A new
     * logger is made on each call. Exceptions thrown here are not caught and propagate to the
     * Track method's caller.
     */
    private void logFacebook(String categoryName,String action,String label) {
        AppEventsLogger logger = AppEventsLogger.newLogger(this.context);
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_type", categoryName);
        parameters.putString("fb_content_id", action + " - " + label);
        logger.logEvent("fb_mobile_content_view", parameters);
    }
}
