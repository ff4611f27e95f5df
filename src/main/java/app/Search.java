/*
 * Runs a four-tab search screen with popular, caricatures, authors and hashtags tabs, each a
 * SearchTab whose TAB_TYPE argument (1 to 4) picks how it lays out data. Query text from the
 * menu's SearchView goes to requestSearch, which fetches the search endpoint and splits the JSON
 * response into tags, caricature rows and authors. Each list goes to its own tab, and all three go
 * to the popular tab. Requests and clearings share searchCount, so only the latest request's
 * response reaches the tabs. The default results for empty text are fetched once and then replayed
 * from nullResponse.
 */
package app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.model.data.FeedItem;
import app.observer.PenguenSubscription;
import app.org.AnalyticsHelper;
import app.org.BaseAppCompatActivity;
import app.org.LayoutPagerAdapter;
import app.org.RequestListener;
import app.org.RequestManager;
import app.org.Static;

import com.lorvanix.penguen.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Search  extends BaseAppCompatActivity {

    SearchTab popular;
    SearchTab caricatures;
    SearchTab authors;
    SearchTab hashtags;

    /**
     * Target height of a caricature row before scaling; organizeFeedItems multiplies it by screen
     * density to get pixels.
     */
    private final double ROW_HEIGHT = 150;
    private Menu menu;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;

    /**
     * Response to the default search with no query. Later empty-text searches reuse it without a
     * network call.
     */
    private JSONObject nullResponse;

    /**
     * Counts the searches asked for and the clearings; a response is shown only while its own
     * search is still the last one.
     */
    private int searchCount;

    @Override
    public void initialize(Bundle savedInstanceState)
    {
        setContentView(R.layout.layout_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AnalyticsHelper.getInstance(this).TrackScreen(R.string.ga_search);


        LayoutPagerAdapter pagerAdapter = new LayoutPagerAdapter(getSupportFragmentManager());

        // Each tab gets its TAB_TYPE as an argument: 1 popular, 2 caricatures, 3 authors, 4
        // hashtags. SearchTab copies it into tabType when it receives action 161.
        popular = new SearchTab();
        Bundle popularArgs = new Bundle();
        popularArgs.putInt("TAB_TYPE", 1);
        popular.setArguments(popularArgs);
        pagerAdapter.add(popular, getString(R.string.populer));

        caricatures = new SearchTab();
        Bundle caricaturesArgs = new Bundle();
        caricaturesArgs.putInt("TAB_TYPE", 2);
        caricatures.setArguments(caricaturesArgs);
        pagerAdapter.add(caricatures, getString(R.string.caricatures));

        authors = new SearchTab();
        Bundle authorsArgs = new Bundle();
        authorsArgs.putInt("TAB_TYPE", 3);
        authors.setArguments(authorsArgs);
        pagerAdapter.add(authors, getString(R.string.authors));

        hashtags = new SearchTab();
        Bundle hashtagsArgs = new Bundle();
        hashtagsArgs.putInt("TAB_TYPE", 4);
        hashtags.setArguments(hashtagsArgs);
        pagerAdapter.add(hashtags, getString(R.string.hastags));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 10 keeps every tab page around however far the user swipes.
        viewPager.setOffscreenPageLimit(10);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setSearch() {
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getString(R.string.search) + "...");
        // Opens the search field expanded. The final requestSearch(null) fills the tabs with the
        // default results before anything is typed.
        searchView.onActionViewExpanded();

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling;
                // searching itself is driven by onQueryTextChange.
                searchView.setQuery(query, false);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Search from three characters on, clear for shorter text, show the default results when empty
                if(newText.length()>=3) {

                    // Each keystroke from three characters on starts a new request. Typing "cat"
                    // then "cats" sends two, and the first response is dropped if it arrives after
                    // the second request was made.
                    requestSearch(newText);
                } else if (newText.length()>=1) {
                    clearSearch();
                } else {
                    requestSearch(null);
                }
                return false;
            }
        });

        requestSearch(null);
    }

    private void clearSearch()
    {
            // Bumping the counter makes any request still in flight stale, so its response cannot
            // refill the tabs after they are emptied.
            searchCount++;
            hashtags.SetData(null);
            caricatures.SetData(null);
            authors.SetData(null);
            popular.SetData(null);
    }

    private void requestSearch(final String text) {
        final int searchNumber = ++searchCount;
        RequestListener listener = new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try
                {

                    // Cached before the staleness check, so a default response is kept even when a
                    // newer search stops it from being shown.
                    if(text==null) {
                        nullResponse = response;
                    }
                    // A response to an older search, or one that arrives after the text was
                    // cleared, is dropped.
                    if (searchNumber != searchCount)
                        return;

                    // Each list stays null when its array is missing or empty, and the matching
                    // tab is then given null.
                    ArrayList<String> hashtagsList = null;
                    if(response.has("tags") && response.getJSONArray("tags").length()>0)  {
                        JSONArray jtags  = response.getJSONArray("tags");
                        hashtagsList = new ArrayList<String>();
                        for(int i=0; i<jtags.length(); i++){
                            hashtagsList.add(jtags.getString(i));
                        }
                        hashtags.SetData(hashtagsList);

                    } else {
                        hashtags.SetData(null);
                    }

                    ArrayList<ArrayList<FeedItem>> organizedFeeds = null;
                    if(response.has("items") && response.getJSONArray("items").length()>0) {
                        JSONArray jitems = response.getJSONArray("items");
                        ArrayList<FeedItem> feeds = new ArrayList<FeedItem>();
                        for (int i = 0; i < jitems.length(); i++) {
                            feeds.add(new FeedItem(jitems.getJSONObject(i)));
                        }

                        // Caricatures are handed over as rows of items sized to the screen width,
                        // not as a flat list.
                        organizedFeeds = organizeFeedItems(feeds);
                        caricatures.SetData(organizedFeeds);

                    } else {
                        caricatures.SetData(null);
                    }

                    ArrayList<FeedItem.HeadItem.AuthorItem> authorsList = null;
                    if(response.has("authors") && response.getJSONArray("authors").length()>0)  {
                        JSONArray jauthors = response.getJSONArray("authors");
                        authorsList = new ArrayList<FeedItem.HeadItem.AuthorItem>();
                        for(int i=0; i<jauthors.length(); i++){
                            authorsList.add(new FeedItem.HeadItem.AuthorItem(jauthors.getJSONObject(i)));
                        }

                        authors.SetData(authorsList);
                    } else {
                        authors.SetData(null);
                    }


                    // The popular tab gets a three-element group in fixed order: caricature rows,
                    // tags, authors, with null for any empty part. SearchTab tells the groups
                    // apart by the type of their first element. Only when all three are null does
                    // the tab get null instead.
                    if(hashtagsList==null && organizedFeeds==null && authorsList==null) {
                        popular.SetData(null);
                    } else {
                        ArrayList<Object> arrayListGroup = new ArrayList<Object>();
                        arrayListGroup.add(organizedFeeds);
                        arrayListGroup.add(hashtagsList);
                        arrayListGroup.add(authorsList);
                        popular.SetData(arrayListGroup);
                    }


                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        String path = "search";
        if(text!=null) {
            // Encode the query so characters like '&' or '#' stay inside the parameter
            String query = text;
            try {
                // For example the text "a&b" becomes "a%26b", giving the path
                // "search?q=a%26b&page=0"; the page is always 0. If encoding throws, the raw text
                // is used.
                query = URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            path = String.format("search?q=%s&page=%d", query, 0);
        }else {
            // The default results are cached after the first request
            if(nullResponse != null) {
                // Replays the cached response synchronously. searchNumber was just taken from
                // searchCount and still matches, so the tabs are filled at once.
                listener.onResponse(nullResponse);
                return;
            }
        }

        RequestManager.getInstance(this.getApplicationContext()).get(path, listener);
    }

    // Groups the items into rows that fit into the screen width
    private ArrayList<ArrayList<FeedItem>> organizeFeedItems(ArrayList<FeedItem> feedItems) {
        // Each item's width at row height is 150 × density scaled by its width/height ratio, or a
        // square of row height when it has no image value. Items join the current row while the
        // running width stays below the screen width. Example with density 2 and a 1080 px screen:
        // three 400×300 images are 400 px wide each. After two the total is 800; the third makes
        // 1200, so the first row closes with two items and the third starts a new row counting
        // 400.
        ArrayList<ArrayList<FeedItem>> rows = new ArrayList<ArrayList<FeedItem>>();
        double occupiedWidthInRow=0;
        ArrayList<FeedItem> row = new ArrayList<FeedItem>();
        for(FeedItem item: feedItems) {
            FeedItem.ImageValue value = Static.GetFeedItemImage(item, false, 0, "search");
            if(value==null)
                occupiedWidthInRow+=(ROW_HEIGHT*Static.SCREEN_DENSITY);
            else
                occupiedWidthInRow+=(ROW_HEIGHT*Static.SCREEN_DENSITY / value.height * value.width);

            if(occupiedWidthInRow<Static.SCREEN_WIDTH_IN_PX) {

                row.add(item);
            } else {
                // An item that alone reaches the screen width gets a row of its own, and the count
                // restarts at zero.
                if(row.size()==0) {
                    row.add(item);
                    rows.add(row);
                    occupiedWidthInRow=0;
                    row = new ArrayList<FeedItem>();
                } else {
                    rows.add(row);
                    // The new row starts with this item's width. With no image value, the 1
                    // divisors give the same square width as above.
                    occupiedWidthInRow = (ROW_HEIGHT * Static.SCREEN_DENSITY / (value==null? 1 : value.height) * (value == null ? 1 : value.width));
                    row = new ArrayList<FeedItem>();
                    row.add(item);
                }
            }
        }

        // The last, partly filled row is kept; an empty input returns an empty list.
        if(row.size()>0)
            rows.add(row);

        return rows;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Stored before setSearch, which looks up the search item through this field.
        this.menu = menu;

        setSearch();

        return super.onCreateOptionsMenu(this.menu);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Posts the "ShowInterstitial" event to the shared subscription's observers, then drops
        // references, including the cached default response.
        PenguenSubscription.getInstance().notifyObservers("ShowInterstitial");
        toolbar=null;
        tabLayout=null;
        viewPager=null;
        menu=null;
        popular=null;
        caricatures=null;
        authors=null;
        hashtags=null;
        nullResponse=null;

    }

    @Override
    protected void onStart(){
        super.onStart();
        Handler handler = new Handler();
        // Half a second after each start, hides the soft keyboard if some view then holds focus;
        // with no focused view nothing happens.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideKeyboard();
            }
        }, 500);

    }
    private void hideKeyboard() {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
