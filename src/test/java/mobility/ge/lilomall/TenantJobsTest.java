/*
 * Tests the tenant screens against the server from TestSupport.useApi. Each test posts a login
 * over HTTP and stores the returned Bearer token in the application's preferences, then reaches a
 * screen through MainActivity's drawer or builds it straight from an intent. Helpers advance the
 * main looper in small steps, tap RecyclerView rows with dispatched touches, and read only visible
 * TextViews, so rows must be laid out before they are read. setUp has to run first so that
 * BASE_URL and the stored language are in place before any login or screen starts.
 */
package mobility.ge.lilomall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import mobility.ge.lilomall.activity.DetailShopActivity;
import mobility.ge.lilomall.activity.DetileMessaneActivity;
import mobility.ge.lilomall.activity.LoginActivity;
import mobility.ge.lilomall.activity.MainActivity;
import mobility.ge.lilomall.activity.MessangesActivity;
import mobility.ge.lilomall.activity.MyMallActivity;
import mobility.ge.lilomall.activity.MyShopsActivity;
import mobility.ge.lilomall.activity.ProblemsActivity;

/** A logged-in tenant's jobs, reached as the user does: MainActivity's drawer → My mall → one of its four tiles. */
@RunWith(RobolectricTestRunner.class)
public class TenantJobsTest {

    /**
     * Runs before each test; useApi starts the server once per run but reassigns
     * MyGlobals.BASE_URL every time, and the language must be stored before any screen asks for
     * pages.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.useApi();
        TestSupport.useEnglish();
    }

    @Test
    public void myShopsArePagedByTheFooterAndATapOpensTheShop() throws Exception {
        logIn("01001066666", "secret5");                               // 16 shops: a page of 15 and one more
        MyShopsActivity shops = fromMyMall(R.id.my_mall_shops_lay, MyShopsActivity.class);
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.my_shops_list);
        // The adapter appears only once page 1 has been answered; idleUntil gives up after about
        // 10 s without failing, so a late answer shows up as a failed assertion.
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(16, list.getAdapter().getItemCount());              // 15 shops and the footer
        assertTrue(rowTexts(list, 0).contains("მაღაზია : North Coat"));
        assertTrue(rowTexts(list, 0).contains("1"));

        // The page-2 wait below compares adapter objects, so it relies on the screen installing a
        // new adapter rather than only changing the old one's count.
        RecyclerView.Adapter first = list.getAdapter();
        tap(list, 15);                                                   // the footer row asks for page 2
        TestSupport.idleUntil(() -> list.getAdapter() != first);
        assertTrue(firstShown(list) > 0);                                // the list stays at the rows it added
        assertEquals(16, list.getAdapter().getItemCount());              // 16 shops, no footer any more
        assertTrue(rowTexts(list, 15).contains("მაღაზია : Lace Studio"));
        RecyclerView.Adapter second = list.getAdapter();
        // The count of 16 now means 15 shops plus the footer again, so only the adapter swap shows
        // the reload happened.
        shops.onRefresh();                                               // page 1 again, with its footer
        TestSupport.idleUntil(() -> list.getAdapter() != second);
        assertEquals(16, list.getAdapter().getItemCount());

        // Position 1 is the second shop on page 1; its slug, latitude and name travel to
        // DetailShopActivity and are checked below.
        tap(list, 1);
        // follow builds the activity from the exact intent the row started, so the extras read
        // next are those the list put on it.
        DetailShopActivity shop = TestSupport.follow(shops, DetailShopActivity.class);
        assertEquals("urban-style", shop.getIntent().getStringExtra("slug"));
        assertEquals("41.693080", shop.getIntent().getStringExtra("latitude"));
        assertTrue(TestSupport.texts(shop.getWindow().getDecorView()).contains("Urban Style"));
    }

    @Test
    public void aTappedShopShowsItsNumberAndFees() throws Exception {
        logIn("01001012345", "secret1");
        // The fees tile opens the same MyShopsActivity as the shops tile, yet a row tap here must
        // start MyMallActivity, so the tile used decides where a tap leads.
        MyShopsActivity shops = fromMyMall(R.id.my_mall_fees_lay, MyShopsActivity.class);
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.my_shops_list);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        tap(list, 1);
        MyMallActivity fees = TestSupport.follow(shops, MyMallActivity.class);
        // The total field is the last one read; its presence is taken as the sign that the fee
        // answer has been shown.
        TestSupport.idleUntil(() -> fees.findViewById(R.id.gadasaxadebi_sul_text) != null);
        // Collapsing runs of whitespace, line breaks included, lets the header match whatever
        // spacing it is laid out with.
        assertEquals("Shop: 2", TestSupport.text(fees, R.id.my_mall_header_text).replaceAll("\\s+", " "));
        assertEquals("650.00", TestSupport.text(fees, R.id.gadasaxadebi_idzara_adgili_gel));
        assertEquals("245.00", TestSupport.text(fees, R.id.gadasaxadebi_idzara_adgili_usd));
        assertEquals("0.00", TestSupport.text(fees, R.id.gadasaxadebi_idzara_container_gel));
        assertEquals("25.00", TestSupport.text(fees, R.id.gadasaxadebi_dzarima_adgili_gel));
        assertEquals("0.00", TestSupport.text(fees, R.id.gadasaxadebi_dzarima_container_usd));
        assertEquals("140.20", TestSupport.text(fees, R.id.gadasaxadebi_deni_gel));
        assertEquals("9.80", TestSupport.text(fees, R.id.gadasaxadebi_wyali_gel));
        assertEquals("0.00", TestSupport.text(fees, R.id.gadasaxadebi_gazi_gel));
        assertEquals("Date: 2024-11-01", TestSupport.text(fees, R.id.gadasaxadebi_gazi_date));
        // 825.00 equals the fields whose ids end in _gel added up: 650.00 + 25.00 + 140.20 + 9.80
        // + 0.00 + 0.00; the USD 245.00 is not part of it.
        assertEquals("825.00", TestSupport.text(fees, R.id.gadasaxadebi_sul_text));
    }

    @Test
    @Config(qualifiers = "w320dp-h220dp")                               // short enough that a thread must scroll
    public void messagesArePagedMarkReadThreadsAndOpenAThreadOldestFirst() throws Exception {
        logIn("01001012345", "secret1");                               // 17 threads, newest 916 unread
        MessangesActivity threads = fromMyMall(R.id.my_mall_messages_lay, MessangesActivity.class);
        RecyclerView list = (RecyclerView) threads.findViewById(R.id.messanges_list);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(16, list.getAdapter().getItemCount());              // 15 threads and the footer
        assertTrue(rowTexts(list, 0).contains("Air conditioning"));
        assertEquals(R.drawable.ic_message_new, icon(list, 0));          // seen_user "0"
        assertEquals(R.drawable.old_mesaage, icon(list, 1));             // seen_user "1"
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding position 1 and then 0 into one holder checks that an unread thread sets its
        // new-message icon explicitly instead of keeping the read icon left by the earlier bind.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(reused, 1);
        adapter.bindViewHolder(reused, 0);                               // a read thread's row reused for an unread one
        ImageView image = (ImageView) reused.itemView.findViewById(R.id.messanges_list_item_image);
        // getCreatedFromResId reports which drawable resource the image was loaded from, the same
        // check icon() makes.
        assertEquals(R.drawable.ic_message_new, shadowOf(image.getDrawable()).getCreatedFromResId());

        RecyclerView.Adapter first = list.getAdapter();
        tap(list, 15);
        TestSupport.idleUntil(() -> list.getAdapter() != first);
        assertTrue(firstShown(list) > 0);                                // the list stays at the rows it added
        // Page 2 added the two remaining threads, 15 + 2 = 17, and no footer row is left.
        assertEquals(17, list.getAdapter().getItemCount());
        assertTrue(rowTexts(list, 16).contains("Leaking roof over row 3"));
        // No looper time passes between setText and the count checks, so filtering must change the
        // adapter at once, on the rows already loaded.
        threads.findViewById(R.id.messanges_search).performClick();
        EditText query = (EditText) threads.findViewById(R.id.messanges_edit_text);
        query.setText("roof");
        assertEquals(1, list.getAdapter().getItemCount());
        query.setText("");                                               // an emptied query shows them all again
        assertEquals(17, list.getAdapter().getItemCount());
        threads.findViewById(R.id.messanges_search).performClick();

        tap(list, 0);
        DetileMessaneActivity thread = TestSupport.follow(threads, DetileMessaneActivity.class);
        // Row 0 is the newest thread; the default of 0 makes a missing id extra fail the check.
        assertEquals(916, thread.getIntent().getIntExtra("id", 0));
        RecyclerView items = (RecyclerView) thread.findViewById(R.id.deile_messange_list);
        // Visible positions count only once rows are laid out, so the wait also needs children and
        // no pending layout request.
        TestSupport.idleUntil(() -> items.getAdapter() != null && items.getChildCount() > 0 && !items.isLayoutRequested());
        LinearLayoutManager shown = (LinearLayoutManager) items.getLayoutManager();
        assertTrue(shown.findFirstVisibleItemPosition() > 0);            // scrolled to the last message
        // On the 220dp-high screen not all three messages fit; a last visible position of 2 with a
        // first above 0 means the list opened at its end.
        assertEquals(2, shown.findLastVisibleItemPosition());
        assertEquals("Air conditioning", TestSupport.text(thread, R.id.detail_messanges_text));
        assertEquals(3, items.getAdapter().getItemCount());
        assertTrue(rowTexts(items, 0).contains("2024-11-17 09:15:00"));  // oldest first
        assertTrue(rowTexts(items, 2).contains("2024-11-17 12:05:00"));
    }

    @Test
    public void aThreadSendsOnlyNonBlankMessagesAndSearchesThem() throws Exception {
        logIn("01001099999", "secret3");
        // Building the thread straight from an intent skips the drawer and the thread list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetileMessaneActivity.class)
                .putExtra("id", 950).putExtra("activity_title", "Opening a new shop");   // as MessangesActivity sends it
        DetileMessaneActivity thread = Robolectric.buildActivity(DetileMessaneActivity.class, open).setup().get();
        RecyclerView items = (RecyclerView) thread.findViewById(R.id.deile_messange_list);
        EditText input = (EditText) thread.findViewById(R.id.deile_messange_send_mesange_text);
        TestSupport.idleUntil(() -> items.getAdapter() != null);
        // The thread starts with one message; the send checks below compare against this count.
        assertEquals(1, items.getAdapter().getItemCount());

        input.setText("  \n ");
        thread.findViewById(R.id.deile_messange_send_mesange_arrow).performClick();
        // idleFor is used because the check is that nothing happens; 500 ms of looper time would
        // let a reply and its dialog arrive had a request gone out.
        TestSupport.idleFor(500);
        assertTrue(TestSupport.dialogTexts().isEmpty());                 // a blank message is not sent
        assertEquals(1, items.getAdapter().getItemCount());

        input.setText("Where is the office?");
        thread.findViewById(R.id.deile_messange_send_mesange_arrow).performClick();
        // A sent message must raise the message_send dialog, empty the input and be appended as
        // row 1.
        TestSupport.idleUntil(() -> items.getAdapter().getItemCount() == 2);
        assertTrue(TestSupport.dialogTexts().contains(thread.getString(R.string.message_send)));
        assertEquals("", input.getText().toString());
        assertTrue(rowTexts(items, 1).contains("Where is the office?"));
        // dialogTexts reads only the latest showing dialog, so this one is dismissed to keep it
        // out of later checks.
        ShadowDialog.getLatestDialog().dismiss();

        View search = thread.findViewById(R.id.detail_messanges_search);
        EditText query = (EditText) thread.findViewById(R.id.detail_messanges_edit_text);
        // One click shows the query box; a second click hides it again, as the GONE check at the
        // end confirms.
        search.performClick();
        assertEquals(View.VISIBLE, query.getVisibility());
        // Upper-case OFFICE must still match "Where is the office?", so the filter ignores case;
        // here the count is read after 200 ms of looper time.
        query.setText("OFFICE");
        TestSupport.idleFor(200);
        assertEquals(1, items.getAdapter().getItemCount());
        assertTrue(rowTexts(items, 0).contains("Where is the office?"));
        query.setText("");                                               // and so does an emptied query
        TestSupport.idleFor(200);
        assertEquals(2, items.getAdapter().getItemCount());
        search.performClick();                                           // closing the search restores them
        TestSupport.idleFor(200);
        assertEquals(View.GONE, query.getVisibility());
        assertEquals(2, items.getAdapter().getItemCount());
    }

    @Test
    public void aProblemNeedsTitleAndTextAndASentOneClearsTheForm() throws Exception {
        logIn("01001099999", "secret3");
        ProblemsActivity problems = fromMyMall(R.id.my_mall_problems_lay, ProblemsActivity.class);
        EditText title = (EditText) problems.findViewById(R.id.problems_title_text);
        EditText body = (EditText) problems.findViewById(R.id.problems_text);

        // Each refusal shows its own warning: an empty or whitespace-only title gives
        // no_messange_title, and a titled form with empty or blank text gives no_message_text.
        assertRefused(problems, "", "The door is stuck", R.string.no_messange_title);
        assertRefused(problems, " \t ", "The door is stuck", R.string.no_messange_title);
        assertRefused(problems, "Door", "", R.string.no_message_text);
        assertRefused(problems, "Door", "   ", R.string.no_message_text);

        title.setText("Door");
        body.setText("The door is stuck");
        problems.findViewById(R.id.problems_send).performClick();
        // Refusals show their dialog at once, but a valid form waits for the server, so this waits
        // until some dialog appears.
        TestSupport.idleUntil(() -> !TestSupport.dialogTexts().isEmpty());
        assertTrue(TestSupport.dialogTexts().contains(problems.getString(R.string.message_send)));
        assertEquals("", title.getText().toString());
        assertEquals("", body.getText().toString());
    }

    @Test
    public void aRefusedTokenSaysLogInAgainThenOpensTheLoginForm() throws Exception {
        // missing token
        assertSentToLogin(Robolectric.buildActivity(MyShopsActivity.class).setup().get(), LoginActivity.class);
        assertSentToLogin(Robolectric.buildActivity(MessangesActivity.class).setup().get(), MainActivity.class);
        // expired token
        prefs().edit().putString("token", "Bearer expired").commit();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetileMessaneActivity.class).putExtra("id", 916);
        assertSentToLogin(Robolectric.buildActivity(DetileMessaneActivity.class, open).setup().get(), LoginActivity.class);
        ProblemsActivity problems = Robolectric.buildActivity(ProblemsActivity.class).setup().get();
        ((EditText) problems.findViewById(R.id.problems_title_text)).setText("Door");
        ((EditText) problems.findViewById(R.id.problems_text)).setText("The door is stuck");
        // Empty fields are refused before any request is made, so both fields are filled to get a
        // request to the server and its refusal.
        problems.findViewById(R.id.problems_send).performClick();
        assertSentToLogin(problems, LoginActivity.class);
    }

    @Test
    public void emptyAnswersSayNoShopsAndNoMessages() throws Exception {
        logIn("01001099999", "secret3");                               // no shops: the server answers []
        MyShopsActivity shops = Robolectric.buildActivity(MyShopsActivity.class).setup().get();
        // The no_shops text arrives as a dialog after the empty answer, so the wait is for any
        // dialog and the check is on its text.
        TestSupport.idleUntil(() -> !TestSupport.dialogTexts().isEmpty());
        assertTrue(TestSupport.dialogTexts().contains(shops.getString(R.string.no_shops)));
        // Dismissed so the next wait does not stop at this stale dialog, which dialogTexts would
        // report while it shows.
        ShadowDialog.getLatestDialog().dismiss();

        // logIn writes the same token key, so this login replaces the first tenant's token.
        logIn("01001077777", "secret4");                               // no threads
        MessangesActivity threads = Robolectric.buildActivity(MessangesActivity.class).setup().get();
        TestSupport.idleUntil(() -> !TestSupport.dialogTexts().isEmpty());
        assertTrue(TestSupport.dialogTexts().contains(threads.getString(R.string.no_messages)));
    }

    // ------------------------------------------------------------------ helpers

    private static android.content.SharedPreferences prefs() {
        // useEnglish writes the language to this same file, and the app reads the token from it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferenceFile", Context.MODE_PRIVATE);
    }

    /** Logs in at the API stand-in and stores the token as LoginFragment does. */
    private static void logIn(String pid, String password) throws Exception {
        // Posts pid and password as UTF-8 JSON to api/login under BASE_URL, so this must run after
        // useApi has set that address.
        HttpURLConnection c = (HttpURLConnection) new URL(MyGlobals.BASE_URL + "api/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("pid", pid).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole body as one token; if the body lacks a
        // token field, getString throws and fails the test.
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The stored value carries the Bearer prefix, the same form the expired-token test writes
        // by hand.
        prefs().edit().putString("token", "Bearer " + new JSONObject(body).getString("token")).commit();
    }

    /** MainActivity → drawer "My mall" → the tile with the given id → the activity it starts. */
    private static <T extends Activity> T fromMyMall(int tile, Class<T> expected) throws Exception {
        // A fresh MainActivity on each call means every path walks the drawer from its start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawer_list);
        TestSupport.idleUntil(() -> drawer.getAdapter() != null);
        // The tap is guarded by checking row 2's text, so a reordered drawer fails here instead of
        // opening the wrong screen.
        assertTrue(rowTexts(drawer, 2).contains(main.getString(R.string.my_mall)));
        tap(drawer, 2);                                                  // row 0 is the drawer's header
        // The tiles exist only once the My mall content is in the main view, so the wait is on the
        // tile id itself.
        TestSupport.idleUntil(() -> main.findViewById(tile) != null);
        assertEquals(main.getString(R.string.my_mall), TestSupport.text(main, R.id.main_header_text));
        main.findViewById(tile).performClick();
        return TestSupport.follow(main, expected);
    }

    /** A finger tap on the list's row at the position, scrolled into view first. */
    private static void tap(RecyclerView list, int position) throws Exception {
        // tapRow sends a down and an up 50 ms apart at the row's centre; the 100 ms idle lets the
        // click and any activity start run before callers check.
        TestSupport.tapRow(list, row(list, position));
        TestSupport.idleFor(100);
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // scrollToPosition only asks for a layout; the holder exists once the looper has run that
        // layout, hence the wait on both conditions.
        list.scrollToPosition(position);
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null
                && !list.isLayoutRequested());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // idleUntil ends quietly when time runs out, so a row that never appeared is reported
        // here.
        if (holder == null) {
            throw new AssertionError("row " + position + " is not shown");
        }
        return holder.itemView;
    }

    private static int firstShown(RecyclerView list) throws Exception {
        // 200 ms of looper time lets the list settle after a page is added before the first
        // visible position is read.
        TestSupport.idleFor(200);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static List<String> rowTexts(RecyclerView list, int position) throws Exception {
        return TestSupport.texts(row(list, position));
    }

    private static int icon(RecyclerView list, int position) throws Exception {
        ImageView image = (ImageView) row(list, position).findViewById(R.id.messanges_list_item_image);
        // Returns the drawable resource the row's icon came from, such as ic_message_new for an
        // unread thread.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void assertRefused(ProblemsActivity problems, String title, String body, int message) throws Exception {
        ((EditText) problems.findViewById(R.id.problems_title_text)).setText(title);
        ((EditText) problems.findViewById(R.id.problems_text)).setText(body);
        problems.findViewById(R.id.problems_send).performClick();
        // No looper time passes after the click, so the warning must appear at once, before any
        // request could answer.
        assertTrue(TestSupport.dialogTexts().contains(problems.getString(message)));
        ShadowDialog.getLatestDialog().dismiss();
        // The 300 ms after dismissing would give a wrongly sent request time to raise a dialog of
        // its own.
        TestSupport.idleFor(300);
        assertTrue(TestSupport.dialogTexts().isEmpty());                // and nothing came back from a request
    }

    /** The screen shows error_login_again, then opens the login form of the given activity and finishes. */
    private static void assertSentToLogin(Activity screen, Class<? extends Activity> login) throws Exception {
        TestSupport.idleUntil(() -> !TestSupport.dialogTexts().isEmpty());
        assertTrue(TestSupport.dialogTexts().contains(screen.getString(R.string.error_login_again)));
        Dialog popup = ShadowDialog.getLatestDialog();
        // 2100 ms of looper time after the dialog appears must be enough for the screen to start
        // its login form.
        TestSupport.idleFor(2100);
        Activity form = TestSupport.follow(screen, login);
        assertTrue(screen.isFinishing());
        // The false default makes a missing start_with_login extra fail the check.
        assertTrue(form.getIntent().getBooleanExtra("start_with_login", false));
        TestSupport.idleFor(200);
        View username = form.findViewById(R.id.login_username);
        // 200 ms after the form starts, login_username must be shown, so the form has opened at
        // its login fields.
        assertTrue(username != null && username.isShown());
        // The dialog kept from the refusing screen is closed last, so it does not linger as the
        // latest dialog.
        popup.dismiss();
        assertFalse(popup.isShowing());
    }
}
