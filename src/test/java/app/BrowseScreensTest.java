/*
 * Drives the app's browsing screens end to end under Robolectric, starting each test from the
 * Launcher and following it into Main. Each test clicks views and either checks the Intent the
 * click started or follows that Intent into the next activity and checks what that activity shows.
 * setUp resets process state and starts the local servers through AppTestSupport, and tearDown
 * stops them, so tests share nothing. The helpers lay every list out at 1080 by 30000 pixels so
 * that all rows become children, which lets at, row and cell reach views by adapter position.
 * started reads intents in the order they were started, so each test must take them in click
 * order.
 */
package app;

import static app.AppTestSupport.await;
import static app.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.data.FeedItem;
import app.org.ListBaseAdapter;

import com.lorvanix.penguen.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Browsing jobs (explore, feed rows, detail, zoom, tag feeds, author page, search), run from the Launcher against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {
    /**
     * The activity the Launcher starts. follow hands it back already created, started and resumed,
     * and every test begins its browsing here.
     */
    private Main main;

    @Before
    public void setUp() throws Exception {
        // Clears the app's singletons and static flags and restarts the API, Graph and ad servers,
        // so an earlier test's state cannot leak into this one.
        AppTestSupport.startApp();
        // follow polls the Launcher until it starts its next activity and then builds that
        // activity from the same Intent, so Main gets whatever extras the Launcher passed.
        main = follow(Robolectric.buildActivity(Launcher.class).setup().get());
    }

    @After
    public void tearDown() {
        // stopApp also waits until the ports are free again, so the next test's setUp can bind
        // them.
        AppTestSupport.stopApp();
    }

    @Test
    public void exploreShowsItsStripsInOrderAndOpensTheirScreens() throws Exception {
        ListView list = loaded(fragment(main, Explore.class).getListView());
        List<String> heads = new ArrayList<>();
        // Reading the rows through getChildCount only works because loaded laid the list out tall
        // enough to bind every row. A row without a textView1 adds an empty string, which keeps
        // heads aligned with row positions; the final "" in the expected list is such a row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) at(list, i).findViewById(R.id.textView1);
            heads.add(t == null ? "" : t.getText().toString());
        }
        assertEquals(Arrays.asList(main.getString(R.string.top_contents_7_days_header), main.getString(R.string.authors_header), "Yaz Seçkisi",
                "Kedili Günler", main.getString(R.string.top_contents_header), main.getString(R.string.sections_header), "Kapak", "Gündelik", "Spor", ""), heads);
        // The first strip hides its see-all link, so it is the only strip here whose link is not
        // checked for a started TagFeed.
        assertEquals(View.GONE, at(list, 0).findViewById(R.id.sectionSeeAll).getVisibility());

        // Each cell click is followed by a started call, which both checks the Intent and removes
        // it so the next check reads the next one.
        cell(at(list, 0), 0).findViewById(R.id.imageView1).performClick();
        Intent i = started(main);
        assertEquals(FeedDetail.class.getName(), i.getComponent().getClassName());
        assertEquals("c05", i.<FeedItem>getParcelableExtra("FEED").guid);
        cell(at(list, 1), 2).findViewById(R.id.imageView1).performClick();
        i = started(main);
        assertEquals(ProfileAuthor.class.getName(), i.getComponent().getClassName());
        assertEquals("Deniz Çelik", i.<FeedItem.HeadItem.AuthorItem>getParcelableExtra("AUTHOR").name);
        cell(at(list, 3), 1).findViewById(R.id.imageView1).performClick();
        assertEquals("c05", started(main).<FeedItem>getParcelableExtra("FEED").guid);

        // An editorial strip's see-all passes the editorial's id and name as strings, while a
        // section strip's passes a parcelled SectionItem (row 7 below).
        at(list, 3).findViewById(R.id.sectionSeeAll).performClick();
        i = started(main);
        assertEquals(TagFeed.class.getName(), i.getComponent().getClassName());
        assertEquals("ed-kedi", i.getStringExtra("EDITORIAL"));
        assertEquals("Kedili Günler", i.getStringExtra("EDITORIAL_NAME"));
        at(list, 4).findViewById(R.id.sectionSeeAll).performClick();
        i = started(main);
        assertEquals(TagFeed.class.getName(), i.getComponent().getClassName());
        assertEquals("LikeCount", i.getStringExtra("SORTBY"));
        at(list, 7).findViewById(R.id.sectionSeeAll).performClick();
        i = started(main);
        assertEquals(TagFeed.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.<FeedItem.HeadItem.SectionItem>getParcelableExtra("SECTION").id);
        cell(at(list, 7), 0).findViewById(R.id.imageView1).performClick();
        assertEquals("c01", started(main).<FeedItem>getParcelableExtra("FEED").guid);
    }

    @Test
    public void feedRowPartsOpenTheirScreens() throws Exception {
        final ListView list = loaded(fragment(main, Feed.class).getListView());
        // Reaching the end of the list loads the next page, which holds the text item.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return guids(list).contains("t01");
            }
        });
        row(list, "c01").findViewById(R.id.textView1).performClick();
        Intent i = started(main);
        assertEquals(ProfileAuthor.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.<FeedItem.HeadItem.AuthorItem>getParcelableExtra("AUTHOR").id);
        row(list, "c03").findViewById(R.id.imageView1).performClick();
        i = started(main);
        assertEquals(TagFeed.class.getName(), i.getComponent().getClassName());
        assertEquals("Kapak", i.<FeedItem.HeadItem.SectionItem>getParcelableExtra("SECTION").name);
        ((ViewGroup) row(list, "c01").findViewById(R.id.textView4)).getChildAt(1).performClick();
        i = started(main);
        assertEquals(TagFeed.class.getName(), i.getComponent().getClassName());
        assertEquals("#çizgi", i.getStringExtra("TAG"));
        row(list, "c01").findViewById(R.id.imageView2).performClick();
        i = started(main);
        assertEquals(FeedDetail.class.getName(), i.getComponent().getClassName());
        assertEquals("c01", i.<FeedItem>getParcelableExtra("FEED").guid);
        // readMore is reached with a real down and up sequence dispatched through the list, rather
        // than performClick, so the click goes through the list's own touch handling.
        tap(row(list, "t01").findViewById(R.id.readMore), list);
        i = started(main);
        assertEquals(FeedDetail.class.getName(), i.getComponent().getClassName());
        assertEquals("t01", i.<FeedItem>getParcelableExtra("FEED").guid);

        // An item without a head, or with a head without an author, is still read.
        assertEquals("", new FeedItem(new JSONObject("{\"type\":\"text\"}")).headItem.title);
        assertEquals("", new FeedItem(new JSONObject("{\"head\":{\"type\":\"author\"}}")).headItem.authorItem.name);
        // A row of a type the list did not have when its adapter was set is laid out and recycled.
        ListView rows = new ListView(main);
        // The row factory reuses the recycled view when one is given and otherwise makes a fresh
        // TextView.
        ListBaseAdapter adapter = new ListBaseAdapter((p, v, g) -> v != null ? v : new TextView(main));
        adapter.addItem("a", 0);
        adapter.addItem("b", 1);
        rows.setAdapter(adapter);
        // Three layouts cover the list before the new item, after adding type 3 without notifying,
        // and after notifying; all three rows must end up as children.
        layout(rows);
        adapter.addItem("c", 3);
        layout(rows);
        adapter.notifyDataSetChanged();
        layout(rows);
        assertEquals(3, rows.getChildCount());
    }

    @Test
    public void detailShowsTheServersItemWithItsRelatedStrip() throws Exception {
        // The gif is not carried in the parcel from the explore cell; the detail answer brings it back.
        ListView explore = loaded(fragment(main, Explore.class).getListView());
        cell(at(explore, 0), 1).findViewById(R.id.imageView1).performClick();
        FeedDetail detail = follow(main);
        // The header title and the gif both come from the server's detail answer, not from the
        // parcel the explore cell passed.
        ListView list = loaded((ListView) detail.findViewById(R.id.listView1));
        assertEquals("Kedi uykusu", ((TextView) detail.getSupportActionBar().getCustomView().findViewById(R.id.header_text)).getText().toString());
        WebView gif = (WebView) at(list, 0).findViewById(R.id.gifWebView);
        assertEquals(View.VISIBLE, gif.getVisibility());
        // The gif URL is Config.imageDomain() followed by the content path, so it follows whatever
        // image domain the app's configuration gives.
        assertEquals(Config.imageDomain() + "contents/g01/0_gif_480x480.gif", shadowOf(gif).getLastLoadedUrl());
        View related = at(list, 1);
        assertEquals(detail.getString(R.string.top_contents_related), ((TextView) related.findViewById(R.id.textView1)).getText().toString());
        // The related strip is row 1, right under the item itself, and holds three cells.
        assertEquals(3, ((RecyclerView) related.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        cell(related, 0).findViewById(R.id.imageView1).performClick();
        assertEquals("c05", started(detail).<FeedItem>getParcelableExtra("FEED").guid);

        // An advertorial opens its URL and closes the detail.
        ListView home = loaded(fragment(main, Feed.class).getListView());
        // The sponsored layer on an advertorial row opens a FeedDetail that is expected to close
        // itself and start a view Intent for the advertorial URL.
        row(home, "a01").findViewById(R.id.sponsoredLayer).performClick();
        final FeedDetail advert = follow(main);
        // The detail finishes only after its own work runs on the looper, so the test polls
        // instead of checking once.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return advert.isFinishing();
            }
        });
        Intent i = started(advert);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://app.example/kampanya", i.getDataString());
    }

    @Test
    public void zoomShowsTheDetailImage() throws Exception {
        ListView home = loaded(fragment(main, Feed.class).getListView());
        row(home, "c01").findViewById(R.id.imageView2).performClick();
        FeedDetail detail = follow(main);
        ListView list = loaded((ListView) detail.findViewById(R.id.listView1));
        at(list, 0).findViewById(R.id.imageView2).performClick();
        final ImageViewZoom zoom = follow(detail);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The "loading" placeholder is shown first.
                return zoom.mImage.getDrawable() != null && zoom.mImage.getDrawable().getIntrinsicWidth() > 100;
            }
        });
        // The full 1200 by 900 image has replaced the smaller loading placeholder that the await
        // above skipped past.
        assertEquals(1200, zoom.mImage.getDrawable().getIntrinsicWidth());
        assertEquals(900, zoom.mImage.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void tagFeedsShowWhatTheirSeeAllOrTagAsksFor() throws Exception {
        ListView explore = loaded(fragment(main, Explore.class).getListView());
        at(explore, 2).findViewById(R.id.sectionSeeAll).performClick();
        // assertFeed checks the TagFeed's title and the guids of its first answer, in order.
        assertFeed(follow(main), "Yaz Seçkisi", "c03", "t01", "c07");
        at(explore, 6).findViewById(R.id.sectionSeeAll).performClick();
        assertFeed(follow(main), "Kapak", "c03", "c05");

        // Top contents by likes, and the next page when the list end is reached.
        at(explore, 4).findViewById(R.id.sectionSeeAll).performClick();
        TagFeed top = follow(main);
        final ListView list = assertFeed(top, top.getString(R.string.top_contents_header), "c05", "g01", "c09", "c02", "c08");
        // The first answer holds five items; reaching the list end must load a second page and
        // bring the count to ten.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return guids(list).size() == 10;
            }
        });
        assertEquals(Arrays.asList("c05", "g01", "c09", "c02", "c08", "s01", "c03", "c07", "c04", "c01"), guids(list));

        // A tag with Turkish letters and a space goes in the path in windows-1254.
        at(explore, 7).findViewById(R.id.sectionSeeAll).performClick();
        TagFeed section = follow(main);
        ListView rows = assertFeed(section, "Gündelik", "c01", "c02", "s01", "g01", "c06");
        ((ViewGroup) row(rows, "s01").findViewById(R.id.textView4)).getChildAt(0).performClick();
        ListView tag = assertFeed(follow(section), "#şehir hayatı", "s01", "c06");
        // A tag feed is loaded once: reaching its end asks for nothing more.
        for (int k = 0; k < 10; k++) {
            Thread.sleep(30);
            AppTestSupport.pass(100);
        }
        layout(tag);
        assertEquals(Arrays.asList("s01", "c06"), guids(tag));

        // An author's top contents, sorted by likes.
        cell(at(explore, 1), 1).findViewById(R.id.imageView1).performClick();
        ProfileAuthor author = follow(main);
        ListView page = loaded((ListView) author.findViewById(R.id.listView1));
        at(page, 1).findViewById(R.id.sectionSeeAll).performClick();
        assertFeed(follow(author), "Murat Aydın", "c09", "s01", "c04", "c06", "a01");
    }

    @Test
    public void authorPageShowsHeaderContentsAndSections() throws Exception {
        ListView explore = loaded(fragment(main, Explore.class).getListView());
        cell(at(explore, 1), 0).findViewById(R.id.imageView1).performClick();
        ProfileAuthor author = follow(main);
        ListView list = loaded((ListView) author.findViewById(R.id.listView1));
        assertEquals("Selin Kara", ((TextView) at(list, 0).findViewById(R.id.name_text)).getText().toString());
        List<String> heads = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView t = (TextView) at(list, i).findViewById(R.id.textView1);
            heads.add(t == null ? "" : t.getText().toString());
        }
        assertEquals(Arrays.asList(author.getString(R.string.top_contents_header), author.getString(R.string.all_contents_header), "Kapak", "Gündelik", ""), heads);
        // One expected row of guids per strip, in cell order: top contents, all contents, then the
        // two sections.
        String[][] strips = {{"c08", "c03", "c07", "c01"}, {"c01", "c03", "c07", "c08"}, {"c03"}, {"c01", "c07", "c08"}};
        for (int r = 0; r < strips.length; r++) {
            List<String> shown = new ArrayList<>();
            for (int c = 0; c < ((RecyclerView) at(list, r + 1).findViewById(R.id.recycler_view)).getAdapter().getItemCount(); c++) {
                cell(at(list, r + 1), c).findViewById(R.id.imageView1).performClick();
                shown.add(started(author).<FeedItem>getParcelableExtra("FEED").guid);
            }
            assertEquals(Arrays.asList(strips[r]), shown);
        }
        String[] sorts = {"LikeCount", "PublishDate"};
        for (int r = 0; r < 2; r++) {
            // Rows 1 and 2 are the author's top and all contents strips; their see-all links pass
            // the author and a sort of LikeCount and PublishDate respectively.
            at(list, r + 1).findViewById(R.id.sectionSeeAll).performClick();
            Intent i = started(author);
            assertEquals(TagFeed.class.getName(), i.getComponent().getClassName());
            assertEquals(1, i.<FeedItem.HeadItem.AuthorItem>getParcelableExtra("AUTHOR").id);
            assertEquals(sorts[r], i.getStringExtra("SORTBY"));
        }
        at(list, 4).findViewById(R.id.sectionSeeAll).performClick();
        assertEquals("Gündelik", started(author).<FeedItem.HeadItem.SectionItem>getParcelableExtra("SECTION").name);
    }

    @Test
    public void searchFillsItsTabsAndOpensWhatIsTapped() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_search);
        Search search = follow(main);
        // Only the popular tab is awaited, because it is the one that has rows before any search
        // text is entered.
        final ListView popular = loaded(tab(search, 1)), caricatures = tab(search, 2), authors = tab(search, 3), tags = tab(search, 4);
        SearchView box = (SearchView) find(search.getWindow().getDecorView(), SearchView.class);
        // With the text "ke" the popular, caricature and tag tabs must all be empty.
        box.setQuery("ke", false);
        assertEquals(0, popular.getAdapter().getCount() + caricatures.getAdapter().getCount() + tags.getAdapter().getCount());
        // The answer to a text shortened before it came does not fill the cleared tabs.
        box.setQuery("kedi", false);
        box.setQuery("ke", false);
        for (int k = 0; k < 10; k++) {
            Thread.sleep(30);
            AppTestSupport.pass(100);
        }
        assertEquals(0, popular.getAdapter().getCount() + tags.getAdapter().getCount());

        box.setQuery("kedi", false);
        loaded(tags);
        // After a real search the popular tab shows section headers followed by matches, here a
        // single hashtag.
        assertEquals(Arrays.asList(search.getString(R.string.caricatures), "GIF", search.getString(R.string.hastags), "#kedi"), texts(popular));
        assertEquals(Arrays.asList("#kedi"), texts(tags));
        assertEquals(0, authors.getAdapter().getCount());
        layout(caricatures);
        at(caricatures, 0).findViewById(R.id.imageView1).performClick();
        Intent i = started(search);
        assertEquals(FeedDetail.class.getName(), i.getComponent().getClassName());
        assertEquals("c02", i.<FeedItem>getParcelableExtra("FEED").guid);
        at(tags, 0).findViewById(R.id.textView1).performClick();
        i = started(search);
        assertEquals(TagFeed.class.getName(), i.getComponent().getClassName());
        assertEquals("#kedi", i.getStringExtra("TAG"));

        box.setQuery("deniz", false);
        loaded(authors);
        assertEquals(Arrays.asList("Deniz Çelik"), texts(authors));
        at(authors, 0).findViewById(R.id.imageView1).performClick();
        i = started(search);
        assertEquals(ProfileAuthor.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.<FeedItem.HeadItem.AuthorItem>getParcelableExtra("AUTHOR").id);
    }

    // ---- helpers

    private static ListView tab(Search search, int type) {
        // The four search tabs are told apart only by the TAB_TYPE argument each fragment was
        // created with.
        for (Fragment f : search.getSupportFragmentManager().getFragments())
            if (f instanceof SearchTab && f.getArguments().getInt("TAB_TYPE") == type)
                return ((SearchTab) f).getListView();
        throw new AssertionError("no tab " + type);
    }

    /**
     * A depth-first, pre-order search that returns the first view of the type, the root included,
     * or null when none exists.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    private static List<String> texts(ListView list) {
        // Lays the list out first so that every row is a child before its texts are collected.
        layout(list);
        return AppTestSupport.texts(list);
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Returns the first matching fragment the activity's fragment manager holds; a screen with
        // two fragments of one type always gets the earlier one.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits until the list has rows, then lays it out tall enough to bind them all. */
    private static ListView loaded(final ListView list) throws Exception {
        // The poll keeps running the looper until the adapter is set and non-empty, so a list that
        // stays empty fails the test with a timeout.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        layout(list);
        return list;
    }

    private static void layout(View v) {
        // An exact height of 30000 pixels is far taller than the test data needs, so the ListView
        // binds every row as a child and none is recycled off screen.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 30000);
    }

    /** The row at a position, after a layout that binds every row. */
    private static View at(ListView list, int position) {
        layout(list);
        // Turns an adapter position into a child index; getChildAt returns null for a position
        // that was not laid out.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Checks a TagFeed's title and the items of its first answer; returns its list. */
    private static ListView assertFeed(TagFeed feed, String title, String... items) throws Exception {
        assertEquals(title, ((TextView) feed.getSupportActionBar().getCustomView().findViewById(R.id.header_text)).getText().toString());
        ListView list = loaded(fragment(feed, Feed.class).getListView());
        assertEquals(Arrays.asList(items), guids(list));
        return list;
    }

    /** The bound row of the list that shows the item with this guid. */
    private static View row(ListView list, String guid) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows adapter item firstVisible + i, which maps each bound row back to the
            // item it shows.
            Object item = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (item instanceof FeedItem && ((FeedItem) item).guid.equals(guid))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + guid);
    }

    /** A finger tap on the middle of a view, dispatched from the list that holds it as a touch would be. */
    private static void tap(View v, ListView list) {
        // Starts at the view's centre in its own coordinates and moves up through each parent,
        // adding its left or top and subtracting its scroll until the list is reached. For
        // example, a 100 by 40 view at top 20 in a row at top 300 gives y = 20 + 20 + 300 = 340.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (View p = v; p != list; p = (View) p.getParent()) {
            x += p.getLeft() - p.getScrollX();
            y += p.getTop() - p.getScrollY();
        }
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t and the up comes 50 ms later, short enough to count as
        // a tap and not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click that touch handling posts to the main looper runs here, before the caller
        // reads the started Intent.
        AppTestSupport.pass(200);
    }

    /** The cell at a position of the horizontal strip in an explore-style row. */
    private static View cell(View row, int position) {
        RecyclerView strip = (RecyclerView) row.findViewById(R.id.recycler_view);
        // findViewByPosition gives null for a cell that is not laid out, which the assertion turns
        // into a clear failure.
        View cell = strip.getLayoutManager().findViewByPosition(position);
        assertNotNull("no cell " + position, cell);
        return cell;
    }

    private static Intent started(Activity a) {
        // Takes the next queued Intent off the activity's shadow, so a second call returns the
        // next click's Intent, not the same one.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        return i;
    }

    private static List<String> guids(ListView list) {
        List<String> r = new ArrayList<>();
        // Counts every adapter item, bound or not, and skips any item that is not a FeedItem, so
        // only content rows appear in the guid list.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof FeedItem)
                r.add(((FeedItem) list.getAdapter().getItem(i)).guid);
        return r;
    }
}
