/*
 * Two Robolectric tests. The first loads images through ImageLoader from a TestServer: a first
 * load downloads, a second load of the same URL is served from the cache with one server hit in
 * total, and failed loads restore a placeholder or hide the view until a later load succeeds. The
 * second checks counts, items and view types reported by BaseAdapterWrapper and
 * RecyclerAdapterWrapper. It also checks the visible range that ScrollPositionHelper and a
 * VisibilityScrollListener report for a laid-out RecyclerView before and after a scroll.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nornera.android.R;
import com.nornera.android.core.exception.NorneRaException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagesAndListsTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Records "ok" or "failed" for each callback, so a test can check both which outcome arrived
     * and that only one arrived.
     */
    static class Outcome implements ResultCallback<Void>
    {
        final List<String> results = new ArrayList<String>();

        @Override
        public void onSuccess(Void result)
        {
            results.add("ok");
        }

        @Override
        public void onFailure(NorneRaException error)
        {
            results.add("failed");
        }

        /**
         * Gives TestServer.await a condition that becomes true once any callback has been
         * recorded.
         */
        Callable<Boolean> done()
        {
            return () -> !results.isEmpty();
        }
    }

    @Test
    public void imageIsLoadedThenTakenFromTheCache() throws Exception
    {
        TestServer server = new TestServer();
        String url = server.url("/img/logo.png");
        ImageView view = new ImageView(app);
        view.setId(41);
        Outcome first = new Outcome();
        // load returns true here, when the image is not yet cached, and the outcome arrives later
        // through the callback.
        assertTrue(ImageLoader.load(view, url, first));
        TestServer.await(first.done());
        assertEquals("[ok]", first.results.toString());
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The width comes from the image the test server serves.
        assertEquals(40, bitmap.getWidth());

        ImageView again = new ImageView(app);
        again.setId(41);
        Outcome second = new Outcome();
        // A cached URL makes load return false and set the drawable before any wait, reusing the
        // same Bitmap instance; the callback still reports success.
        assertFalse(ImageLoader.load(again, url, second));
        assertSame(bitmap, ((BitmapDrawable) again.getDrawable()).getBitmap());
        TestServer.await(second.done());
        assertEquals("[ok]", second.results.toString());
        // Two loads of the URL made only one request to the server.
        assertEquals(1, server.hits("/img/logo.png"));

        // a failed download puts the placeholder back and reports the error
        ImageView broken = new ImageView(app);
        // The placeholder is set before loading, so the failure path has a drawable to put back.
        ColorDrawable placeholder = new ColorDrawable(0xff00ff00);
        broken.setImageDrawable(placeholder);
        Outcome third = new Outcome();
        assertTrue(ImageLoader.load(broken, server.url("/fail/x.png"), third));
        TestServer.await(third.done());
        assertEquals("[failed]", third.results.toString());
        // Masks off the alpha byte so only the RGB of 0xff00ff00 is compared.
        assertEquals(0x00ff00, ((ColorDrawable) broken.getDrawable()).getColor() & 0xffffff);
        // After the failure the image alpha is back at 255, fully opaque.
        assertEquals(255, broken.getImageAlpha());

        // a failed load without placeholder hides the view; a later load shows it again, opaque
        ImageView plain = new ImageView(app);
        plain.setId(41);
        Outcome fourth = new Outcome();
        assertTrue(ImageLoader.load(plain, server.url("/fail/y.png"), fourth));
        TestServer.await(fourth.done());
        // A null callback is accepted, and the cached URL applies synchronously with false
        // returned.
        assertFalse(ImageLoader.load(plain, url, null));
        // The successful load restores the view alpha that the earlier failure had changed.
        assertEquals(1f, plain.getAlpha(), 0f);
        assertEquals(255, plain.getImageAlpha());
        server.stop();
    }

    /**
     * Each position's view type is read from the given array, and every row is a plain view 100 px
     * high.
     */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        final int[] types;

        Rows(int... types)
        {
            this.types = types;
        }

        @Override
        public int getItemViewType(int position)
        {
            return types[position];
        }

        @Override
        public int getItemCount()
        {
            return types.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row)
            {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
        }
    }

    @Test
    public void adapterWrappersAndScrollHelpers()
    {
        BaseAdapterWrapper list = new BaseAdapterWrapper(new ArrayAdapter<String>(app,
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        assertEquals(3, list.getCount());
        assertEquals("b", list.getItem(1));
        // The item id for position 2 is 2, matching ArrayAdapter's default of using the position
        // as the id.
        assertEquals(2, list.getItemId(2));
        assertEquals(1, list.getViewTypeCount());
        assertEquals(1, list.getDistinctViewTypeCount());

        // Uses the resource id R.id.ilm_native_ad as one row's view type, next to the plain types
        // 0 and 1.
        RecyclerAdapterWrapper rows = new RecyclerAdapterWrapper(new Rows(0, 1, 0, R.id.ilm_native_ad));
        assertEquals(4, rows.getCount());
        assertEquals(1, rows.getItemViewType(1));
        // The recycler wrapper returns null for getItem.
        assertNull(rows.getItem(0));
        // The types 0, 1, 0 and the resource id give 3 distinct values.
        assertEquals(3, rows.getDistinctViewTypeCount());
        assertEquals(R.id.ilm_native_ad + 1, rows.getViewTypeCount());
        // With only types 0 and 1, the count still equals the resource id, so getViewTypeCount is
        // not just the largest type plus one.
        assertEquals(R.id.ilm_native_ad, new RecyclerAdapterWrapper(new Rows(0, 1)).getViewTypeCount());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        // new int[10] gives ten rows, all of type 0.
        recycler.setAdapter(new Rows(new int[10]));
        final int[] range = new int[3];
        recycler.addOnScrollListener(new VisibilityScrollListener()
        {
            @Override
            public void onVisibleRangeChanged(RecyclerView view, int first, int last, int count)
            {
                range[0] = first;
                range[1] = last;
                range[2] = count;
            }
        });
        // A 250 px tall list of 100 px rows shows rows 0 to 2, with row 2 only partly visible.
        activity.setContentView(recycler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250));
        // Draining the looper runs the pending layout, so the visible positions can be read.
        shadowOf(Looper.getMainLooper()).idle();
        ScrollPositionHelper helper = new ScrollPositionHelper(recycler);
        assertEquals(0, helper.findFirstVisiblePosition());
        assertEquals(2, helper.findLastVisiblePosition());
        assertEquals(10, helper.getItemCount());

        // After scrolling 150 px the window covers 150–400 px: row 1 (100–200) through row 3
        // (300–400), with 10 items in all.
        recycler.scrollBy(0, 150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1, 3, 10]", Arrays.toString(range));
    }
}
