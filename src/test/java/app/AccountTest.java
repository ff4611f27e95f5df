/*
 * Drives the app's account screens under Robolectric. Each test opens the login chooser from the
 * profile tab, types into fields, clicks buttons and waits for the toasts, activity starts and
 * user fields the app produces. ApiServer supplies the codes it mailed. The screens deque stands
 * in for the back stack: next() takes each intent the app starts and builds that activity itself,
 * and back() pops the finished ones. Each click first resets the recorded toasts, so awaitToast
 * matches only a toast raised after that click.
 */
package app;

import static app.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.model.data.FeedItem;
import app.org.LayoutPagerAdapter;
import app.org.Preferences;
import app.org.Static;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.lorvanix.penguen.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;


/** Jobs 7, 16-19 and 21: the profile tab, the login pages, Facebook and Google sign-in, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** The activities shown, top first; a new one covers (pauses and stops) the one below. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Set by openLoginFromProfileTab. profileList, the exit menu and the Preferences checks all
     * use it.
     */
    private Main main;

    @Before
    public void setUp() throws Exception {
        // Each test starts from the state startApp sets up and is undone by stopApp.
        AppTestSupport.startApp();
    }

    @After
    public void tearDown() {
        // These properties, set by the Facebook and Google tests, are cleared so that later tests
        // do not pick them up.
        System.clearProperty("facebook.login.token");
        for (String key : new String[]{"id", "name", "email", "photo"})
            System.clearProperty("google.account." + key);
        // Ends any Facebook session a test left open.
        LoginManager.getInstance().logOut();
        AppTestSupport.stopApp();
    }

    @Test
    public void profileTabLogsInByEmailShowsLikesAndExitLogsOut() throws Exception {
        Login chooser = openLoginFromProfileTab();
        // The chooser's first page must be showing before the login button is pressed.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.first_page_text).getVisibility());
        chooser.findViewById(R.id.first_login_button).performClick();
        // Waits for the Login activity that the click started.
        Login login = next();
        type(login, R.id.login_email, "demo@example.com");
        // A two-letter password gets the same fill_all_empty toast as an empty field.
        type(login, R.id.login_password, "pe");
        click(login, R.id.login_with_email);
        awaitToast(R.string.fill_all_empty);
        // A long enough but wrong password is rejected by the login call with login_pass_error.
        type(login, R.id.login_password, "penguin");
        click(login, R.id.login_with_email);
        awaitToast(R.string.login_pass_error);
        type(login, R.id.login_password, "penguen");
        click(login, R.id.login_with_email);
        // A successful login closes both the login page and the chooser.
        await(() -> login.isFinishing() && chooser.isFinishing());
        awaitToast(R.string.login_success);
        // Pops the finished pages and resumes Main, which then loads the profile.
        back();

        // The profile fetch gives the name; the list shows the profile row and the liked items.
        final ListView list = profileList();
        // Five rows in all. Only two of them are FeedItems (see likedGuids); the first is the
        // profile row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Demo Okur", ((TextView) row.findViewById(R.id.name_text)).getText().toString());
        assertEquals(Arrays.asList("s01", "c02"), likedGuids(list));
        // The likes fetched with the profile are also stored locally.
        assertTrue(Preferences.getInstance(main).HasLike("c02"));

        // The options menu as Robolectric recorded it for Main.
        MenuItem exit = shadowOf(main).getOptionsMenu().findItem(R.id.action_exit);
        assertTrue(exit.isVisible());
        main.onOptionsItemSelected(exit);
        // Exit finishes Main, signs the user out, resets the stored KEY_USER to "{}" and drops the
        // stored likes.
        assertTrue(main.isFinishing());
        assertFalse(Static.CurrentUser.Registered);
        assertEquals("{}", Preferences.getInstance(main).getString("KEY_USER"));
        assertFalse(Preferences.getInstance(main).HasLike("c02"));
    }

    @Test
    public void registerByEmailThenTheMailedCodeLogsIn() throws Exception {
        openLoginFromProfileTab().findViewById(R.id.first_login_button).performClick();
        Login login = next();
        type(login, R.id.login_email, "yeni@example.com");
        // Leaving the email field with an address that has no account opens the register page.
        leave(login, R.id.login_email, R.id.login_password);
        Login register = next();
        // The register page is prefilled with the address typed on the login page.
        assertEquals("yeni@example.com", text(register, R.id.register_email));

        // An address that already has an email account: the popup says so.
        type(register, R.id.register_email, "demo@example.com");
        // Leaving the field with an address that already has an email account raises a popup
        // instead of a new page.
        leave(register, R.id.register_email, R.id.register_name);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup text is the string formatted with "Email".
        assertEquals(register.getString(R.string.login_already_member_email, "Email"),
                ((TextView) popup.getContentView().findViewById(R.id.messageText)).getText().toString());

        type(register, R.id.register_email, "yeni@example.com");
        type(register, R.id.register_password, "gizli1");
        type(register, R.id.register_password_again, "gizli1");
        // Register is refused while the name is empty.
        click(register, R.id.register_with_email);
        awaitToast(R.string.fill_all_empty);
        type(register, R.id.register_name, "Ali Veli");
        click(register, R.id.register_with_email);

        // A successful register opens the page for the mailed code.
        Login code = next();
        // A two-character code is refused as if empty.
        type(code, R.id.email_code, "12");
        click(code, R.id.email_register_code_next);
        awaitToast(R.string.fill_all_empty);
        click(code, R.id.email_register_code_send_again);
        awaitToast(R.string.access_code_sent);
        // lastCode gives the code the server mailed to this address.
        type(code, R.id.email_code, ApiServer.lastCode("yeni@example.com"));
        click(code, R.id.email_register_code_next);
        await(() -> code.isFinishing() && register.isFinishing());
        assertEquals("email", Static.CurrentUser.LoginType);
        assertEquals("yeni@example.com", Static.CurrentUser.LoginPlatformId);
        // Credential2 holds the MD5 of the password, computed with the app's own md5.
        assertEquals(login.md5("gizli1"), Static.CurrentUser.Credential2);
    }

    @Test
    public void forgotPasswordThenCodeThenNewPasswordLogsIn() throws Exception {
        openLoginFromProfileTab().findViewById(R.id.first_login_button).performClick();
        Login login = next();
        click(login, R.id.txt_forgot_password);
        Login forgot = next();
        // A two-letter address is refused as if empty.
        type(forgot, R.id.forgot_email, "de");
        click(forgot, R.id.forgot_next);
        awaitToast(R.string.fill_all_empty);
        type(forgot, R.id.forgot_email, "demo@example.com");
        click(forgot, R.id.forgot_next);

        Login code = next();
        // After a correct code, the change-password page opens.
        type(code, R.id.email_code, ApiServer.lastCode("demo@example.com"));
        click(code, R.id.email_register_code_next);
        Login change = next();
        type(change, R.id.change_password_pass, "yenisifre");
        // Passwords that do not match also get fill_all_empty.
        type(change, R.id.change_password_pass_again, "yenisifr");
        click(change, R.id.change_pass_button);
        awaitToast(R.string.fill_all_empty);
        type(change, R.id.change_password_pass_again, "yenisifre");
        click(change, R.id.change_pass_button);
        // Saving the new password closes the change page and the forgot page.
        await(() -> change.isFinishing() && forgot.isFinishing());
        assertEquals("demo@example.com", Static.CurrentUser.LoginPlatformId);
        // The new password is stored as its MD5, so the user is logged in with it.
        assertEquals(login.md5("yenisifre"), Static.CurrentUser.Credential2);
    }

    @Test
    public void facebookSignInRegistersAndTheProfileTabFetchesProfileAndCover() throws Exception {
        // The Facebook login picks up this token. tearDown clears it.
        System.setProperty("facebook.login.token", "fb-token-ayse");
        // The chooser's register button leads to the register page, where Facebook sign-in is
        // offered.
        openLoginFromProfileTab().findViewById(R.id.register_button).performClick();
        Login register = next();
        click(register, R.id.login_with_facebook);
        await(register::isFinishing);
        assertEquals("facebook", Static.CurrentUser.LoginType);
        // The id, token, first name, surname and email all come from the Facebook profile for this
        // token.
        assertEquals(Arrays.asList("100001", "fb-token-ayse", "Ayşe", "Demir", "ayse@example.com"), Arrays.asList(Static.CurrentUser.LoginPlatformId,
                Static.CurrentUser.Credential2, Static.CurrentUser.Name, Static.CurrentUser.Surname, Static.CurrentUser.Email));
        back();

        final ListView list = profileList();
        // The cover URL and the list both arrive asynchronously, after back resumes Main.
        await(() -> Static.CurrentUser.TemporaryCoverImage != null && list.getAdapter() != null);
        assertEquals("https://graph.facebook.com/covers/100001_851x315.png", Static.CurrentUser.TemporaryCoverImage);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ayşe Demir", ((TextView) row.findViewById(R.id.name_text)).getText().toString());

        // The next launch reads the stored user back and shows the same Facebook avatar.
        String avatar = Static.CurrentUser.getAvatarUrl();
        // RestoreUserInfo rebuilds CurrentUser from what was stored.
        Preferences.getInstance(main).RestoreUserInfo();
        // The avatar URL is built from the Facebook id, and it survives the restore unchanged.
        assertEquals("https://graph.facebook.com/100001/picture?width=200&height=200", avatar);
        assertEquals(avatar, Static.CurrentUser.getAvatarUrl());
    }

    @Test
    public void googleSignInRegisters() throws Exception {
        // These properties describe the Google account the sign-in returns. tearDown clears them.
        System.setProperty("google.account.id", "g-42");
        System.setProperty("google.account.name", "Can Yılmaz");
        System.setProperty("google.account.email", "can@example.com");
        System.setProperty("google.account.photo", "http://127.0.0.1:8089/images/can_96x96.png");
        openLoginFromProfileTab().findViewById(R.id.first_login_button).performClick();
        final Login login = next();
        click(login, R.id.login_with_google_button);
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // The Google sign-in is started for result with request code 9010.
        assertEquals(9010, request.requestCode);
        // Runs the sign-in activity on the same intent, then hands its result back to the login
        // page as Android would.
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        shadowOf(login).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        await(login::isFinishing);
        assertEquals("google", Static.CurrentUser.LoginType);
        assertEquals("g-42", Static.CurrentUser.LoginPlatformId);
        // The display name is split at the space into Name and Surname.
        assertEquals(Arrays.asList("Can", "Yılmaz", "can@example.com"),
                Arrays.asList(Static.CurrentUser.Name, Static.CurrentUser.Surname, Static.CurrentUser.Email));
        // A Google sign-in also gives the user a non-empty Guid.
        assertTrue(Static.CurrentUser.Guid.length() > 0);
    }

    /** Launches the app and selects the profile tab, which, signed out, opens the login chooser. */
    private Login openLoginFromProfileTab() throws Exception {
        // Launcher is the bottom screen. It starts Main, which next() then builds.
        screens.push(Robolectric.buildActivity(Launcher.class).setup());
        main = next();
        ((AHBottomNavigation) main.findViewById(R.id.bottomNavigation)).setCurrentItem(3);
        // Tab 3 is the profile tab. Signed out, selecting it starts the Login chooser.
        return next();
    }

    /** Waits for the next activity the app starts, covers the shown one and shows the new one. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next() throws Exception {
        // A one-element array, so the lambda can hand the intent out.
        final Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // taken only once.
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The shown activity is paused and stopped, as happens when a new activity covers it.
        if (!screens.isEmpty())
            screens.peek().pause().stop();
        // The class comes from the intent's component. The cast trusts the caller's expected type.
        Class<T> type = (Class<T>) Class.forName(intent[0].getComponent().getClassName());
        // setup runs create, start and resume on the new activity.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent[0]).setup();
        screens.push(controller);
        return controller.get();
    }

    /** Drops the finished activities on top and brings back the one below. */
    private void back() {
        // Several pages can finish together (login and chooser), so all finished ones are popped.
        while (screens.peek().get().isFinishing())
            screens.pop();
        // restart and resume bring the uncovered activity back as it would come back on a device.
        screens.peek().restart().resume();
    }

    private ListView profileList() {
        AHBottomNavigationViewPager pager = (AHBottomNavigationViewPager) main.findViewById(R.id.viewPager);
        // Page 3 of Main's pager is the profile page.
        return ((LayoutPagerAdapter) pager.getAdapter()).getItem(3).getListView();
    }

    private static List<String> likedGuids(ListView list) {
        List<String> guids = new ArrayList<>();
        // Non-FeedItem rows, such as the profile row, are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof FeedItem)
                guids.add(((FeedItem) list.getAdapter().getItem(i)).guid);
        return guids;
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Moves the focus from one field to another, as a user does. */
    private static void leave(Activity activity, int from, int to) {
        // Focusing the second field takes focus from the first, which fires the app's focus
        // listener on it.
        activity.findViewById(from).requestFocus();
        activity.findViewById(to).requestFocus();
    }

    private static void click(Activity activity, int id) {
        // Clears earlier toasts, so awaitToast can only match one raised by this click.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
    }

    private static void awaitToast(final int text) throws Exception {
        final String expected = RuntimeEnvironment.getApplication().getString(text);
        // Polls until the latest toast shows the expected text.
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}
