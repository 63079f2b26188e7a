/*
 * Robolectric tests that walk the shop screens: the shop categories tab and the drawer's rent
 * entry, a category's shop list with paging and refresh, search, the shop page, its description
 * with gallery, and the catalogue down to the shopping list, plus empty and offline paths. Screens
 * load their data after setup returns, so each step waits with idleUntil or waitForRows before
 * asserting. Rows are read through row(), which scrolls a position into view when the RecyclerView
 * has not bound it. Offline cases set MyGlobals.BASE_URL to a local address the requests fail
 * against, then call TestSupport.useApi before tapping the retry overlay so the retry succeeds.
 */
package mobility.ge.lilomall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobility.ge.lilomall.activity.DetailShopActivity;
import mobility.ge.lilomall.activity.DetailShopListActivity;
import mobility.ge.lilomall.activity.LoginActivity;
import mobility.ge.lilomall.activity.SearchActivity;
import mobility.ge.lilomall.activity.StoreDescriptionActivity;
import mobility.ge.lilomall.activity.StoreProductListActivity;
import mobility.ge.lilomall.activity.StoreProductsActivity;
import mobility.ge.lilomall.activity.ToDoActivity;

/** Issue 8: shop categories, a category's shops, search, a shop's page, its description and catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so a BASE_URL changed by an offline test is set again for the
        // next one.
        TestSupport.useApi();
        TestSupport.useEnglish();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void shopsTabListsCategoriesWithIconsAndOpensOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The tabs view's first child is the strip of tab views; child 1 is the second tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) login.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) login.findViewById(R.id.pager)).getCurrentItem());
        final RecyclerView list = (RecyclerView) login.findViewById(R.id.fragment_shop_list);
        // Six categories load; the order shown is asserted exactly.
        waitForRows(list, 6);
        assertEquals(Arrays.asList("Clothing", "Shoes", "Electronics", "Home goods", "Kids", "Food"), rowTitles(list));
        // An icon URL is loaded into the row; an empty one hides the image.
        TestSupport.idleUntil(() -> rowImage(list, 0).getDrawable() != null);
        assertNotNull(rowImage(list, 0).getDrawable());
        // Row 3 is the category whose icon URL is empty, so its image is hidden.
        assertEquals(View.GONE, rowImage(list, 3).getVisibility());

        // Tapping "Shoes" opens its shop list, titled with the category name.
        tapRow(list, 1);
        DetailShopListActivity shops = TestSupport.follow(login, DetailShopListActivity.class);
        assertEquals("Shoes", TestSupport.text(shops, R.id.detail_shop_list_header_text));
        RecyclerView shopList = (RecyclerView) shops.findViewById(R.id.detale_shops_list);
        waitForRows(shopList, 3);
        assertTrue(TestSupport.texts(shopList).contains("მაღაზია : Step Up"));

        // The drawer's "rent" entry puts the same categories in the login container.
        DrawerLayout drawer = (DrawerLayout) login.findViewById(R.id.drawer_layout);
        // Idles after opening so the drawer has settled before its rows are tapped.
        drawer.openDrawer(GravityCompat.START);
        TestSupport.idleFor(1000);
        RecyclerView drawerList = (RecyclerView) login.findViewById(R.id.drawer_list);
        // Row 4 is the rent entry, which changes the static header to the rent string.
        tapRow(drawerList, 4);
        TestSupport.idleFor(1500);
        assertEquals(login.getString(R.string.rent), LoginActivity.headerLoginActivity.getText().toString());
        // The list is looked up inside login_container, so it is the one the drawer placed there,
        // not the tab's list with the same id.
        RecyclerView rent = (RecyclerView) login.findViewById(R.id.login_container).findViewById(R.id.fragment_shop_list);
        waitForRows(rent, 6);
        assertEquals("Clothing", rowTitles(rent).get(0));
    }

    @Test
    public void categoryListShowsFifteenRowsPagesOnAndRefreshes() throws Exception {
        DetailShopListActivity shops = openCategory("Clothing", 1);
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.detale_shops_list);
        // The first load gives 16 items.
        waitForRows(list, 16);
        // Each row's texts carry their labels; the first text is the shop title.
        assertEquals(Arrays.asList("მაღაზია : North Coat", "რიგი : 1", "ადგილი : 10", "ტელ : +995 555 10 20 30",
                "სექტორი : A1"), TestSupport.texts(row(list, 0)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.list_detail_shops_image).getVisibility());

        // Tapping index 15 loads more: the count becomes 17, with Coat Yard at index 16.
        tapRow(list, 15);
        waitForRows(list, 17);
        assertEquals(Arrays.asList("მაღაზია : Coat Yard", "რიგი : 5", "ადგილი : 26", "ტელ : +995 555 26 36 46",
                "სექტორი : A1"), TestSupport.texts(row(list, 16)));

        // After onRefresh the count is 16 again, so refresh reloads from the start instead of
        // appending.
        shops.onRefresh();
        waitForRows(list, 16);
        assertEquals("მაღაზია : North Coat", TestSupport.texts(row(list, 0)).get(0));
    }

    @Test
    public void searchNarrowsTheCategoryByTitleAndOpensTheShop() throws Exception {
        DetailShopListActivity shops = openCategory("Clothing", 1);
        waitForRows((RecyclerView) shops.findViewById(R.id.detale_shops_list), 16);
        shops.findViewById(R.id.detail_shop_list_search).performClick();
        SearchActivity search = TestSupport.follow(shops, SearchActivity.class);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_list);
        // Search starts with 17 results, every shop paging reaches in the category.
        waitForRows(results, 17);

        ((EditText) search.findViewById(R.id.search_edit_text)).setText("COAT");
        waitForRows(results, 2);
        assertEquals(Arrays.asList("მაღაზია : North Coat", "მაღაზია : Coat Yard"), rowTitles(results));

        // The tap on index 1 opens the shop of that filtered row, not of index 1 in the full list.
        tapRow(results, 1);
        DetailShopActivity shop = TestSupport.follow(search, DetailShopActivity.class);
        assertEquals("Coat Yard", TestSupport.text(shop, R.id.detail_shops_header_text));
    }

    @Test
    public void shopPageShowsTitleAndOpensDescriptionAndCatalogue() throws Exception {
        DetailShopListActivity shops = openCategory("Clothing", 1);
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.detale_shops_list);
        waitForRows(list, 16);
        // Row 1 of the Clothing list is Urban Style.
        tapRow(list, 1);
        DetailShopActivity shop = TestSupport.follow(shops, DetailShopActivity.class);
        assertEquals("Urban Style", TestSupport.text(shop, R.id.detail_shops_header_text));

        shop.findViewById(R.id.shops_shop_detail_description).performClick();
        StoreDescriptionActivity description = TestSupport.follow(shop, StoreDescriptionActivity.class);
        assertEquals("Urban Style", TestSupport.text(description, R.id.store_descreption_header_text));
        // The description's data has arrived once store_main_lay becomes visible.
        TestSupport.idleUntil(() -> description.findViewById(R.id.store_main_lay).getVisibility() == View.VISIBLE);
        assertEquals("info@urban-style.example", TestSupport.text(description, R.id.store_email_text));

        // The catalogue opens from the same shop page, which is still live after the description
        // opened.
        shop.findViewById(R.id.shops_shop_catalog).performClick();
        StoreProductListActivity catalogue = TestSupport.follow(shop, StoreProductListActivity.class);
        assertEquals("Urban Style", TestSupport.text(catalogue, R.id.store_products_list_header_text));
        waitForRows((RecyclerView) catalogue.findViewById(R.id.store_category_list), 3);
    }

    @Test
    public void descriptionShowsDetailsAndGallery() throws Exception {
        StoreDescriptionActivity urban = openDescription("Urban Style", "urban-style");
        // The store_ltd row contributes two values, the legal form "LLC" and the name "Urban Style
        // LLC".
        assertEquals(Arrays.asList("Urban Style", "2", "11", "LLC", "Urban Style LLC", "48", "404123456",
                "+995 555 11 21 31", "info@urban-style.example"), shownValues(urban));
        List<String> slides = slides(urban);
        assertEquals(3, slides.size());
        // The first slide is the shop's own image with no caption after the separator; the next
        // ones come from the gallery with captions.
        assertTrue(slides.get(0), slides.get(0).endsWith("img/shop-102.png|"));
        assertTrue(slides.get(1), slides.get(1).endsWith("img/urban-1.png|Shop front"));
    }

    @Test
    public void catalogueListsCategoriesThenProductsAndAddsOneToTheShoppingList() throws Exception {
        // The app's first screen creates the shopping list's database.
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The catalogue needs only the title and slug extras.
        StoreProductListActivity catalogue = Robolectric.buildActivity(StoreProductListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreProductListActivity.class)
                        .putExtra("title", "Urban Style").putExtra("slug", "urban-style")).setup().get();
        RecyclerView categories = (RecyclerView) catalogue.findViewById(R.id.store_category_list);
        waitForRows(categories, 3);
        assertEquals(Arrays.asList("Jackets", "Shirts", "Scarves"), rowTitles(categories));
        tapRow(categories, 0);
        StoreProductsActivity products = TestSupport.follow(catalogue, StoreProductsActivity.class);
        assertEquals("Urban Style", TestSupport.text(products, R.id.store_products_header_text));
        final GridView grid = (GridView) products.findViewById(R.id.store_products_grid);
        // The grid first holds 16 cells.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 16);
        assertEquals(16, grid.getAdapter().getCount());
        assertEquals("Parka", text(cell(grid, 0), R.id.store_product_description));
        assertEquals("60.00", text(cell(grid, 0), R.id.store_product_price));

        // Cell 15 carries the load-more control; tapping it adds a cell, giving 17.
        cell(grid, 15).findViewById(R.id.loadmore_grid_lay).performClick();
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 17);
        assertEquals(17, grid.getAdapter().getCount());

        // Tapping a product image opens a dialog with the enlarged image, which is dismissed
        // before the next step.
        cell(grid, 0).findViewById(R.id.store_product_image).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.grid_image));
        ShadowDialog.getLatestDialog().dismiss();

        // Adding to the list shows a dialog with the added_to_todo_list text.
        cell(grid, 0).findViewById(R.id.add_to_todo).performClick();
        TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains(products.getString(R.string.added_to_todo_list)));
        assertTrue(TestSupport.dialogTexts().contains(products.getString(R.string.added_to_todo_list)));

        products.findViewById(R.id.store_products_todo).performClick();
        ToDoActivity todo = TestSupport.follow(products, ToDoActivity.class);
        final ListView shoppingList = (ListView) todo.findViewById(R.id.list_view);
        TestSupport.idleUntil(() -> shoppingList.getAdapter() != null && shoppingList.getAdapter().getCount() > 0);
        // One shopping-list entry holds product, price and shop on three lines.
        String expected = "Product: Parka\nPrice: 60.00\nShop: Urban Style";
        // Idles a little longer after the adapter fills, before the entry texts are read.
        TestSupport.idleFor(300);
        assertTrue(TestSupport.texts(shoppingList).toString(), TestSupport.texts(shoppingList).contains(expected));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void rowsScrolledBackShowTheirOwnFieldsAndImage() throws Exception {
        // Rows are recycled as the list scrolls, so a recycled row must not keep fields from the
        // shop shown in it before.
        DetailShopListActivity shops = openCategory("Clothing", 1);
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.detale_shops_list);
        waitForRows(list, 16);
        // Scrolling down and back up hands rows of shops without a phone or sector to other shops.
        for (int p = 0; p < 16; p++) {
            // Scrolls one position at a time with an idle after each, so rows are bound and
            // recycled step by step.
            list.smoothScrollToPosition(p);
            TestSupport.idleFor(200);
        }
        for (int p = 15; p >= 0; p--) {
            list.smoothScrollToPosition(p);
            TestSupport.idleFor(200);
            // Checked on the way back up, when row 6 may be a view recycled from another shop.
            if (p == 6) {
                // Red Scarf has no image: the placeholder, not the picture of the row recycled for it.
                ImageView image = (ImageView) row(list, 6).findViewById(R.id.list_detail_shops_image);
                // getCreatedFromResId shows the drawable came from the placeholder resource, not
                // from an image left in the recycled view.
                assertEquals(R.drawable.image_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
                // Four texts: Red Scarf has no phone row.
                assertEquals(Arrays.asList("მაღაზია : Red Scarf", "რიგი : 1", "ადგილი : 16", "სექტორი : A3"),
                        TestSupport.texts(row(list, 6)));
            }
        }
        // Row 0 is back to all five texts after the round trip.
        assertEquals(Arrays.asList("მაღაზია : North Coat", "რიგი : 1", "ადგილი : 10", "ტელ : +995 555 10 20 30",
                "სექტორი : A1"), TestSupport.texts(row(list, 0)));
    }

    @Test
    public void emptyCategoryShowsNoShopsAndOfflineOverlayRetries() throws Exception {
        // Kids (id 5) has no shops, so a dialog says so instead of a list.
        openCategory("Kids", 5);
        TestSupport.idleUntil(() -> !TestSupport.dialogTexts().isEmpty());
        assertTrue(TestSupport.dialogTexts().contains("There are no shops in this category"));

        // Requests to this address fail, so the list shows its no-internet overlay.
        MyGlobals.BASE_URL = "http://127.0.0.1:1/";
        DetailShopListActivity shops = openCategory("Clothing", 1);
        View overlay = shops.findViewById(R.id.detale_shops_list_no_internet_image_lay);
        TestSupport.idleUntil(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The API setting is applied again before the tap, so the retry the overlay triggers can
        // load the rows.
        TestSupport.useApi();
        overlay.performClick();
        waitForRows((RecyclerView) shops.findViewById(R.id.detale_shops_list), 16);
        // The overlay hides again once the rows arrive.
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void descriptionHidesEmptyFieldsAndRetriesWhenOffline() throws Exception {
        // step-up has no email, legal name or code; the legal form and name share one row.
        StoreDescriptionActivity stepUp = openDescription("Step Up", "step-up");
        // Shop, queue, place, area and phone: the legal form, name, code and email rows are all
        // hidden.
        assertEquals(Arrays.asList("Step Up", "7", "40", "22", "+995 322 40 50 60"), shownValues(stepUp));
        // The shop's own image plus one gallery slide.
        assertEquals(2, slides(stepUp).size());
        // volt has details but no gallery: only its own image.
        assertEquals(1, slides(openDescription("Volt", "volt")).size());

        // Same offline setup as the shop list, now on the description screen.
        MyGlobals.BASE_URL = "http://127.0.0.1:1/";
        StoreDescriptionActivity offline = Robolectric.buildActivity(StoreDescriptionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreDescriptionActivity.class)
                        .putExtra("title", "Volt").putExtra("slug", "volt")).setup().get();
        View overlay = offline.findViewById(R.id.detale_shop_no_internet_image_lay);
        TestSupport.idleUntil(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        TestSupport.useApi();
        overlay.performClick();
        TestSupport.idleUntil(() -> offline.findViewById(R.id.store_main_lay).getVisibility() == View.VISIBLE);
        // The retry fills the fields, including the legal name.
        assertEquals("Volt JSC", TestSupport.text(offline, R.id.store_ltd_text));
    }

    @Test
    public void emptyProductCategoryShowsNoProducts() throws Exception {
        // slug2 picks the product category; "scarves" has no products.
        StoreProductsActivity products = Robolectric.buildActivity(StoreProductsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreProductsActivity.class)
                        .putExtra("title", "Urban Style").putExtra("slug", "urban-style").putExtra("slug2", "scarves"))
                .setup().get();
        TestSupport.idleUntil(() -> !TestSupport.dialogTexts().isEmpty());
        assertTrue(TestSupport.dialogTexts().contains(products.getString(R.string.no_products_in_categories)));
        // The no-internet overlay stays hidden, so an empty category is told apart from a failed
        // request.
        assertEquals(View.GONE, products.findViewById(R.id.store_products_no_internet_image_lay).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static DetailShopListActivity openCategory(String title, int id) {
        // Opens a category's shop list directly from its title and id, without going through the
        // tab.
        return Robolectric.buildActivity(DetailShopListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailShopListActivity.class)
                        .putExtra("activity_title", title).putExtra("shop_categories_id", id)).setup().get();
    }

    private static StoreDescriptionActivity openDescription(String title, String slug) throws Exception {
        final StoreDescriptionActivity a = Robolectric.buildActivity(StoreDescriptionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreDescriptionActivity.class)
                        .putExtra("title", title).putExtra("slug", slug)).setup().get();
        // Waits for the loaded layout, then asserts, so a timeout fails here instead of in a later
        // text check.
        TestSupport.idleUntil(() -> a.findViewById(R.id.store_main_lay).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.store_main_lay).getVisibility());
        return a;
    }

    /** The shown texts of the description's rows, without their static labels. */
    private static List<String> shownValues(Activity a) {
        List<String> out = new ArrayList<>();
        // Each pair is a row container and its value view; only visible containers add a value.
        // store_ltd appears twice, so a hidden legal row drops two values.
        int[][] rows = {{R.id.store_shop, R.id.store_shop_text}, {R.id.store_queue, R.id.store_queue_text},
                {R.id.store_place, R.id.store_place_text}, {R.id.store_ltd, R.id.store_ltd_title},
                {R.id.store_ltd, R.id.store_ltd_text}, {R.id.store_area, R.id.store_area_text},
                {R.id.store_code, R.id.store_code_text}, {R.id.store_phone, R.id.store_phone_text},
                {R.id.store_email, R.id.store_email_text}};
        // Keeps the order of this array, which the expected lists follow.
        for (int[] r : rows) {
            if (a.findViewById(r[0]).getVisibility() == View.VISIBLE) {
                out.add(TestSupport.text(a, r[1]));
            }
        }
        return out;
    }

    /** Each slide as "url|caption". */
    private static List<String> slides(Activity a) {
        ViewPagerEx pager = (ViewPagerEx) a.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // The pager's adapter is an InfinitePagerAdapter wrapper; getRealAdapter gives the slides
        // themselves, so the loop counts each slide once.
        SliderAdapter adapter = ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getSliderView(i).getUrl() + "|" + adapter.getSliderView(i).getDescription());
        }
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void waitForRows(final RecyclerView list, final int count) throws Exception {
        // Waits for the exact count, then asserts it so a timeout reports the expected number.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        assertEquals(count, list.getAdapter().getItemCount());
        // Idles a little more before the caller reads the rows.
        TestSupport.idleFor(200);
    }

    /** The first shown text of every row that is shown now. */
    private static List<String> rowTitles(RecyclerView list) throws Exception {
        List<String> out = new ArrayList<>();
        // Goes over the adapter's whole count; row() scrolls each position into view first.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(TestSupport.texts(row(list, i)).get(0));
        }
        return out;
    }

    private static ImageView rowImage(RecyclerView list, int position) throws Exception {
        // The category rows use detali_objects_list_item_image for their icons.
        return (ImageView) row(list, position).findViewById(R.id.detali_objects_list_item_image);
    }

    /** The row view at the adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) throws Exception {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // No holder means the position is not bound now; scrolling and idling give the list time
        // to bind it.
        if (holder == null) {
            list.scrollToPosition(position);
            TestSupport.idleFor(300);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** A finger's tap on the row, as the list's RecyclerTouchListener sees it. */
    private static void tapRow(RecyclerView list, int position) throws Exception {
        // The tap goes to TestSupport.tapRow with the row's view, so the position must be bound
        // first.
        TestSupport.tapRow(list, row(list, position));
    }

    /** The grid's cell at the position, scrolled into view. */
    private static View cell(GridView grid, int position) throws Exception {
        // A GridView has child views only for visible positions; setSelection brings the wanted
        // one on screen.
        if (position < grid.getFirstVisiblePosition() || position > grid.getLastVisiblePosition()) {
            grid.setSelection(position);
            TestSupport.idleFor(300);
        }
        // Children are indexed from the first visible position: with 12 first visible, position 15
        // is child 3.
        View v = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull("cell " + position, v);
        return v;
    }
}
