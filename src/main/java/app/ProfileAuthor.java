/*
 * Shows one author's profile as a single list. The author passed in the "AUTHOR" intent extra
 * titles the action bar. A request to the authors/<id> endpoint then returns the full author,
 * whose top contents, all contents and sections become adapter rows. The adapter and onListGetView
 * share the row-type constants: each type picks a layout and fills it through the holder kept in
 * the row's tag. A scroll detector hides the bottom navigation on upward scrolls and shows it on
 * downward ones, and closing the screen drops held references and posts a "ShowInterstitial" event
 * to the shared subscription.
 */
package app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.data.ExploreItem;
import app.model.data.FeedItem;
import app.model.view.AuthorProfileView;
import app.model.view.ExploreView;
import app.observer.PenguenSubscription;
import app.org.AbsListViewScrollDetector;
import app.org.AnalyticsHelper;
import app.org.BaseAppCompatActivity;
import app.org.ListBaseAdapter;
import app.org.ListBaseAdapterListener;
import app.org.RequestListener;
import app.org.RequestManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvanix.penguen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileAuthor extends BaseAppCompatActivity {
    /**
     * Starts as the parceled author from the intent and is replaced by the parsed server copy once
     * requestAuthor succeeds. The profile row and both content headers read this field rather than
     * their adapter item.
     */
    private FeedItem.HeadItem.AuthorItem authorItem;
    private ListView listView;
    private ListBaseAdapter adapter;
    private AHBottomNavigation navigation;

    /**
     * Row types passed with each adapter.addItem call and compared in onListGetView; a row's type
     * decides both its layout and the holder class stored in its tag.
     */
    private final int TYPE_TOP_CONTENTS=1;
    private final int TYPE_FEED_EMPTY_ROW=2;
    private final int TYPE_AUTHOR_PROFILE_ROW=3;
    private final int TYPE_SECTIONS=4;
    private final int TYPE_ALL_CONTENTS =5;

    @Override
    public void initialize(Bundle savedInstanceState) {

        // The custom action bar layout holds an image header and a text header. This screen hides
        // the image and shows the text, which is set below to the author's name.
        final ActionBar abar = this.getSupportActionBar();
        abar.setDisplayShowCustomEnabled(true);
        abar.setCustomView(R.layout.layout_actionbar);
        abar.getCustomView().findViewById(R.id.header_image).setVisibility(View.GONE);
        abar.getCustomView().findViewById(R.id.header_text).setVisibility(View.VISIBLE);
        abar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        // Read before the analytics calls and the header text, which both dereference it. Search
        // tabs put an AuthorItem under this key when an author row is tapped.
        authorItem = getIntent().getParcelableExtra("AUTHOR");

        AnalyticsHelper.getInstance(this).TrackScreen(R.string.ga_author_profile);
        AnalyticsHelper.getInstance(this).TrackAuthorDetail(authorItem);

        ((TextView) abar.getCustomView().findViewById(R.id.header_text)).setText(authorItem.name);


        // The list view must exist before requestAuthor, because its response callback assigns the
        // adapter to listView.
        setContentView(R.layout.layout_list_no_swipe);
        listView =  (ListView) findViewById(R.id.listView1);
        setDataFeed();

        // Asynchronous: the list has no adapter until a response arrives and parses without an
        // exception.
        requestAuthor();


        navigation = (AHBottomNavigation) this.findViewById(R.id.bottomNavigation);
        this.addBottomMenu(navigation, null);

        // The threshold is set before the detector is given the list and attached as its scroll
        // listener.
        scrollDetector.setScrollThreshold();
        scrollDetector.setListView(listView);
        listView.setOnScrollListener(scrollDetector);
    }

    private void setDataFeed()
    {
    }

    private void requestAuthor() {
        // For an author with id 42 the relative path is "authors/42". The response is read as
        // holding an "author" object.
        RequestManager.getInstance(this.getApplicationContext()).get(String.format("authors/%s", authorItem.id), new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try
                {
                    // A new adapter is built on each response and attached only at the end, so an
                    // exception part way leaves the list as it was.
                    adapter = new ListBaseAdapter();
                    JSONObject jauthor = response.getJSONObject("author");
                    authorItem = new FeedItem.HeadItem.AuthorItem(jauthor);
                    // The profile row comes first. Rows then follow in this order: top contents,
                    // all contents, one per section, and a closing empty row.
                    adapter.addItem(authorItem, TYPE_AUTHOR_PROFILE_ROW);
                    // A missing or empty array adds no row. An author with no contents therefore
                    // shows only the profile row, any sections and the empty row.
                    if(jauthor.has("topContents") && jauthor.getJSONArray("topContents").length()>0)
                    {
                        JSONArray jitems = jauthor.getJSONArray("topContents");
                        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
                        for (int i = 0; i < jitems.length(); i++) {
                            items.add(new FeedItem(jitems.getJSONObject(i)));
                        }
                        ExploreItem explore = new ExploreItem();
                        explore.topContents =items;
                        adapter.addItem(explore, TYPE_TOP_CONTENTS);
                    }

                    if(jauthor.has("contents") && jauthor.getJSONArray("contents").length()>0)
                    {
                        JSONArray jitems = jauthor.getJSONArray("contents");
                        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
                        for (int i = 0; i < jitems.length(); i++) {
                            items.add(new FeedItem(jitems.getJSONObject(i)));
                        }
                        ExploreItem explore = new ExploreItem();
                        // The full list is stored in the same topContents field. Only the
                        // TYPE_ALL_CONTENTS row type makes getView use the all-contents header.
                        explore.topContents =items;
                        adapter.addItem(explore, TYPE_ALL_CONTENTS);
                    }

                    if(jauthor.has("sections") && jauthor.getJSONArray("sections").length()>0)
                    {
                        JSONArray jitems = jauthor.getJSONArray("sections");
                        for (int i = 0; i < jitems.length(); i++) {
                            FeedItem.HeadItem.SectionItem sectionItem = new FeedItem.HeadItem.SectionItem(jitems.getJSONObject(i));
                            adapter.addItem(sectionItem, TYPE_SECTIONS);

                        }
                    }



                    // A null item with the empty-row type; getView draws it with row_empty and
                    // never reads the item.
                    adapter.addItem(null, TYPE_FEED_EMPTY_ROW);
                    adapter.setListener(listener);
                    listView.setAdapter(adapter);
                }
                catch (Exception e) {e.printStackTrace();}
            }
        });
    }

    private ListBaseAdapterListener listener = new ListBaseAdapterListener() {
        @Override
        public View onListGetView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // The type compared here is the one the row was added with. Each branch casts the item
            // and the convertView tag to the classes that type uses, so a recycled view is taken
            // to come from a row of the same type.
            int type = adapter.getItemViewType(position);
            if(type==TYPE_SECTIONS)
            {
                final FeedItem.HeadItem.SectionItem item = (FeedItem.HeadItem.SectionItem) adapter.getItem(position);
                if(view == null) {
                    view = getLayoutInflater().inflate(R.layout.layout_item_explore, null);
                    view.setTag(new ExploreView.SectionsView(view));
                }
                ((ExploreView.SectionsView) view.getTag()).setData(item);

            }
            else if(type==TYPE_AUTHOR_PROFILE_ROW)
            {

                if(view == null) {
                    view = getLayoutInflater().inflate(R.layout.profile_author_row, null);
                    view.setTag(new AuthorProfileView(view));
                }
                ((AuthorProfileView) view.getTag()).setData(authorItem);

            }

            else if(type==TYPE_TOP_CONTENTS)
            {
                // Top contents and all contents share the layout and holder class. They differ
                // only in the header string and the last flag passed to setData: true here, false
                // for all contents.
                final ExploreItem item = (ExploreItem) adapter.getItem(position);

                if(view == null) {
                    view = getLayoutInflater().inflate(R.layout.layout_item_explore, null);
                    view.setTag(new ExploreView.TopContentsView(view, false));
                }
                ((ExploreView.TopContentsView) view.getTag()).setData(item, R.string.top_contents_header, authorItem, true, true);

            }
            else if(type==TYPE_ALL_CONTENTS)
            {
                final ExploreItem item = (ExploreItem) adapter.getItem(position);

                if(view == null) {
                    view = getLayoutInflater().inflate(R.layout.layout_item_explore, null);
                    view.setTag(new ExploreView.TopContentsView(view, false));
                }
                ((ExploreView.TopContentsView) view.getTag()).setData(item, R.string.all_contents_header, authorItem, true, false);

            }




            else
            {
                // Any other type, here only the closing empty row, inflates a fresh row_empty view
                // each time and ignores convertView.
                view = getLayoutInflater().inflate(R.layout.row_empty, null);
            }
            return view;
        }
    };


    /**
     * Hides the bottom navigation when the detector reports an upward scroll and shows it on a
     * downward one. The threshold is the fab_scroll_threshold dimension in pixels.
     */
    private final AbsListViewScrollDetector scrollDetector = new AbsListViewScrollDetector() {
        @Override
        public void onScrollUp() {
            hideTabMenu(navigation, listView);

        }

        @Override
        public void onScrollDown() {
            showTabMenu(navigation, listView);
        }

        @Override
        public void setScrollThreshold() {
            setScrollThreshold(ProfileAuthor.this.getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold));
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                             final int visibleItemCount, final int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        @Override
        public void onScrollStateChanged(final AbsListView view,
                                         final int scrollState) {
            super.onScrollStateChanged(view, scrollState);
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped after super.onDestroy. The event name goes to the observers
        // registered with the shared subscription.
        authorItem=null;

        adapter=null;
        listView=null;
        listener =null;

        PenguenSubscription.getInstance().notifyObservers("ShowInterstitial");
    }


}
