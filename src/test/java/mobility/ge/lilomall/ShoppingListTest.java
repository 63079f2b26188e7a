/*
 * Robolectric tests that drive the home menu's shopping-list tab, reached through LoginActivity,
 * with real touch events, and check two things: the rows the ListView shows and the rows stored in
 * the to_do_list table of db.sqlite. openShoppingTab taps the fourth tab, waits for the page to
 * inflate and draws frames until the pager has slid it to the window's left edge. After that,
 * every id lookup searches that page. tap sends a down and an up at a view's centre and then
 * idles, so each click's handlers have run before the next assertion. seed writes rows straight
 * into the database before the tab is opened, and stored reads them back in id order, so
 * assertions compare both what is shown and what is stored.
 */
package mobility.ge.lilomall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobility.ge.lilomall.activity.LoginActivity;
import mobility.ge.lilomall.activity.StoreProductsActivity;
import mobility.ge.lilomall.activity.ToDoActivity;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useApi();
    }

    /**
     * Walks the new-item row through its cases: the first tap shows it, a tap with nothing typed
     * adds nothing, a typed name is added and the field is cleared, save commits and hides it, and
     * the row's own swipe delete throws away what was typed.
     */
    @Test
    public void addingItemsRefusesAnEmptyName() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = openShoppingTab(login);
        View input = screen.findViewById(R.id.my_shopping_swipe_lay);
        // Nothing was seeded, so the list starts with no rows and the input row hidden.
        assertEquals(Arrays.asList(), rows(screen));
        assertEquals(View.GONE, input.getVisibility());

        click(screen, R.id.my_shopping_add_lay);             // the first tap opens the new-item row
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.my_shopping_edit_lay).getVisibility());
        click(screen, R.id.my_shopping_add_lay);             // nothing typed: nothing added
        assertEquals(Arrays.asList(), rows(screen));
        type(screen, "Milk");
        click(screen, R.id.my_shopping_add_lay);
        assertEquals(Arrays.asList("Milk"), rows(screen));
        // The field is emptied after each add, so the next name is typed into a blank input.
        assertEquals("", text(screen));
        type(screen, "Bread");
        click(screen, R.id.save_changes_lay);                // save commits the typed name too
        assertEquals(Arrays.asList("Milk", "Bread"), rows(screen));
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.my_shopping_edit_lay).getVisibility());
        // New items are stored unticked, and ORDER BY id keeps the order they were added in.
        assertEquals(Arrays.asList("Milk:0", "Bread:0"), stored(login));

        click(screen, R.id.my_shopping_add_lay);
        click(screen, R.id.save_changes_lay);                // an empty row is closed, not added
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(Arrays.asList("Milk:0", "Bread:0"), stored(login));

        click(screen, R.id.my_shopping_add_lay);
        type(screen, "Jam");
        // Opens the input row's swipe surface so its bottom delete button can be tapped next.
        click(screen, R.id.my_shopping_top_wrapper_open);    // the row's own delete throws the text away
        click(screen, R.id.my_shopping_bottom_wrapper);
        assertEquals(View.GONE, input.getVisibility());
        click(screen, R.id.my_shopping_add_lay);
        // Reopening shows an empty field, which shows the typed "Jam" was dropped rather than
        // kept.
        assertEquals("", text(screen));
        assertEquals(Arrays.asList("Milk", "Bread"), rows(screen));
    }

    /**
     * Eggs is seeded ticked and shows as "Eggs+". Tapping the empty-box icon ticks a row and
     * tapping the checkmark unticks it, and each change reaches the table on save or on leaving
     * the tab.
     */
    @Test
    public void tickingAnItemIsStoredOnSaveAndOnLeavingTheTab() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        seed(login, "Milk", 0, "Eggs", 1);
        View screen = openShoppingTab(login);
        assertEquals(Arrays.asList("Milk", "Eggs+"), rows(screen));

        clickInRow(screen, "Milk", R.id.top_wrapper_image_no_checkmark);
        clickInRow(screen, "Eggs", R.id.top_wrapper_image_checkmark);
        assertEquals(Arrays.asList("Milk+", "Eggs"), rows(screen));
        click(screen, R.id.save_changes_lay);
        assertEquals(Arrays.asList("Milk:1", "Eggs:0"), stored(login));

        // This tick is not saved by hand; only leaving the tab can put it in the table.
        clickInRow(screen, "Eggs", R.id.top_wrapper_image_no_checkmark);
        tap(tab(login, 2));                                  // leaving the tab stores the list too
        TestSupport.idleFor(500);
        assertEquals(Arrays.asList("Milk:1", "Eggs:1"), stored(login));
    }

    /**
     * Edit mode shows a delete icon on every row and hides the add button. Outside edit mode, rows
     * are deleted by swiping them open and tapping the revealed button.
     */
    @Test
    public void editModeAndSwipeRowsDeleteItems() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        seed(login, "A", 0, "B", 1, "C", 0, "D", 0);
        View screen = openShoppingTab(login);

        click(screen, R.id.my_shopping_edit_lay);
        assertEquals(View.GONE, screen.findViewById(R.id.my_shopping_add_lay).getVisibility());
        // B was seeded ticked but shows "B-" because rows checks the delete icon before the
        // checkmark.
        assertEquals(Arrays.asList("A-", "B-", "C-", "D-"), rows(screen));
        clickInRow(screen, "B", R.id.top_wrapper_image_delete);
        assertEquals(Arrays.asList("A-", "C-", "D-"), rows(screen));
        click(screen, R.id.save_changes_lay);                // save leaves edit mode and stores
        assertEquals(View.VISIBLE, screen.findViewById(R.id.my_shopping_add_lay).getVisibility());
        assertEquals(Arrays.asList("A", "C", "D"), rows(screen));
        assertEquals(Arrays.asList("A:0", "C:0", "D:0"), stored(login));

        // isOpen treats a negative translationX of the row's surface as open.
        clickInRow(screen, "A", R.id.top_wrapper_open);
        assertEquals(View.VISIBLE, row(screen, "A").findViewById(R.id.top_wrapper_close).getVisibility());
        assertEquals(true, isOpen(row(screen, "A")));
        clickInRow(screen, "C", R.id.top_wrapper_open);       // one row open at a time
        assertEquals(false, isOpen(row(screen, "A")));
        row(screen, "D").performLongClick();                 // a long press opens a row too
        assertEquals(true, isOpen(row(screen, "D")));
        assertEquals(false, isOpen(row(screen, "C")));
        // Taps D's revealed delete button, which removes D from the shown list before anything is
        // saved.
        clickInRow(screen, "D", R.id.bottom_wrapper_image);
        assertEquals(Arrays.asList("A", "C"), rows(screen));
        click(screen, R.id.save_changes_lay);
        assertEquals(Arrays.asList("A:0", "C:0"), stored(login));
    }

    @Test
    public void theListIsReadBackWhenTheScreenIsMadeAnew() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = openShoppingTab(login);
        click(screen, R.id.my_shopping_add_lay);
        type(screen, "Milk");
        click(screen, R.id.my_shopping_add_lay);
        type(screen, "Bread");
        click(screen, R.id.save_changes_lay);
        clickInRow(screen, "Bread", R.id.top_wrapper_image_no_checkmark);
        // The second save is what stores Bread's tick; the first one stored both rows unticked.
        click(screen, R.id.save_changes_lay);

        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Arrays.asList("Milk", "Bread+"), rows(openShoppingTab(again)));

        ActivityController<ToDoActivity> toDo = Robolectric.buildActivity(ToDoActivity.class).setup();
        TestSupport.idleFor(500);
        assertEquals(Arrays.asList("Milk", "Bread+"), rows(toDo.get().findViewById(R.id.to_do_container)));
        toDo.recreate();
        TestSupport.idleFor(500);
        assertEquals(Arrays.asList("Milk", "Bread+"), rows(toDo.get().findViewById(R.id.to_do_container)));
    }

    /**
     * Leaves the home menu for a shop catalogue, adds two products there, comes back and checks
     * that the shopping tab shows them as three-line rows and that leaving the tab stores them
     * unticked.
     */
    @Test
    public void productsAddedFromACatalogueStayAfterTheTabIsShownAgainAndLeft() throws Exception {
        ActivityController<LoginActivity> home = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = home.get();
        openShoppingTab(login);
        tap(tab(login, 1));                                  // on to the shops, into a shop's catalogue
        home.pause().stop();
        Intent intent = new Intent(login, StoreProductsActivity.class)
                .putExtra("title", "Urban Style").putExtra("slug", "urban-style").putExtra("slug2", "jackets");
        ActivityController<StoreProductsActivity> catalogue = Robolectric.buildActivity(StoreProductsActivity.class, intent).setup();
        GridView grid = (GridView) catalogue.get().findViewById(R.id.store_products_grid);
        // Waits for at least two products so both getView calls below have data to bind.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        for (int i = 0; i < 2; i++) {
            // getView builds a fresh row that is never attached to a window, so it is clicked with
            // performClick; tap would need a window position.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.add_to_todo).performClick();
            TestSupport.idleFor(500);
        }
        catalogue.pause().stop().destroy();
        home.restart().resume();                             // back to the home menu
        tap(tab(login, 0));

        View screen = openShoppingTab(login);
        // Each row joins the product, the price and the shop, where the shop is the "title" extra
        // passed to the catalogue.
        List<String> products = Arrays.asList("Product: Parka\nPrice: 60.00\nShop: Urban Style",
                "Product: Bomber\nPrice: 75.00\nShop: Urban Style");
        assertEquals(products, rows(screen));
        TextView text = (TextView) row(screen, products.get(0)).findViewById(R.id.top_wrapper_text);
        assertEquals(3, text.getLineCount());                // the row grows to show all three lines
        // The row is at least as tall as its text layout plus padding, so no line is cut off.
        assertTrue(text.getHeight() >= text.getLayout().getHeight() + text.getTotalPaddingTop() + text.getTotalPaddingBottom());
        tap(tab(login, 4));
        TestSupport.idleFor(500);
        assertEquals(Arrays.asList(products.get(0) + ":0", products.get(1) + ":0"), stored(login));
    }

    /**
     * Recreates the menu after the navigation tab has been shown, and checks that the shopping
     * page still comes back with its seeded row and that leaving it stores a tick made after the
     * recreate.
     */
    @Test
    public void aRecreatedMenuKeepsItsPagesAndStoresTheShownList() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        seed(controller.get(), "Milk", 0);
        openShoppingTab(controller.get());
        tap(tab(controller.get(), 4));                       // the navigation tab adds its map
        TestSupport.idleFor(500);
        controller.recreate();                               // as on turning the device
        Activity login = controller.get();
        // After the recreate, the page is looked up again on the new activity's views.
        View screen = openShoppingTab(login);
        assertEquals(Arrays.asList("Milk"), rows(screen));

        clickInRow(screen, "Milk", R.id.top_wrapper_image_no_checkmark);
        tap(tab(login, 2));                                  // leaving the shown tab stores its list
        TestSupport.idleFor(500);
        assertEquals(Arrays.asList("Milk:1"), stored(login));
    }

    /** Opens the menu's fourth tab as a user does and returns the shopping list's view. */
    private static View openShoppingTab(Activity login) throws Exception {
        // Gives the menu's first layout and loading time to finish before the tab is tapped.
        TestSupport.idleFor(300);
        tap(tab(login, 3));
        TestSupport.idleUntil(() -> login.findViewById(R.id.my_shopping_add_lay) != null);
        // The add button's grandparent is the page root, and every later id lookup in the tests
        // searches from it.
        View screen = (View) login.findViewById(R.id.my_shopping_add_lay).getParent().getParent();
        settle(screen);
        return screen;
    }

    /** Draws frames, as the display does, until the pager has slid the page into the window. */
    private static void settle(View page) throws Exception {
        View root = page.getRootView();
        // The bitmap matches the root's size. Each draw advances the pager's slide by one frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        int[] at = new int[2];
        // Stops at 100 frames of 100 ms each; if the page never reaches x = 0, the assertion below
        // fails.
        for (int i = 0; i < 100; i++) {
            page.getLocationInWindow(at);
            if (at[0] == 0) {
                break;
            }
            root.draw(canvas);
            TestSupport.idleFor(100);
        }
        assertEquals(0, at[0]);
    }

    private static View tab(Activity login, int index) {
        // The tabs container's first child holds one view per tab in order, so index 3 is the
        // shopping tab.
        return ((ViewGroup) ((ViewGroup) login.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(index);
    }

    private static void click(View root, int id) throws Exception {
        tap(root.findViewById(id));
    }

    /** Touches the middle of the view through its window, as a finger does, and lets the click run. */
    private static void tap(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view at window (40, 200) that is 100 × 50 is touched at (90, 225).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so the touch is a click and not a
        // long press. The 500 ms idle lets the click and any work it posts run.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idleFor(500);
    }

    private static void clickInRow(View root, String name, int id) throws Exception {
        click(row(root, name), id);
    }

    private static void type(View root, String text) {
        ((EditText) root.findViewById(R.id.my_shopping_top_wrapper_edit_text)).setText(text);
    }

    private static String text(View root) {
        return ((EditText) root.findViewById(R.id.my_shopping_top_wrapper_edit_text)).getText().toString();
    }

    private static View row(View root, String name) {
        // Only rows the ListView currently has as children are searched, so a row scrolled out of
        // view is not found.
        ListView listView = (ListView) root.findViewById(R.id.list_view);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.top_wrapper_text)).getText().toString())) {
                return row;
            }
        }
        // The error lists the shown rows so a failing lookup shows what was there.
        throw new AssertionError("no row " + name + " in " + rows(root));
    }

    /** A swipe row is open when its surface is slid aside to show the delete button. */
    private static boolean isOpen(View row) {
        return row.findViewById(R.id.top_wrapper_lay).getTranslationX() < 0;
    }

    /** The rows the list shows: the name, then "-" when its delete icon shows, else "+" when ticked. */
    private static List<String> rows(View root) {
        ListView listView = (ListView) root.findViewById(R.id.list_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.top_wrapper_text)).getText().toString();
            // The delete icon is checked first, so a ticked row in edit mode reads "B-", not "B+".
            if (row.findViewById(R.id.top_wrapper_image_delete).getVisibility() == View.VISIBLE) {
                name += "-";
            } else if (row.findViewById(R.id.top_wrapper_image_checkmark).getVisibility() == View.VISIBLE) {
                name += "+";
            }
            out.add(name);
        }
        return out;
    }

    /** Puts rows into to_do_list as if an earlier run had stored them: name, checked, name, checked, ... */
    private static void seed(Activity activity, Object... rows) {
        // Opens the app's own database file, so the app must already have created to_do_list.
        // Every test calls this after the activity is set up.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("db.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // The arguments come in name/checked pairs. A value of the wrong type fails its cast, and
        // an odd count runs past the end of the array.
        for (int i = 0; i < rows.length; i += 2) {
            ContentValues cv = new ContentValues();
            cv.put("name", (String) rows[i]);
            cv.put("checked", (Integer) rows[i + 1]);
            db.insert("to_do_list", null, cv);
        }
        db.close();
    }

    /** The rows of to_do_list as "name:checked". */
    private static List<String> stored(Activity activity) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("db.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> out = new ArrayList<>();
        // The cursor is closed by try-with-resources and the database in finally, even when a read
        // fails.
        try (Cursor c = db.rawQuery("SELECT name, checked FROM to_do_list ORDER BY id", null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0) + ":" + c.getInt(1));
            }
        } finally {
            db.close();
        }
        return out;
    }
}
