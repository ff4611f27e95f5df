/*
 * Shows one feed item in detail, taking its guid from a deep-link GUID extra or from a FEED
 * parcelable, then requests the item's detail and fills a list with the item, an optional
 * related-content grid, a banner and a spacer row. Views, analytics, the bottom navigation and the
 * scroll detector are wired only inside prepareForStartAfterRequest, after the response arrives,
 * so listView stays null until then. Row taps come back through the adapter listener as action
 * ids. A like or dislike request remembers its item so that a later LoginSuccess notification can
 * send it again.
 */
package app;

import prinerel.sdk.PrineRelView;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.model.data.ExploreItem;
import app.model.data.FeedItem;
import app.model.view.AmrAdView;
import app.model.view.ExploreView;
import app.model.view.FeedView;
import app.observer.PenguenObserver;
import app.observer.PenguenSubscription;
import app.org.AbsListViewScrollDetector;
import app.org.AnalyticsHelper;
import app.org.BaseAppCompatActivity;
import app.org.LayoutListener;
import app.org.ListBaseAdapter;
import app.org.ListBaseAdapterListener;
import app.org.RequestListener;
import app.org.RequestManager;
import app.org.Static;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvanix.penguen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is passed as the result listener to Static.LikeDislikeFeed, which answers in
 * onAction, and it is registered for notifications that arrive in update.
 */
public class FeedDetail extends BaseAppCompatActivity implements PenguenObserver, LayoutListener {
    private ListBaseAdapter adapter;
    private ListView listView;
    private ActionBar actionBar;
    private PopupWindow popup;
    private String feedGuid;
    /**
     * True only when the GUID extra was present; it turns off the advertorial redirect in
     * prepareForStartAfterRequest.
     */
    private boolean isFromDeepLink;
    private AHBottomNavigation navigation;
    /**
     * Starts as the intent's FEED, if any, and is replaced by the response's "item" when the
     * response has one.
     */
    private FeedItem feed;
    /**
     * Holds the kind of the pending request (true for dislike) that goes with
     * waitingLoginToLikeItem.
     */
    private boolean waitingLoginToActionIsDislike;

    /**
     * View-type ids passed to adapter.addItem and read back in onListGetView. TYPE_FEED and
     * TYPE_FEED_TEXT use the same layout, but they are recycled as separate types.
     */
    private final int TYPE_FEED = 0,
            TYPE_FEED_TEXT = 1,
            TYPE_FEED_RELATED = 2,
            TYPE_FEED_EMPTY_ROW = 3,
            TYPE_BANNER = 4,
            TYPE_FEED_EMPTY_THIN_ROW = 5;

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 165 marks the content as shared through Static.SetAsShared.
        if (requestCode == 165) {
            Static.SetAsShared(this);
        }
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.layout_list_no_swipe);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.layout_actionbar);
        actionBar.getCustomView().findViewById(R.id.header_image).setVisibility(View.GONE);
        actionBar.getCustomView().findViewById(R.id.header_text).setVisibility(View.VISIBLE);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // The GUID extra takes precedence, so a deep link starts with feed null until the response
        // arrives.
        if (getIntent().hasExtra("GUID")) {
            feedGuid = getIntent().getStringExtra("GUID");
            isFromDeepLink = true;
        } else {
            isFromDeepLink = false;
            feed = getIntent().getParcelableExtra("FEED");
            feedGuid = feed != null ? feed.guid : null;
        }
        // With no guid from either source, the screen closes without a request or any observer
        // registration.
        if (feedGuid == null) {
            finish();

        } else {
            Static.log("FEED_DETAIL", feedGuid);
            requestRelatedContent();
            // Pairs with the ShowInterstitial notification sent from onStop.
            PenguenSubscription.getInstance().notifyObservers("PrepareInterstitial");
            PenguenSubscription.getInstance().addObserver("NetworkStatusChanged", this);
            PenguenSubscription.getInstance().addObserver("LoginFailed", this);
            PenguenSubscription.getInstance().addObserver("LoginSuccess", this);
        }
    }

    private void requestRelatedContent() {
        // For example, guid "abc" requests "contents/abc/detail".
        RequestManager.getInstance(getApplicationContext()).get(String.format("contents/%s/detail", feedGuid), new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // Without "item", the intent's feed is kept. On a deep link that is null, so
                    // prepareForStartAfterRequest closes the screen.
                    if (json.has("item"))
                        feed = new FeedItem(json.getJSONObject("item"));
                    // Must run before the adapter is built and attached, because it assigns
                    // listView, which is used for the banner and setAdapter below.
                    prepareForStartAfterRequest();
                    if (adapter == null)
                        adapter = new ListBaseAdapter();
                    // A "caricature" item becomes TYPE_FEED; any other type, for example "text",
                    // becomes TYPE_FEED_TEXT.
                    adapter.addItem(feed, feed.type.equals("caricature") ? TYPE_FEED : TYPE_FEED_TEXT);
                    // Three related items give four rows: the feed, a grid holding the three
                    // feeds, the banner and an empty row. A missing or empty related.items list
                    // gives only the feed row.
                    if (json.has("related") && json.getJSONObject("related").has("items") && json.getJSONObject("related").getJSONArray("items").length() > 0) {
                        JSONArray items = json.getJSONObject("related").getJSONArray("items");
                        ArrayList<FeedItem> gridFeeds = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            gridFeeds.add(new FeedItem(items.getJSONObject(i)));
                        }
                        ExploreItem gridItem = new ExploreItem();
                        gridItem.topContents = gridFeeds;
                        adapter.addItem(gridItem, TYPE_FEED_RELATED);
                        adapter.addItem(Static.getBigBanner(FeedDetail.this, adapter, listView), TYPE_BANNER);
                        adapter.addItem(null, TYPE_FEED_EMPTY_ROW);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // The listener is set before setAdapter so that the first getView calls can
                    // find it.
                    adapter.setListener(listener);
                    listView.setAdapter(adapter);
                } catch (Exception exp) {
                    exp.printStackTrace();
                    finish();
                }

            }
        });

    }

    private void prepareForStartAfterRequest() {
        if (feed == null) {
            finish();
            return;
        }
        // open advertorial url if exists
        if (!isFromDeepLink && feed.advert != null && feed.advert.url != null && feed.advert.url.length() > 0) {
            advertorialClicked();
            finish();
            return;
        }


        ((TextView) actionBar.getCustomView().findViewById(R.id.header_text)).setText(feed.headItem.title);
        AnalyticsHelper.getInstance(this).TrackScreen(R.string.ga_feed_detail);
        AnalyticsHelper.getInstance(this).TrackFeedDetailForItem(feed);
        listView = (ListView) findViewById(R.id.listView1);
        navigation = (AHBottomNavigation) findViewById(R.id.bottomNavigation);
        Static.ShowTx();
        addBottomMenu(navigation, null);
        // The threshold is set before the detector is attached as the list's scroll listener.
        scrollDetector.setScrollThreshold();
        scrollDetector.setListView(listView);
        listView.setOnScrollListener(scrollDetector);
    }

    /**
     * Callers check first that feed.advert.url is non-empty. The click is tracked, then the url
     * opens through an ACTION_VIEW intent.
     */
    private void advertorialClicked() {
        AnalyticsHelper.getInstance(FeedDetail.this).TrackAdvertorialClickForItem(feed);
        String url = feed.advert.url;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void requestLikeDislike(final FeedItem item, boolean isDislike) {
        // The item and its kind are remembered so that update can send the request again on
        // LoginSuccess. onAction clears them once an "OK" result arrives.
        waitingLoginToLikeItem = item;
        waitingLoginToActionIsDislike = isDislike;
        Static.LikeDislikeFeed(this, item, isDislike, FeedDetail.this);
    }
    private FeedItem waitingLoginToLikeItem = null;

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until the first response, so there are no rows to refresh before
        // then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Static.SHARE_FEED_ITEM, when set, is flagged sharable each time this screen stops.
        if (Static.SHARE_FEED_ITEM != null) Static.SHARE_FEED_ITEM.isSharable = true;
        PenguenSubscription.getInstance().notifyObservers("ShowInterstitial");
    }

    /**
     * PrineRelView rows own ad resources, so each is destroyed before the adapter is emptied.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof PrineRelView) ((PrineRelView) adapter.getItem(i)).destroy();
            }
            adapter.removeAll();
        }
        // After the rows are released, the activity drops its references to the feed, views,
        // pending like and popup.
        feed = null;
        adapter = null;
        listView = null;
        waitingLoginToLikeItem = null;
        actionBar = null;
        feedGuid = null;
        popup = null;
    }

    @Override
    public void onAction(int actionId, Object object) {
        // Action 166 with "OK" clears the pending like or dislike and redraws the rows.
        if (actionId == 166 && object.equals("OK")) {
            waitingLoginToLikeItem = null;
            waitingLoginToActionIsDislike = false;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(final String action, final Object... data) {
        Static.log("NOTIFY_ACTION", action);
        // The Handler is bound to the calling thread's Looper, so the branch below runs later on
        // that thread, not inside update.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (action.equals("NetworkStatusChanged")) {
                    if (data[0].equals("disconnected")) {
                        // An existing popup is dismissed before it is replaced, so only one is
                        // tracked. "connected" only dismisses it.
                        if (popup != null) popup.dismiss();
                        popup = Static.ShowConnectionPopup(FeedDetail.this);
                    } else if (data[0].equals("connected")) if (popup != null) popup.dismiss();

                } else if (action.equals("LoginSuccess")) {
                    // Only LoginSuccess is acted on here; it sends again the like or dislike
                    // stored by requestLikeDislike, if there is one.
                    if (waitingLoginToLikeItem != null)
                        requestLikeDislike(waitingLoginToLikeItem, waitingLoginToActionIsDislike);
                }
            }
        });
    }


    private ListBaseAdapterListener listener = new ListBaseAdapterListener() {
        @Override
        public View onListGetView(final int position, View convertView, ViewGroup parent) {
            // The view type chooses the layout. The holder stored as the view's tag is reused
            // whenever convertView is recycled.
            int type = adapter.getItemViewType(position);
            if (type == TYPE_FEED || type == TYPE_FEED_TEXT) {
                final FeedItem item = (FeedItem) adapter.getItem(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.layout_item_feed, null);
                    convertView.setTag(new FeedView(convertView));
                }
                ((FeedView) convertView.getTag()).setData(item, new LayoutListener() {
                    @Override
                    public void onAction(int actionId, Object object) {
                        Intent intent;
                        System.out.println("FEED ACTION " + actionId + " " + object);
                        // 167 opens the section, 161 opens a tag, 165 handles an image tap, 162
                        // and 166 request like and dislike, 163 shares and 164 opens the author.
                        // Other ids are ignored.
                        switch (actionId) {
                            case 167:
                                intent = new Intent(FeedDetail.this, TagFeed.class);
                                intent.putExtra("SECTION", item.headItem.sectionItem);
                                startActivity(intent);
                                break;
                            case 161:
                                String tag = (String) object;
                                intent = new Intent(FeedDetail.this, TagFeed.class);
                                intent.putExtra("TAG", tag);
                                startActivity(intent);
                                break;
                            case 165:
                                // This checks the activity's feed, not the row's item, for an
                                // advert url.
                                if (feed.advert != null && feed.advert.url != null && feed.advert.url.length() > 0) {
                                    advertorialClicked();
                                } else {
                                    // For this action the object is the tapped image's index,
                                    // which is forwarded as IMAGE_POS.
                                    int imagePos = (Integer) object;
                                    intent = new Intent(FeedDetail.this, ImageViewZoom.class);
                                    intent.putExtra("FEED", item);
                                    intent.putExtra("IMAGE_POS", imagePos);
                                    startActivity(intent);
                                }
                                break;
                            case 162:
                                requestLikeDislike(item, false);
                                break;
                            case 166:
                                requestLikeDislike(item, true);
                                break;
                            case 163:
                                Static.ShareFeedUrl(FeedDetail.this, item);
                                break;
                            case 164:
                                intent = new Intent(FeedDetail.this, ProfileAuthor.class);
                                intent.putExtra("AUTHOR", item.headItem.authorItem);
                                startActivity(intent);
                                break;
                        }
                    }
                }, true);

            } else if (type == TYPE_FEED_RELATED) {
                ExploreItem relatedItem = (ExploreItem) adapter.getItem(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.layout_item_explore, null);
                    convertView.setTag(new ExploreView.TopContentsView(convertView, false));
                }
                ((ExploreView.TopContentsView) convertView.getTag()).setData(relatedItem, R.string.top_contents_related, null, false, false);

            } else if (type == TYPE_FEED_EMPTY_ROW) {
                // Empty rows ignore convertView and inflate a new view on every call.
                convertView = getLayoutInflater().inflate(R.layout.row_empty, null);

            } else if (type == TYPE_FEED_EMPTY_THIN_ROW) {
                convertView = getLayoutInflater().inflate(R.layout.row_empty_thin, null);

            } else if (type == TYPE_BANNER) {
                // The adapter item for a banner row is the PrineRelView itself; its view is handed
                // to the row holder.
                PrineRelView banner = (PrineRelView) adapter.getItem(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.row_amr_ad, null);
                    convertView.setTag(new AmrAdView(convertView));
                }
                ((AmrAdView) convertView.getTag()).setData(banner.getView());
            }
            return convertView;
        }
    };

    private final AbsListViewScrollDetector scrollDetector = new AbsListViewScrollDetector() {
        @Override
        public void onScrollUp() {
            // Scrolling up hides the bottom navigation and scrolling down shows it again.
            hideTabMenu(navigation, listView);
        }

        @Override
        public void onScrollDown() {
            showTabMenu(navigation, listView);
        }

        @Override
        public void setScrollThreshold() {
            // The threshold in pixels comes from the fab_scroll_threshold dimension resource.
            setScrollThreshold(getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold));
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
        }

    };

}
