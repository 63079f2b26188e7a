/*
 * Robolectric tests of what a guest reaches from LoginActivity: the home slider and map popup, the
 * news list and articles, the service categories with their lists and maps, and the routes list
 * with its map. Before each test the API and English are set up; tests that need a failing network
 * point MyGlobals.BASE_URL at noServer(), a local port with no listener, and later call
 * TestSupport.useApi() to recover. Rows are read through row(), which scrolls and lays out the
 * RecyclerView by hand so the row exists, and are tapped through tapRow. Paging is checked through
 * item counts, where a first page shows 16 rows with a load-more footer at position 15. Map checks
 * read markers, polylines and the camera target from the routes screen's GoogleMap.
 */
package mobility.ge.lilomall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobility.ge.lilomall.activity.DetailObjectsListActivity;
import mobility.ge.lilomall.activity.DetailObjectsMapActivity;
import mobility.ge.lilomall.activity.LoginActivity;
import mobility.ge.lilomall.activity.NewsActivity;
import mobility.ge.lilomall.fragments.HowComeFragment;

/** Issue 9: the home slider, the news, the services lists and the routes list, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useApi();
        // The assertions compare English texts, so the language is set before any activity starts.
        TestSupport.useEnglish();
    }

    // ------------------------------------------------------------------ home

    @Test
    public void homeShowsTheServerSlidesWithTheirCaptionsAndOpensTheMapPopupAndTheWebsite() throws Exception {
        final LoginActivity app = startMenu();
        final SliderLayout slider = (SliderLayout) app.findViewById(R.id.slider);
        // The indicator has one child per slide; 3 means the server's slides have arrived.
        TestSupport.idleUntil(() -> slider.getPagerIndicator().getChildCount() == 3);
        slider.stopAutoCycle();                      // its timer runs on real time; hold the slide still
        // The pager scrolls only while frames are drawn, as on a screen.
        drawUntil(app, () -> slider.getCurrentSlider() != null && currentPage(slider) != null);
        // Once slides are shown, the home loading indicator is hidden.
        assertEquals(View.GONE, app.findViewById(R.id.home_indicator).getVisibility());
        // The caption on the shown page must equal the current slide's description.
        assertEquals(slider.getCurrentSlider().getDescription(),
                ((TextView) currentPage(slider).findViewById(R.id.description)).getText().toString());
        // The pager holds only the slides next to the shown one; each carries a served caption.
        assertTrue(new HashSet<>(Arrays.asList("Spring collection in every row", "Free parking for visitors",
                "Open daily 09:00-18:00")).containsAll(TestSupport.texts(slider)));
        assertEquals(3, slider.getPagerIndicator().getChildCount());

        currentPage(slider).performClick();          // a slide's tap is only logged
        // Neither an activity start nor a dialog follows the slide tap.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // The home image opens a dialog holding the zoomable map image; its remove button
        // dismisses it.
        app.findViewById(R.id.home_image_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ImageView map = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.home_popup_zoomable_image);
        assertNotNull(map.getDrawable());
        ShadowDialog.getLatestDialog().findViewById(R.id.home_popup_remove).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        app.findViewById(R.id.home_open_web).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website intent carries the current BASE_URL, as set by useApi in setUp.
        assertEquals(Uri.parse(MyGlobals.BASE_URL), web.getData());
    }

    @Test
    public void homeWithoutTheServerShowsTheTwoLocalSlides() throws Exception {
        // Set before startMenu so that the very first slider request fails.
        MyGlobals.BASE_URL = noServer();
        final LoginActivity app = startMenu();
        final SliderLayout slider = (SliderLayout) app.findViewById(R.id.slider);
        drawUntil(app, () -> slider.getCurrentSlider() != null && currentPage(slider) != null);
        assertEquals(View.GONE, app.findViewById(R.id.home_indicator).getVisibility());
        // Two indicator children mean the two local slides are used.
        assertEquals(2, slider.getPagerIndicator().getChildCount());
        assertNotNull(((ImageView) currentPage(slider).findViewById(R.id.daimajia_slider_image)).getDrawable());
        // Local slides have blank captions; trim() accepts captions made only of spaces.
        assertEquals("", slider.getCurrentSlider().getDescription().trim());
    }

    // ------------------------------------------------------------------ news

    @Test
    public void newsListsArticlesByPagesRefreshesAndOpensAnArticle() throws Exception {
        LoginActivity app = startMenu();
        openFromDrawer(app, 3);            // "News"
        final RecyclerView list = (RecyclerView) app.findViewById(R.id.list_news);
        // 16 rows means 15 articles plus the load-more footer at position 15.
        TestSupport.idleUntil(() -> count(list) == 16);
        assertEquals(Arrays.asList("Weekend sale in all rows", "2024-12-28 12:00:00"), TestSupport.texts(row(list, 0)));
        assertEquals(Arrays.asList(app.getString(R.string.load_more)), TestSupport.texts(row(list, 15)));

        row(list, 15).findViewById(R.id.loadmore_lay).performClick();
        // The count goes from 16 to 17 and position 16 holds an article, so no footer is left once
        // the last page is in.
        TestSupport.idleUntil(() -> count(list) == 17);
        assertEquals("Mall news #1", TestSupport.texts(row(list, 16)).get(0));   // the last page has no footer

        // A refresh reloads page 1: the count is back to 16, with the footer, and the spinner is
        // hidden.
        refresh(app, R.id.swipeMovieHits);
        TestSupport.idleUntil(() -> count(list) == 16);
        assertEquals(View.GONE, app.findViewById(R.id.news_list_avloadingIndicatorView).getVisibility());

        // Row 1 opens NewsActivity, which shows that article's title, date and text.
        row(list, 1).performClick();
        final NewsActivity article = TestSupport.follow(app, NewsActivity.class);
        assertEquals("Mall news #16", TestSupport.text(article, R.id.news_detail_title));
        assertEquals("2024-12-19 12:00:00", TestSupport.text(article, R.id.news_detail_data));
        assertTrue(TestSupport.text(article, R.id.news_detail_text).contains("Update 16: new shops and opening hours."));
        final ImageView image = (ImageView) article.findViewById(R.id.news_detail_image);
        // The article image arrives later than the text, so the test waits for a drawable.
        TestSupport.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void newsFailuresShowTheRetryLayoutOrAPopupAndKeepTheList() throws Exception {
        MyGlobals.BASE_URL = noServer();
        LoginActivity app = startMenu();
        openFromDrawer(app, 3);
        final View retry = app.findViewById(R.id.news_no_internet_image_lay);
        // With no server, the first load shows the retry layout.
        TestSupport.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Once the API is restored, tapping retry loads the list and hides the retry layout.
        TestSupport.useApi();
        retry.performClick();
        final RecyclerView list = (RecyclerView) app.findViewById(R.id.list_news);
        TestSupport.idleUntil(() -> count(list) == 16);
        assertEquals(View.GONE, retry.getVisibility());

        // A failed refresh while a list is shown gives the cant_reload popup instead; the 16 rows
        // stay and the retry layout stays hidden.
        MyGlobals.BASE_URL = noServer();
        refresh(app, R.id.swipeMovieHits);
        TestSupport.idleUntil(() -> !TestSupport.dialogTexts().isEmpty());
        assertTrue(TestSupport.dialogTexts().contains(app.getString(R.string.cant_reload)));
        assertEquals(16, count(list));
        assertEquals(View.GONE, retry.getVisibility());
    }

    // ------------------------------------------------------------------ services

    @Test
    public void servicesOpenTheCategoryListsOrMapsAndAServiceWithItsPhoneAndHours() throws Exception {
        LoginActivity app = startMenu();
        ((ViewGroup) ((ViewGroup) app.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        final RecyclerView categories = (RecyclerView) app.findViewById(R.id.fragment_object_list);
        // The services tab (third tab) lists 12 categories once loaded.
        TestSupport.idleUntil(() -> count(categories) == 12);
        assertEquals(Arrays.asList("Parking"), TestSupport.texts(row(categories, 0)));

        tapRow(categories, 0);                       // rows 0, 1, 10 and 11 open the category's map
        DetailObjectsMapActivity parking = TestSupport.follow(app, DetailObjectsMapActivity.class);
        assertEquals("Parking", TestSupport.text(parking, R.id.detail_objects_map_header_text));
        // A category map hides the contact panel.
        assertEquals(View.GONE, parking.findViewById(R.id.objects_map_content_lay).getVisibility());

        tapRow(categories, 5);                       // rows 2 to 9 open the category's list
        final DetailObjectsListActivity cafes = TestSupport.follow(app, DetailObjectsListActivity.class);
        assertEquals("Cafes", TestSupport.text(cafes, R.id.detail_objects_list_header_text));
        final RecyclerView list = (RecyclerView) cafes.findViewById(R.id.detail_objects_list);
        // 16 rows means 15 cafes plus the footer at position 15.
        TestSupport.idleUntil(() -> count(list) == 16);
        assertEquals(Arrays.asList("Cafe Aroma"), TestSupport.texts(row(list, 0)));
        // Loading the next page installs a new adapter, so a changed adapter object marks the end
        // of the load.
        RecyclerView.Adapter first = list.getAdapter();
        tapRow(list, 15);                            // the footer loads the next page
        TestSupport.idleUntil(() -> list.getAdapter() != first);
        TestSupport.idleFor(200);
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);   // kept at the added rows
        // The wait ends when position 15 holds a cafe name instead of the footer.
        TestSupport.idleUntil(() -> count(list) == 16 && TestSupport.texts(row(list, 15)).contains("Cafe Pour"));
        assertEquals(Arrays.asList("Cafe Pour"), TestSupport.texts(row(list, 15)));

        // With both a phone and hours, both layouts are visible.
        tapRow(list, 0);                             // phone and hours given
        DetailObjectsMapActivity aroma = TestSupport.follow(cafes, DetailObjectsMapActivity.class);
        assertEquals("Cafe Aroma", TestSupport.text(aroma, R.id.detail_objects_map_header_text));
        assertEquals("+995 32 200 06 13", TestSupport.text(aroma, R.id.objects_map_phone_text));
        assertEquals("09:00-21:00", TestSupport.text(aroma, R.id.objects_map_working_hours_text));
        assertEquals(View.VISIBLE, aroma.findViewById(R.id.objects_map_working_hours_lay).getVisibility());

        tapRow(list, 2);                             // hours "" are hidden
        DetailObjectsMapActivity crema = TestSupport.follow(cafes, DetailObjectsMapActivity.class);
        assertEquals(View.VISIBLE, crema.findViewById(R.id.objects_map_phone_lay).getVisibility());
        assertEquals(View.GONE, crema.findViewById(R.id.objects_map_working_hours_lay).getVisibility());

        tapRow(list, 3);                             // phone "" and hours "-": the whole panel is hidden
        DetailObjectsMapActivity dolce = TestSupport.follow(cafes, DetailObjectsMapActivity.class);
        assertEquals(View.GONE, dolce.findViewById(R.id.objects_map_phone_lay).getVisibility());
        assertEquals(View.GONE, dolce.findViewById(R.id.objects_map_working_hours_lay).getVisibility());
        assertEquals(View.GONE, dolce.findViewById(R.id.objects_map_content_lay).getVisibility());
    }

    @Test
    public void anEmptyServiceCategoryTellsItIsEmpty() throws Exception {
        LoginActivity app = startMenu();
        ((ViewGroup) ((ViewGroup) app.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        final RecyclerView categories = (RecyclerView) app.findViewById(R.id.fragment_object_list);
        TestSupport.idleUntil(() -> count(categories) == 12);
        tapRow(categories, 9);                       // "Post offices" has no services
        DetailObjectsListActivity empty = TestSupport.follow(app, DetailObjectsListActivity.class);
        // An empty category shows the empty_category popup, not the no-internet layout.
        TestSupport.idleUntil(() -> !TestSupport.dialogTexts().isEmpty());
        assertTrue(TestSupport.dialogTexts().contains(empty.getString(R.string.empty_category)));
        assertEquals(View.GONE, empty.findViewById(R.id.detail_objects_no_internet_image_lay).getVisibility());
    }

    // ------------------------------------------------------------------ how to get here

    @Test
    public void routesAreListedByPagesAndASelectedRouteIsMarkedWithItsWayToTheMall() throws Exception {
        LoginActivity app = startMenu();
        openFromDrawer(app, 2);            // "How to get here"
        final RecyclerView list = (RecyclerView) app.findViewById(R.id.how_come_list);
        TestSupport.idleUntil(() -> count(list) == 16);
        // Each route row shows its number as "N : 1" and its name; the first route is selected
        // when the list loads.
        assertEquals(Arrays.asList("N : 1", "Bus 101: Station Square - mall"), TestSupport.texts(row(list, 0)));
        assertTrue(selected(row(list, 0)));
        // The map fragment is found under the tag "tag", and getMap gives the GoogleMap that
        // assertWay reads.
        GoogleMap map = ((SupportMapFragment) app.getSupportFragmentManager().findFragmentByTag("tag")).getMap();
        assertWay(map, new LatLng(41.642180, 44.950267), "Bus 101: Station Square - mall");

        row(list, 15).findViewById(R.id.loadmore_lay).performClick();
        TestSupport.idleUntil(() -> count(list) == 17);
        // The loaded page adds route 17 at position 16, with no footer after it.
        assertEquals("N : 17", TestSupport.texts(row(list, 16)).get(0));
        RecyclerView.Adapter both = list.getAdapter();
        ((HowComeFragment) app.getSupportFragmentManager().findFragmentById(R.id.login_container)).onRefresh();
        TestSupport.idleUntil(() -> list.getAdapter() != both);
        assertEquals(16, count(list));               // page 1 again, with its load-more row

        // Tapping route 2 moves the highlight from row 0 to row 1 and redraws the map for that
        // route; 100 ms of idling lets the redraw run.
        row(list, 1).findViewById(R.id.how_come_list_item_lay).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(selected(row(list, 1)));
        assertFalse(selected(row(list, 0)));
        assertWay(map, new LatLng(41.742180, 44.982085), "Bus 104: Samgori - mall");
    }

    @Test
    public void servicesAndRoutesWithoutTheServerShowTheirRetryLayoutsWhichReload() throws Exception {
        // The same failure path is checked twice: services first, then routes.
        MyGlobals.BASE_URL = noServer();
        LoginActivity app = startMenu();
        ((ViewGroup) ((ViewGroup) app.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        final View servicesRetry = app.findViewById(R.id.objects_list_no_internet_image_lay);
        // With no server, the services tab shows its retry layout; once useApi() restores the API,
        // the retry tap loads all 12 categories.
        TestSupport.idleUntil(() -> servicesRetry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, servicesRetry.getVisibility());
        TestSupport.useApi();
        servicesRetry.performClick();
        final RecyclerView categories = (RecyclerView) app.findViewById(R.id.fragment_object_list);
        TestSupport.idleUntil(() -> count(categories) == 12);
        assertEquals(View.GONE, servicesRetry.getVisibility());

        // The server is cut again before the routes screen opens, so its first load fails as well.
        MyGlobals.BASE_URL = noServer();
        openFromDrawer(app, 2);
        final View routesRetry = app.findViewById(R.id.how_come_no_internet_image_lay);
        TestSupport.idleUntil(() -> routesRetry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, routesRetry.getVisibility());
        TestSupport.useApi();
        routesRetry.performClick();
        final RecyclerView routes = (RecyclerView) app.findViewById(R.id.how_come_list);
        TestSupport.idleUntil(() -> count(routes) == 16);
        assertEquals(View.GONE, routesRetry.getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** A 127.0.0.1 address where nothing listens. */
    private static String noServer() throws Exception {
        // Port 0 gets a free port from the system; try-with-resources closes the socket before the
        // URL is used, so nothing listens on it and connections are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** The menu as the launcher's second screen shows it (no user logged in). */
    private static LoginActivity startMenu() throws Exception {
        LoginActivity app = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // 200 ms of idling lets the menu queue its permission request before that request is
        // drained.
        TestSupport.idleFor(200);
        shadowOf(app).getNextStartedActivity();      // the menu's permission request, left unanswered
        return app;
    }

    /** Picks an entry of the drawer's menu, as its tap does. */
    private static void openFromDrawer(Activity app, int position) throws Exception {
        tapRow((RecyclerView) app.findViewById(R.id.drawer_list), position);
        // Idling after the tap lets the new fragment commit.
        TestSupport.idleFor(200);
    }

    /** The route's marker and the mall's pin, and one way from the mall to the route's place. */
    private static void assertWay(GoogleMap map, LatLng place, String title) {
        // The order is fixed: marker 0 is the route's place and marker 1 is the mall, joined by
        // exactly one polyline from the mall to the place, with the camera centred on the place.
        LatLng mall = new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude);
        List<Marker> markers = map.getMarkers();
        assertEquals(place, markers.get(0).getPosition());
        assertEquals(title, markers.get(0).getTitle());
        assertEquals(mall, markers.get(1).getPosition());
        assertEquals(1, map.getPolylines().size());
        assertEquals(Arrays.asList(mall, place), map.getPolylines().get(0).getPoints());
        assertEquals(place, map.getCameraTarget());
    }

    private static boolean selected(View row) {
        // A row counts as selected when its background is a ColorDrawable equal to colorPrimary;
        // the cast needs the background to be a ColorDrawable.
        View lay = row.findViewById(R.id.how_come_list_item_lay);
        return ((ColorDrawable) lay.getBackground()).getColor()
                == lay.getResources().getColor(R.color.colorPrimary);
    }

    /** Pulls the list down: the screen's refresh listener runs as SwipeRefreshLayout would call it. */
    private static void refresh(Activity app, int swipeId) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) app.findViewById(swipeId);
        // mListener is the SwipeRefreshLayout's private listener field; calling it through
        // reflection runs the screen's refresh as a pull would, without the gesture.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    private static int count(RecyclerView list) {
        // This returns 0 while no adapter is set, so polls made before the first load do not
        // throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The laid-out row at the adapter position (scrolled to). */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition only records the target; measuring and laying out at the current size
        // makes the layout manager place the row, so findViewByPosition can return it.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A finger's tap on the row (lists that read taps with RecyclerTouchListener). */
    private static void tapRow(RecyclerView list, int position) {
        // row() first brings the row on screen, so TestSupport taps a laid-out view.
        TestSupport.tapRow(list, row(list, position));
    }

    /** The slide the pager shows now. */
    private static View currentPage(SliderLayout slider) {
        // The pager is the first child of the slider's first child.
        ViewGroup pager = (ViewGroup) ((ViewGroup) slider.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the one whose left edge equals the pager's scrollX; with pages 360
            // px wide, the second page has left 360 and is shown at scrollX 360. While the pager
            // is between pages, no child matches and null is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the looper and draws the window, as frames on a screen would, until the condition holds. */
    private static void drawUntil(Activity app, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        View decor = app.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1 when the decor view has not been measured yet.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        // Up to 100 rounds, each running 100 ms of looper time, sleeping 30 ms of real time for
        // work that runs on the real clock, and drawing one frame.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
            decor.draw(canvas);
        }
        // Fails with "condition not met" if the 100 rounds pass without the condition holding.
        assertTrue("condition not met", condition.call());
    }
}
