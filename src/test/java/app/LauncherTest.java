/*
 * Checks what Launcher shows and where it leads: the first-run splash, the offline notice, and the
 * three version-control answers "valid", "update" and "force". setUp and tearDown start and stop
 * the app around each test, and ApiServer.setVersionControl sets the answer for each Launcher
 * built after it.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lorvanix.penguen.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Store link that both the update snackbar's action and the force-update text must open.
     */
    private static final String UPDATE_URL = "market://details?id=com.lorvanix.penguen";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopApp();
    }

    @Test
    public void showsTheSplashAndTheOfflineNoticeWithoutNetwork() {
        // With the default network, the first launch shows the first-run image and hides the
        // network notice.
        Launcher first = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.firstTimeImage).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.generalImage).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.networkText).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network a fresh Launcher shows the general image and the offline
        // notice, and clicking that notice finishes it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Launcher offline = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.generalImage).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.firstTimeImage).getVisibility());
        View notice = offline.findViewById(R.id.networkText);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void opensMainOrTheUpdateNoticeAsTheConfigSays() throws Exception {
        Main valid = AppTestSupport.follow(Robolectric.buildActivity(Launcher.class).setup().get());
        assertEquals("valid", Config.versionControl());

        ApiServer.setVersionControl("update");
        Main update = AppTestSupport.follow(Robolectric.buildActivity(Launcher.class).setup().get());
        // Waits 600 ms so the update snackbar can appear; the Main from the "valid" answer must
        // have none.
        AppTestSupport.pass(600);
        assertNull(valid.findViewById(android.support.design.R.id.snackbar_text));
        TextView snackbar = (TextView) update.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(update.getString(R.string.update_found), snackbar.getText().toString());
        update.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(Uri.parse(UPDATE_URL), shadowOf(update).getNextStartedActivity().getData());

        ApiServer.setVersionControl("force");
        // On "force" the Launcher stays and shows updateText instead of moving on, so the poll
        // waits for that text to become visible.
        final Launcher force = Robolectric.buildActivity(Launcher.class).setup().get();
        AppTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return force.findViewById(R.id.updateText).getVisibility() == View.VISIBLE;
            }
        });
        force.findViewById(R.id.updateText).performClick();
        Intent market = shadowOf(force).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse(UPDATE_URL), market.getData());
        // The click starts only the store intent and nothing after it.
        assertNull(shadowOf(force).getNextStartedActivity());
    }
}
