/*
 * Shows one paged list of feed items in a fragment. It fetches pages through RequestManager and
 * merges them into one ListBaseAdapter with ad banners, a trailing empty row and, for the user's
 * own profile, a profile row and a header. Setup runs on action 161 of onAction, which reads the
 * arguments, subscribes to login and profile events and asks for page 0. Later pages come through
 * action 168, sent by the scroll listener. requestFeed picks one request method, whose callback
 * parses FeedItems into setDataFeed and, for paged feeds, then advances currentPage. The adapter's
 * listener turns row actions into like, share and navigation calls, and banner views follow the
 * fragment's pause, resume and destroy.
 */
package app;

import prinerel.sdk.PrineRelView;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.model.data.FeedItem;
import app.model.data.Profile;
import app.model.view.AmrAdView;
import app.model.view.FeedView;
import app.model.view.HeaderView;
import app.model.view.ProfileView;
import app.observer.PenguenObserver;
import app.observer.PenguenSubscription;
import app.org.AnalyticsHelper;
import app.org.LayoutFragment;
import app.org.LayoutListener;
import app.org.ListBaseAdapter;
import app.org.ListBaseAdapterListener;
import app.org.Preferences;
import app.org.RequestListener;
import app.org.RequestManager;
import app.org.Static;

import com.lorvanix.penguen.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment showing one paged feed list. Which feed it shows is fixed by its arguments: profile,
 * tag, editorial, section, author or the main feed, checked in that order. Ad banners are mixed
 * into the list as PrineRelView items.
 */
public class Feed extends LayoutFragment implements PenguenObserver, LayoutListener {
    /**
     * View-type codes passed to ListBaseAdapter.addItem and read back with getItemViewType in
     * onListGetView to choose a row layout; each row kind needs its own distinct value.
     */
    private final int TYPE_FEED = 0;
    private final int TYPE_FEED_TEXT = 1;
    private final int TYPE_PROFILE_ROW = 2;
    private final int TYPE_PROFILE_FEED_HEADER = 3;
    private final int TYPE_EMPTY_ROW = 4;
    private final int TYPE_BANNER = 5;

    /**
     * Feed selectors read from the arguments on action 161; a non-empty tagString or editorialGuid
     * selects that feed in requestFeed and also turns off scroll paging in action 168.
     */
    private String tagString = null;
    private String editorialGuid = null;

    private ListBaseAdapter adapter;

    /**
     * True only when the PROFILE argument is exactly "ME"; it then wins over every other selector,
     * and requestFeed needs a registered user with a Guid.
     */
    private Boolean isProfileFragment = false;

    /**
     * These selectors count only when their id is above zero; an id of 0 falls through to the next
     * feed kind in requestFeed.
     */
    private FeedItem.HeadItem.SectionItem sectionItem;
    private FeedItem.HeadItem.AuthorItem authorItem;

    /**
     * Like or dislike saved by requestLikeDislike so a LoginSuccess event can send it again;
     * action 166 with "OK" clears it.
     */
    private FeedItem waitingLoginToLikeItem = null;
    private boolean waitingLoginToActionIsDislike;

    /**
     * currentPage is the next page to fetch and grows only after a reply with at least one item;
     * lastRequestedPage is the page last sent. Action 168 fetches only while lastRequestedPage <
     * currentPage. Example: page 0 is sent (0,0), a reply with items gives (0,1), a scroll sends
     * page 1 (1,1), and an empty reply leaves (1,1), so paging stops.
     */
    private int currentPage = 0;
    private int lastRequestedPage = 0;
    /**
     * Set by action 176; a signed-out profile fragment opens Login from requestFeed only while
     * this is true.
     */
    private boolean tabSelected = false;
    /**
     * Sort key for the main and author feeds; null sends "PublishDate".
     */
    private String sortBy = null;
    private LayoutListener mainListener;

    /**
     * Only one listener is kept; a later call replaces it. It gets action 161 once setup in
     * onAction finishes.
     */
    @Override
    public void setOnLayoutListener(LayoutListener listener){
        this.mainListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAction(int action, Object object) {
        // Setup. Arguments are read afresh each time, so sending 161 again replaces the feed
        // selectors and starts over from page 0.
        if (action == 161) {
            tagString = this.getArguments() != null ? this.getArguments().getString("TAG") : null;
            editorialGuid = this.getArguments() != null ? this.getArguments().getString("EDITORIAL") : null;
            sectionItem = this.getArguments() != null ? this.getArguments().<FeedItem.HeadItem.SectionItem>getParcelable("SECTION") : null;
            authorItem = this.getArguments() != null ? this.getArguments().<FeedItem.HeadItem.AuthorItem>getParcelable("AUTHOR") : null;
            sortBy = this.getArguments() != null ? this.getArguments().getString("SORTBY") : null;

            // getString is checked for null before equals, so a missing PROFILE argument leaves
            // this false.
            isProfileFragment = this.getArguments() != null ? this.getArguments().getString("PROFILE") != null && this.getArguments().getString("PROFILE").equals("ME") : false;
            currentPage = 0;

            // These subscriptions drive update; without them a login started here would neither
            // replay the pending like nor load the profile feed.
            PenguenSubscription.getInstance().addObserver("LoginFailed", this);
            PenguenSubscription.getInstance().addObserver("LoginSuccess", this);
            PenguenSubscription.getInstance().addObserver("ProfileResponse", this);

            // Only the first matching non-profile selector is tracked, in the same order
            // requestFeed uses; the main feed tracks no screen here.
            if(!isProfileFragment && tagString != null){
                AnalyticsHelper.getInstance(getContext()).TrackScreen(R.string.ga_tag_page);
            }else if(!isProfileFragment && editorialGuid != null){
                AnalyticsHelper.getInstance(getContext()).TrackScreen(R.string.ga_editorial_page);
                // getArguments is non-null here because editorialGuid was read from it;
                // EDITORIAL_NAME is used only for tracking.
                AnalyticsHelper.getInstance(getContext()).TrackEditorialDetail(getArguments().getString("EDITORIAL_NAME"),editorialGuid);
            }else if(!isProfileFragment && sectionItem != null){
                AnalyticsHelper.getInstance(getContext()).TrackScreen(R.string.ga_section_page);
                AnalyticsHelper.getInstance(getContext()).TrackSectionDetail(sectionItem);
            }else if(!isProfileFragment && authorItem != null){
                AnalyticsHelper.getInstance(getContext()).TrackScreen(R.string.ga_authorFeeds);
            }


            // Scroll paging is attached only when the host activity is not Main, compared by class
            // name.
            if (!getActivity().getClass().getName().equals(Main.class.getName())) {
                getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                    }

                    // This runs on every scroll step while the last row is visible, and at once if
                    // the list fits on screen. Repeats are held back by the page check in action
                    // 168. Example: 10 rows, first visible 6, 4 visible gives 6 + 4 >= 10.
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // load the next page when the end of the list is reached
                        if (firstVisibleItem + visibleItemCount >= totalItemCount)
                            onAction(168, 1);
                    }
                });
            }

            // Asks for page 0; the reply builds and attaches the adapter in setDataFeed.
            requestFeed();

            if (mainListener != null)
                mainListener.onAction(161, null);

        } else if (action == 162) {
            // Reload. The adapter is emptied and page 0 is asked for again, so setDataFeed
            // rebuilds the list from scratch.
            currentPage = 0;
            clearAdapter();
            requestFeed();
        } else if (action == 166) {
            // object must be non-null for this action. Only "OK" clears the pending like, so a
            // later LoginSuccess will not send it again.
            if (object.equals("OK")) {
                waitingLoginToLikeItem = null;
                waitingLoginToActionIsDislike = false;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }else if (action == 167) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else if (action == 168) {
            // Tag and editorial feeds are fetched once, so only the other kinds page here.
            if (lastRequestedPage < currentPage && tagString == null && editorialGuid == null)
                requestFeed();

            Static.ShowTx();
        }else if(action == 176){
            // object must be an Integer; 1 marks the tab as selected and any other value as not
            // selected.
            tabSelected = (int)object == 1;
            // Selecting the profile tab reloads page 0 for a signed-in user, or else opens Login
            // with request code 163.
            if(isProfileFragment && tabSelected){
                if (Static.CurrentUser != null && Static.CurrentUser.Registered && Static.CurrentUser.Guid != null) {//profile feed
                    currentPage = 0;
                    requestFeed();
                } else {
                    startActivityForResult(new Intent(getActivity(), Login.class), 163);
                }
            }
        }
    }

    /**
     * Saves the item and direction before sending, so update can send the same action again after
     * LoginSuccess. This fragment is passed to Static.LikeDislikeFeed as its listener.
     */
    private void requestLikeDislike(FeedItem item, boolean isDislike) {

        waitingLoginToLikeItem = item;
        waitingLoginToActionIsDislike = isDislike;
        Static.LikeDislikeFeed(getActivity(),item, isDislike, this);

    }

    private void requestShare(FeedItem item) {
        Static.ShareFeedUrl(getActivity(), item);
    }
    /**
     * Picks one request per call. The profile branch fetches nothing for a signed-out user whose
     * tab is not selected.
     */
    private void requestFeed() {
        if (isProfileFragment) {
            if (Static.CurrentUser != null && Static.CurrentUser.Registered && Static.CurrentUser.Guid != null) {//profile feed
                requestProfileFeeds();
            } else {
                if (tabSelected) {
                    startActivityForResult(new Intent(getActivity(), Login.class), 163);
                }
            }
        } else if (tagString != null && tagString.length() > 0) {//tag feed
            requestTagFeeds();
        } else if (editorialGuid != null && editorialGuid.length() > 0) {//editorial feed
            requestEditorialFeeds();
        } else if (sectionItem != null && sectionItem.id > 0) {//section feed
            requestSectionFeeds();
        } else if (authorItem != null && authorItem.id > 0) {//author feed
            requestAuthorFeeds();
        } else {//main page feed
            // Example: currentPage 2 and no SORTBY argument give
            // main/feed?page=2&sortBy=PublishDate.
            lastRequestedPage = currentPage;
            RequestManager.getInstance(getContext().getApplicationContext()).get(String.format("main/feed?page=%d&sortBy=%s", currentPage, sortBy == null ? "PublishDate" : sortBy), new RequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray arr = response.getJSONArray("items");
                        // An empty items array adds nothing and leaves currentPage unchanged,
                        // which ends paging. A reply without an items key throws and lands in the
                        // catch.
                        if (arr != null && arr.length() > 0) {
                            FeedItem[] feeds = new FeedItem[arr.length()];
                            for (int i = 0; i < arr.length(); i++) {
                                feeds[i] = new FeedItem(arr.getJSONObject(i));
                            }
                            setDataFeed(feeds);
                            // Advanced after setDataFeed, so setDataFeed still sees 0 for the
                            // first page and rebuilds the adapter.
                            currentPage++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Needs Static.CurrentUser with a Guid, which requestFeed checks before calling.
     */
    private void requestProfileFeeds() {
        lastRequestedPage = currentPage;
        RequestManager.getInstance(getContext().getApplicationContext()).get(String.format("profiles/%s/feed?page=%d", Static.CurrentUser.Guid, currentPage), new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray arr = response.getJSONArray("items");
                    if (arr != null && arr.length() > 0) {
                        FeedItem[] feeds = new FeedItem[arr.length()];
                        for (int i = 0; i < arr.length(); i++) {
                            // Each item in the user's own feed is also recorded as liked in
                            // Preferences by its guid.
                            feeds[i] = new FeedItem(arr.getJSONObject(i));
                            //liked feeds
                            Preferences.getInstance(getActivity()).AddLike(feeds[i].guid);
                        }
                        setDataFeed(feeds);
                        currentPage++;
                    } else {
                        // An empty reply still calls setDataFeed. On page 0 the adapter is rebuilt
                        // with only the profile row and no likes header.
                        setDataFeed(null);//empty unchanged data for profile page
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestTagFeeds() {
        lastRequestedPage = currentPage;

        String tag = null;
        try {
            // The first character of the tag is dropped, the rest is encoded as windows-1254, and
            // + becomes %20. Example: a 5-character tag with a space in the middle sends 4
            // characters, with the space as %20.
            tag = URLEncoder.encode(tagString.substring(1), "windows-1254").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The tag request carries no page number and uses the fragment's context as given.
        RequestManager.getInstance(getContext()).get("tags/" + tag, new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray arr = response.getJSONArray("items");
                    if (arr != null && arr.length() > 0) {
                        FeedItem[] feeds = new FeedItem[arr.length()];
                        for (int i = 0; i < arr.length(); i++)
                            feeds[i] = new FeedItem(arr.getJSONObject(i));
                        setDataFeed(feeds);
                        currentPage++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void requestSectionFeeds() {
        lastRequestedPage = currentPage;
        // requestFeed has already checked that sectionItem.id is above zero.
        RequestManager.getInstance(getContext().getApplicationContext()).get(String.format("sections/%d/feed?page=%d", sectionItem.id, currentPage), new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray arr = response.getJSONArray("items");
                    if (arr != null && arr.length() > 0) {
                        FeedItem[] feeds = new FeedItem[arr.length()];
                        for (int i = 0; i < arr.length(); i++) {
                            feeds[i] = new FeedItem(arr.getJSONObject(i));
                        }
                        setDataFeed(feeds);
                        currentPage++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestAuthorFeeds() {
        lastRequestedPage = currentPage;
        // Pages like the main feed, keyed by the author id, with the same sort default.
        RequestManager.getInstance(getContext().getApplicationContext()).get(String.format("authors/%d/feed?page=%d&sortBy=%s", authorItem.id, currentPage, sortBy == null ? "PublishDate" : sortBy), new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray arr = response.getJSONArray("items");
                    if (arr != null && arr.length() > 0) {
                        FeedItem[] feeds = new FeedItem[arr.length()];
                        for (int i = 0; i < arr.length(); i++) {
                            feeds[i] = new FeedItem(arr.getJSONObject(i));
                        }
                        setDataFeed(feeds);
                        currentPage++;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One unpaged request. It neither records lastRequestedPage nor advances currentPage, so each
     * reply reaches setDataFeed as page 0 and replaces the list.
     */
    private void requestEditorialFeeds() {
        RequestManager.getInstance(getContext().getApplicationContext()).get(String.format("editorials/%s/feed", editorialGuid), new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray arr = response.getJSONArray("items");
                    if (arr != null && arr.length() > 0) {
                        FeedItem[] feeds = new FeedItem[arr.length()];
                        for (int i = 0; i < arr.length(); i++) {
                            feeds[i] = new FeedItem(arr.getJSONObject(i));
                        }
                        setDataFeed(feeds);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setDataFeed(FeedItem[] data) {

        // Rebuild path: taken for the first page, when no adapter exists yet, or when the list has
        // no adapter set.
        if (adapter == null || getListView().getAdapter() == null || currentPage == 0) {


            // Banner items are destroyed while still reachable through the adapter; after
            // removeAll the loop could no longer find them.
            if(adapter != null){
                for (int i = 0; i < adapter.getCount() ; i++) {
                    if(adapter.getItem(i) instanceof PrineRelView)
                        ((PrineRelView)adapter.getItem(i)).destroy();
                }
                adapter.removeAll();
            }else
                adapter = new ListBaseAdapter();

            // Profile lists start with the profile row. The likes header is added only when the
            // first page has items, so an empty profile shows just the profile row.
            if (isProfileFragment) {
                Static.getFacebookCoverUrl(getActivity(), this);
                adapter.addItem(null, TYPE_PROFILE_ROW);
                if (data != null && data.length > 0)
                    adapter.addItem(null, TYPE_PROFILE_FEED_HEADER);
            }
        }

        if (data != null) {

            // At most one empty row sits at the end: the old one is removed before new items go
            // in, and a fresh one is appended after them.
            if (adapter.getCount() > 0 && adapter.getItemViewType(adapter.getCount() - 1) == TYPE_EMPTY_ROW)
                adapter.removeItem(adapter.getCount() - 1);

            int addCount = 0;
            for (FeedItem item : data) {
                // Items whose type is "caricature" get TYPE_FEED and all others TYPE_FEED_TEXT;
                // onListGetView renders both with the same layout.
                adapter.addItem(item, item.type.equals("caricature") ? TYPE_FEED : TYPE_FEED_TEXT);
                // addCount restarts at 0 for each reply, so banners follow the 3rd, 8th and 13th
                // item of every page. For counts 1 and 2 the remainder is negative (-2, -1), so no
                // banner is added.
                addCount++;

                // a banner after the 3rd item and then after every 5th
                if((addCount-3) % 5 == 0){
                    adapter.addItem(Static.getBigBanner(getActivity(),adapter,getListView()), TYPE_BANNER);
                }
            }

            //boş satır ekleniyor
            adapter.addItem(null, TYPE_EMPTY_ROW);

        }

        // Page 0 attaches the adapter and its row listener to the list; later pages only notify,
        // without setting the adapter again.
        if(currentPage == 0) {
            adapter.setListener(listAdapterListener);
            getListView().setAdapter(adapter);
        }else
            adapter.notifyDataSetChanged();
    }

    /**
     * Destroys every banner and empties the adapter. The adapter object stays in the field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adapter != null){
            for (int i = 0; i < adapter.getCount() ; i++) {
                if(adapter.getItem(i) instanceof PrineRelView)
                    ((PrineRelView)adapter.getItem(i)).destroy();
            }
            adapter.removeAll();
        }
    }

    /**
     * A failure to start the activity is printed instead of thrown. The Login launches in onAction
     * and requestFeed go through here.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Banner items are paused here and resumed in onResume, in step with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount() ; i++) {
                if(adapter.getItem(i) instanceof PrineRelView)
                    ((PrineRelView)adapter.getItem(i)).pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null){
            // Redraws every row, so the profile row picks up the current Static.CurrentUser.
            adapter.notifyDataSetChanged();
            for (int i = 0; i < adapter.getCount() ; i++) {
                if(adapter.getItem(i) instanceof PrineRelView)
                    ((PrineRelView)adapter.getItem(i)).resume();
            }
        }
    }

    /**
     * Events from PenguenSubscription are not handled inline; they run in a Runnable posted to a
     * Handler on the calling thread's looper.
     */
    @Override
    public void update(final String action, final Object... data) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // After login, a profile fragment first asks for the profile, and the
                // ProfileResponse that follows loads the feed. Other fragments replay the pending
                // like or dislike, if there is one.
                if (action.equals("LoginSuccess")) {
                    if(isProfileFragment){
                        if (Static.CurrentUser != null && Static.CurrentUser.Registered && Static.CurrentUser.Guid != null)//profile feed
                            Static.GetProfile(getActivity(), Static.CurrentUser.Guid);
                    }else{
                        if (waitingLoginToLikeItem != null)
                            requestLikeDislike(waitingLoginToLikeItem, waitingLoginToActionIsDislike);
                    }
                } else if (action.equals("ProfileResponse")) {
                    if (isProfileFragment && Static.CurrentUser != null && Static.CurrentUser.Registered && Static.CurrentUser.Guid != null) {
                        // data[0] must be a Profile; responses for other users are ignored.
                        Profile profile = (Profile) data[0];
                        if (profile.Guid.equals(Static.CurrentUser.Guid))
                            requestFeed();
                    }
                }
            }
        });
    }

    /**
     * Used by reload (action 162), with the same banner teardown as onDestroy.
     */
    private void clearAdapter(){
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount() ; i++) {
                if(adapter.getItem(i) instanceof PrineRelView)
                    ((PrineRelView)adapter.getItem(i)).destroy();
            }
            adapter.removeAll();
        }
    }

    private ListBaseAdapterListener listAdapterListener = new ListBaseAdapterListener() {
        @Override
        public View onListGetView(int position, View convertView, ViewGroup parent) {
            // convertView is reused for every type except the empty row, which is inflated anew on
            // each call.
            int type = adapter.getItemViewType(position);
            switch (type) {
                case TYPE_FEED:
                case TYPE_FEED_TEXT:
                    final FeedItem item = (FeedItem) adapter.getItem(position);
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.layout_item_feed, null);
                        convertView.setTag(new FeedView(convertView));
                    }
                    ((FeedView) convertView.getTag()).setData(item, new LayoutListener() {
                        @Override
                        public void onAction(int action, Object object) {
                            System.out.println("FEED ACTION " + action + " " + object);
                            switch (action) {
                                case 165: {
                                    Intent intent = new Intent(getContext(), FeedDetail.class);
                                    intent.putExtra("FEED", item);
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
                                    requestShare(item);
                                    break;
                                case 167: {
                                    Intent intent = new Intent(getContext(), TagFeed.class);
                                    intent.putExtra("SECTION", item.headItem.sectionItem);
                                    startActivity(intent);
                                }

                                break;
                                case 161: {
                                    Intent intent = new Intent(getContext(), TagFeed.class);
                                    // object must be the tag String for this action.
                                    intent.putExtra("TAG", (String) object);
                                    startActivity(intent);
                                }
                                break;
                                case 164: {
                                    Intent intent = new Intent(getContext(), ProfileAuthor.class);
                                    intent.putExtra("AUTHOR", item.headItem.authorItem);
                                    startActivity(intent);
                                }
                                break;
                            }
                        }
                    }, false);
                    break;
                case TYPE_PROFILE_ROW:
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.profile_row, null);
                        convertView.setTag(new ProfileView(convertView));
                    }
                    ((ProfileView) convertView.getTag()).setData(Static.CurrentUser);
                    break;
                case TYPE_PROFILE_FEED_HEADER:
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.header_row, null);
                        convertView.setTag(new HeaderView(convertView));
                    }
                    ((HeaderView) convertView.getTag()).setData(getString(R.string.my_likes));
                    break;
                case TYPE_EMPTY_ROW:
                    convertView = getLayoutInflater().inflate(R.layout.row_empty, null);
                    break;
                case TYPE_BANNER:
                    // The adapter item is the banner object itself; its view is handed to the
                    // AmrAdView holder on every bind.
                    final PrineRelView banner = (PrineRelView) adapter.getItem(position);
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.row_amr_ad, null);
                        convertView.setTag(new AmrAdView(convertView));
                    }

                    ((AmrAdView) convertView.getTag()).setData(banner.getView());
                    break;
            }

            return convertView;
        }
    };
}
