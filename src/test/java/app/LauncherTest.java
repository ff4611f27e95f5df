package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.lorvanix.penguen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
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
        Launcher first = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.firstTimeImage).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.generalImage).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.networkText).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Launcher offline = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.generalImage).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.firstTimeImage).getVisibility());
        View notice = offline.findViewById(R.id.networkText);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        assertTrue(offline.isFinishing());
    }
}
