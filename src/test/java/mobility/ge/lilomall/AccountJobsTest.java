/*
 * Robolectric tests that drive LoginActivity, MainActivity and FirstActivity the way a user would,
 * by filling the login form, tapping drawer rows with real touch events, and clicking tabs,
 * settings rows, contact rows and back. Results are read from the app's preference file
 * "AppPreferenceFile", from the fragment in a container, from started intents and from the latest
 * dialog. The helpers at the bottom carry most of the work: submit fills and clicks the form, next
 * waits for and follows an activity start, tapDrawer opens the drawer and taps a row at its
 * centre, and popupText and closePopup read and dismiss the popup. Within a test, order matters
 * because preferences are shared, for example a remembered login must be stored before
 * FirstActivity is built.
 */
package mobility.ge.lilomall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobility.ge.lilomall.activity.FirstActivity;
import mobility.ge.lilomall.activity.LoginActivity;
import mobility.ge.lilomall.activity.MainActivity;
import mobility.ge.lilomall.activity.MapActivity;
import mobility.ge.lilomall.fragments.ContactFragment;
import mobility.ge.lilomall.fragments.HowComeFragment;
import mobility.ge.lilomall.fragments.LoginFragment;
import mobility.ge.lilomall.fragments.MenuFragment;
import mobility.ge.lilomall.fragments.MyMallFragment;
import mobility.ge.lilomall.fragments.NewsFragment;
import mobility.ge.lilomall.fragments.SettingsFragment;
import mobility.ge.lilomall.fragments.ShopFragment;

/** Issue 7: log in, stay logged in, the drawer, the home menu, settings, contact and leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AccountJobsTest {
    /**
     * The back-press prompt, compared verbatim with the popup text for both LoginActivity and
     * MainActivity.
     */
    private static final String LEAVE = "დარწმუნებული ხართ რომ გსურთ აპლიკაციის დატოვება ?";
    /**
     * The three permissions the home menu asks for, in this order; the assertion compares lists,
     * so the order counts, and granting all three stops a later LoginActivity from asking.
     */
    private static final String[] ALL = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Runs before every test, so each activity built below talks to the API that TestSupport sets
     * up.
     */
    @Before
    public void api() throws Exception {
        TestSupport.useApi();
    }

    // ---- 1. log in ----

    @Test
    public void guestLogsInFromTheDrawerAndGetsTheLoggedInDrawer() throws Exception {
        // Built without the start_with_login extra, so the guest screen opens and the form is
        // reached through the drawer.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapDrawer(login, "Log in");
        assertTrue(shown(login, R.id.login_container) instanceof LoginFragment);
        // headerLoginActivity is a static field, so the header text is read without a view lookup.
        assertEquals("Log in", LoginActivity.headerLoginActivity.getText().toString());

        submit(login, "01001012345", "secret1");
        // next waits for the MainActivity start and skips any queued intent without a component.
        MainActivity main = next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // The stored token is "Bearer " plus 48 hex digits; that prefix is 7 characters, which is
        // why substring(7) below leaves only the hex value.
        assertTrue(prefs().getString("token", "").matches("Bearer [0-9a-f]{48}"));
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {                // the reply's token is not logged
            // Each log message is searched for the bare token value, without its prefix.
            assertFalse(line.msg.contains(prefs().getString("token", "").substring(7)));
        }
        assertTrue(prefs().getBoolean("isLogined", false));
        assertTrue(shown(main, R.id.main_container) instanceof MenuFragment);
        // Position 0 is the header row, so "My mall" appears twice: once as the header and once as
        // the entry.
        List<String> drawer = TestSupport.texts(main.findViewById(R.id.drawer_list));
        assertEquals(Arrays.asList("My mall", "Mall", "My mall", "How to get here", "News", "Rent", "Contact",
                "Settings", "Log out"), drawer);
    }

    @Test
    public void emptyFieldsWrongPairAndBlockedUserEachShowTheirPopupAndKeepTheFormUsable() throws Exception {
        // loginForm opens the form directly, so no drawer tap is needed.
        LoginActivity login = loginForm();
        View button = login.findViewById(R.id.login_relative_layout);

        submit(login, "", "secret1");
        // An empty personal number is caught before any request, so the button never stops being
        // clickable.
        assertEquals("Enter your personal number", popupText());
        assertTrue(button.isClickable());
        closePopup();
        submit(login, "01001012345", "");
        assertEquals("Enter the password", popupText());
        closePopup();

        // A wrong pair goes to the server, and the button is made unclickable at once, before the
        // reply arrives.
        submit(login, "01001012345", "wrong");
        assertFalse(button.isClickable());
        TestSupport.idleUntil(() -> popupText() != null);
        assertEquals("Wrong personal number or password", popupText());
        closePopup();
        // Once the failure popup is closed, the button works again and the loader is hidden.
        assertTrue(button.isClickable());
        assertEquals(View.GONE, login.findViewById(R.id.login_loader_image).getVisibility());

        // A blocked user gets its own popup; no activity is started and the token stays at its ""
        // default.
        submit(login, "01001054321", "secret2");
        TestSupport.idleUntil(() -> popupText() != null);
        assertEquals("This user is blocked", popupText());
        assertTrue(button.isClickable());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals("", prefs().getString("token", ""));
    }

    // ---- 2. stay logged in ----

    @Test
    public void rememberedUserIsLoggedInSilentlyOnTheNextStart() throws Exception {
        LoginActivity login = loginForm();
        // One tap turns remembering on, shown by auto_login_image.
        login.findViewById(R.id.auto_login).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.auto_login_image).getVisibility());
        submit(login, "01001099999", "secret3");
        next(login, MainActivity.class);
        String firstToken = prefs().getString("token", "");

        // FirstActivity is built after the remembered login is stored; 3 s of looper time lets its
        // scheduled work and the login request finish.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        next(first, MainActivity.class);
        assertTrue(first.isFinishing());
        // A different token shows that FirstActivity logged in again rather than reusing the
        // stored one.
        assertFalse(firstToken.equals(prefs().getString("token", "")));
    }

    @Test
    public void startOpensLoginWhenRememberIsOffOrTheStoredLoginFails() throws Exception {
        LoginActivity login = loginForm();
        View toggle = login.findViewById(R.id.auto_login);
        // Two taps turn remembering on and then off again, leaving no_auto_login_image shown.
        toggle.performClick();
        toggle.performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.no_auto_login_image).getVisibility());
        submit(login, "01001099999", "secret3");
        next(login, MainActivity.class);
        // The default is true here, so reading false proves the off state was stored.
        assertFalse(prefs().getBoolean("auto_login", true));

        // Remembering is turned back on with a wrong stored password, so the silent login fails;
        // commit() writes the values before FirstActivity reads them.
        prefs().edit().putBoolean("auto_login", true).putString("password", "changed").commit();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        next(first, LoginActivity.class);
    }

    // ---- 3. the drawer ----

    @Test
    public void guestDrawerEntriesFillTheLoginContainerAndSetTheHeader() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Pairs of drawer title and expected fragment; null stands for the header row, which shows
        // MenuFragment under the header "Mall". "Contact" is visited twice to check returning to
        // an earlier entry.
        Object[][] entries = {{"How to get here", HowComeFragment.class}, {"News", NewsFragment.class},
                {"Rent", ShopFragment.class}, {"Contact", ContactFragment.class}, {"Settings", SettingsFragment.class},
                {"Log in", LoginFragment.class}, {"Mall", MenuFragment.class}, {"Contact", ContactFragment.class},
                {null, MenuFragment.class}};
        for (Object[] entry : entries) {
            tapDrawer(login, (String) entry[0]);
            assertEquals(entry[1], shown(login, R.id.login_container).getClass());
            assertEquals(entry[0] == null ? "Mall" : entry[0], LoginActivity.headerLoginActivity.getText().toString());
        }
    }

    @Test
    public void loggedInDrawerEntriesFillTheMainContainerAndLogOutTurnsAutoLoginOff() throws Exception {
        // auto_login starts true so that the log-out step can be seen turning it off.
        prefs().edit().putBoolean("auto_login", true).commit();
        // MainActivity is built directly, with no login before it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] entries = {{"My mall", MyMallFragment.class}, {"How to get here", HowComeFragment.class},
                {"News", NewsFragment.class}, {"Rent", ShopFragment.class}, {"Contact", ContactFragment.class},
                {"Settings", SettingsFragment.class}, {"Mall", MenuFragment.class}, {null, MyMallFragment.class}};
        for (Object[] entry : entries) {
            tapDrawer(main, (String) entry[0]);
            assertEquals(entry[1], shown(main, R.id.main_container).getClass());
            assertEquals(entry[0] == null ? "My mall" : entry[0], MainActivity.headerMainActivity.getText().toString());
        }
        // Log out stores auto_login false and finishes main; isLogined is checked only after the
        // LoginActivity start is followed.
        tapDrawer(main, "Log out");
        assertFalse(prefs().getBoolean("auto_login", true));
        assertTrue(main.isFinishing());
        TestSupport.follow(main, LoginActivity.class);
        assertFalse(prefs().getBoolean("isLogined", true));
    }

    // ---- 4. the home menu ----

    @Test
    public void homeMenuShowsFiveTabsWithIconsAndAsksForMissingPermissions() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The strip is the first child of the tabs view and holds one view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) login.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = {"Home", "Shops", "Services", "Shopping list", "Navigation"};
        assertEquals(5, strip.getChildCount());
        for (int i = 0; i < 5; i++) {
            CharSequence tab = ((TextView) strip.getChildAt(i)).getText();
            // Each tab title carries three leading spaces, and its first character holds exactly
            // one ImageSpan whose drawable is the icon.
            assertEquals("   " + titles[i], tab.toString());
            ImageSpan[] icons = ((Spanned) tab).getSpans(0, 1, ImageSpan.class);
            assertEquals(1, icons.length);
            assertNotNull(icons[0].getDrawable());
        }
        strip.getChildAt(4).performClick();
        // Tapping the fifth tab moves the pager to item 4; the last permission request recorded by
        // then must hold all three permissions.
        assertEquals(4, ((android.support.v4.view.ViewPager) login.findViewById(R.id.pager)).getCurrentItem());
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(Arrays.asList(ALL), Arrays.asList(asked.requestedPermissions));

        // Once the application holds all three permissions, a new LoginActivity requests none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    // ---- 5. settings ----

    @Test
    public void settingsMarksTheStoredLanguageAndMovesTheMarkOnTap() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The language is stored after the activity is built but before Settings opens, so the
        // fragment reads "ka" when it is created.
        prefs().edit().putString("CURRENT_LANG", "ka").commit();
        tapDrawer(login, "Settings");
        // Check marks in row order: Georgian, English, Russian, Azerbaijani.
        int[] marks = {R.id.settings_geo_image, R.id.settings_eng_image, R.id.settings_rus_image, R.id.settings_azer_image};
        assertEquals(Arrays.asList(true, false, false, false), visible(login, marks));
        // Each row tap moves the single visible mark to that row.
        login.findViewById(R.id.settings_eng_lay).performClick();
        assertEquals(Arrays.asList(false, true, false, false), visible(login, marks));
        login.findViewById(R.id.settings_azer_lay).performClick();
        assertEquals(Arrays.asList(false, false, false, true), visible(login, marks));
    }

    // ---- 6. contact ----

    @Test
    public void contactCallsAfterThePermissionAndOpensTheMap() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapDrawer(login, "Contact");
        View contact = shown(login, R.id.login_container).getView();
        assertTrue(TestSupport.texts(contact).containsAll(Arrays.asList("The mall", "Kakheti Highway, Tbilisi",
                "+995 32 2 000 000", "Show on the map")));
        // Each getNextStartedActivity call removes one queued intent, so the loop empties the
        // queue and the checks below see only what the phone tap starts.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // drops the home menu's permission request
        }

        // Without the permission, the tap only requests CALL_PHONE and starts nothing.
        contact.findViewById(R.id.contact_phone_lay).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(asked.requestedPermissions));
        assertNull(shadowOf(login).peekNextStartedActivity());
        // The grant is recorded first, and the result is then delivered by hand as the system
        // would; the activity starts the call from that callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number goes into the tel: URI exactly as displayed, spaces included.
        assertEquals("tel:+995 32 2 000 000", call.getData().toString());

        // With the permission already held, a second tap calls at once.
        contact.findViewById(R.id.contact_phone_lay).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(login).getNextStartedActivity().getAction());

        contact.findViewById(R.id.contact_map_lay).performClick();
        TestSupport.follow(login, MapActivity.class);
    }

    // ---- 7. leaving ----

    @Test
    public void backAsksBeforeLeavingAndOnlyYesFinishes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBackPressed();
        assertEquals(LEAVE, popupText());
        // Cancelling closes the popup and leaves the activity running.
        closePopup();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        // Clicking the dialog button with this label confirms leaving and finishes the activity.
        TestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "დიახ");
        assertNull(popupText());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals(LEAVE, popupText());
        TestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "დიახ");
        assertTrue(main.isFinishing());
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the tests read the token, isLogined, auto_login,
        // password and CURRENT_LANG keys from this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferenceFile", 0);
    }

    private static LoginActivity loginForm() {
        // The start_with_login extra makes LoginActivity open with the login fields on screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("start_with_login", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void submit(Activity activity, String pid, String password) {
        ((EditText) activity.findViewById(R.id.login_username)).setText(pid);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // Empty strings are passed through unchanged, so validation popups can be tested.
        activity.findViewById(R.id.login_relative_layout).performClick();
    }

    /** Waits until the activity starts another one (not a permission request), checks it and starts it. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // An intent with no component (such as a permission request) is consumed and skipped; the
        // wait ends only when an explicit activity intent is queued.
        TestSupport.idleUntil(() -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return started != null;
        });
        return TestSupport.follow(from, expected);
    }

    private static Fragment shown(AppCompatActivity activity, int container) throws Exception {
        // Idling 200 ms first lets pending fragment transactions commit before the container is
        // read.
        TestSupport.idleFor(200);
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** The text of the popup on screen, or null. */
    private static String popupText() {
        // TestSupport.dialogTexts decides whether any popup is showing; the text itself comes from
        // popup_text1 of the latest dialog.
        List<String> texts = TestSupport.dialogTexts();
        return texts.isEmpty() ? null : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_text1))
                .getText().toString();
    }

    private static void closePopup() {
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_popup).performClick();
        // This fails if the dialog is still showing text after cancel.
        assertNull(popupText());
    }

    private static List<Boolean> visible(Activity activity, int[] ids) {
        Boolean[] out = new Boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // INVISIBLE and GONE both count as false.
            out[i] = activity.findViewById(ids[i]).getVisibility() == View.VISIBLE;
        }
        return Arrays.asList(out);
    }

    /** Opens the drawer and taps the row with the title (null: the header row), as a finger would. */
    private static void tapDrawer(AppCompatActivity activity, String title) throws Exception {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // openDrawer only starts the slide; slide() runs it to the end so isDrawerOpen holds.
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.drawer_list);
        View row = null;
        // Row 0 is the header, so a title is matched only from position 1 on; for example, "My
        // mall" then picks the entry row, never the header.
        for (int p = 0; p < list.getAdapter().getItemCount() && row == null; p++) {
            // findViewHolderForAdapterPosition needs the row to be laid out; a row scrolled off
            // the list gives null.
            View item = list.findViewHolderForAdapterPosition(p).itemView;
            if (title == null ? p == 0 : p > 0 && TestSupport.texts(item).contains(title)) {
                row = item;
            }
        }
        assertNotNull("no drawer row " + title, row);
        // getLeft and getTop are relative to the list, so this is the row centre in the list's
        // coordinates; a row at top 120 with height 48 gives y = 144.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap for the list's touch
        // handling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap closes the drawer; slide() finishes that animation, and 300 ms of idling lets
        // the fragment change complete.
        slide(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        TestSupport.idleFor(300);
    }

    /** Runs the drawer's slide frame by frame (the host draws no frames, and the slide moves on computeScroll). */
    private static void slide(DrawerLayout drawer) {
        // 60 steps of 16 ms give about one second of looper time, and each step advances the slide
        // with computeScroll.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }
}
