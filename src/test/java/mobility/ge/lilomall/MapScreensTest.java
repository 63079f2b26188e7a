/*
 * Robolectric tests that open each map screen and check what its GoogleMap ends up holding: marker
 * positions and icon resources, the number of distinct block outlines, camera target and zoom, and
 * the single polyline called the way. Before a screen is built, a test may grant location
 * permission and store a position in "AppPreferenceFile", because the screens read both while
 * starting. After that, moveTo feeds GPS fixes through the shadow LocationManager, and a screen
 * may move its markers and redraw the way in response. The helpers read the map back from the
 * SupportMapFragment tagged "tag" and turn markers, polygons and the polyline into plain lists for
 * the assertions.
 */
package mobility.ge.lilomall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobility.ge.lilomall.activity.DetailObjectsMapActivity;
import mobility.ge.lilomall.activity.DetailShopActivity;
import mobility.ge.lilomall.activity.MainActivity;
import mobility.ge.lilomall.activity.MapActivity;
import mobility.ge.lilomall.fragments.ContactFragment;
import mobility.ge.lilomall.fragments.HowComeFragment;
import mobility.ge.lilomall.fragments.NavigationFragment;

/** The five map screens on the map stand-in: markers, the mall's blocks, and the way to or from the user. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    /**
     * Built from the MyGlobals coordinates rather than written out, so expected marker and way
     * endpoints stay equal to whatever those globals hold.
     */
    private static final LatLng MALL = new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude);
    /**
     * HOME, MOVED and FARTHER are all different points, so a way still ending at the previous fix
     * fails the next equality check.
     */
    private static final LatLng HOME = new LatLng(41.70, 44.99);
    private static final LatLng MOVED = new LatLng(41.71, 44.98);
    private static final LatLng FARTHER = new LatLng(41.715, 44.96);

    /**
     * The Robolectric application, through which tests grant permissions, write preferences and
     * reach the location service.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each screen starts with the same API setup and English text.
        TestSupport.useApi();
        app = RuntimeEnvironment.getApplication();
        TestSupport.useEnglish();
    }

    @Test
    public void mapFromContactsShowsMallBlocksAndTheWayToTheStoredPositionFollowingTheUser() throws Exception {
        // Permission is granted before the activity is built, since the way to the stored position
        // is expected to be drawn at start.
        allowLocation();
        storePosition(HOME);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main, new ContactFragment());
        // The click must start MapActivity; the rest of the test drives that new screen.
        main.findViewById(R.id.contact_map_lay).performClick();
        MapActivity screen = TestSupport.follow(main, MapActivity.class);
        GoogleMap map = map(screen);

        // blocks counts distinct outlines, so the same block drawn twice still counts once.
        assertEquals(4, blocks(map));
        // Markers list the stored position first and the mall second, while the way runs from the
        // mall to the user; the two orders differ.
        assertEquals(Arrays.asList(HOME, MALL), positions(map));
        assertEquals(Arrays.asList(R.drawable.rogor_movide_pin, R.drawable.lilo_pin), icons(map));
        assertEquals(MALL, map.getCameraTarget());
        assertEquals(Arrays.asList(MALL, HOME), way(map));

        // After a fix the list still holds two markers, so the user's marker is replaced rather
        // than a new one being added beside the old.
        moveTo(MOVED);
        assertEquals(Arrays.asList(MALL, MOVED), way(map));
        assertEquals(Arrays.asList(MOVED, MALL), positions(map));
        moveTo(FARTHER);                                                // each later fix is stored too
        assertEquals(Arrays.asList(MALL, FARTHER), way(map));
    }

    @Test
    public void mapWithLocationButNoStoredPositionYetDrawsTheWayOnTheFirstFix() throws Exception {
        allowLocation();
        MapActivity screen = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap map = map(screen);
        // With no stored position only the mall marker exists, and no line is drawn until the
        // first fix arrives.
        assertEquals(Arrays.asList(MALL), positions(map));
        // getPolylines is checked directly because way() would fail on anything other than exactly
        // one line.
        assertEquals(0, map.getPolylines().size());

        moveTo(HOME);
        assertEquals(Arrays.asList(MALL, HOME), way(map));
        map.getOnMapClickListener().onMapClick(MOVED);                  // once located, taps no longer move the start
        assertEquals(Arrays.asList(MALL, HOME), way(map));
    }

    /**
     * No permission is granted here, so taps on the map choose the start of the way.
     */
    @Test
    public void mapWithoutLocationDrawsTheWayToATappedPoint() throws Exception {
        MapActivity screen = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap map = map(screen);
        assertEquals(Arrays.asList(MALL), positions(map));
        assertEquals(0, map.getPolylines().size());

        map.getOnMapClickListener().onMapClick(HOME);
        // Each tap replaces the line; the second tap leaves MOVED as the end, not HOME.
        assertEquals(Arrays.asList(MALL, HOME), way(map));
        map.getOnMapClickListener().onMapClick(MOVED);
        assertEquals(Arrays.asList(MALL, MOVED), way(map));
        // Two markers, the mall and the last tapped point, show that earlier tap markers are
        // removed.
        assertEquals(2, map.getMarkers().size());
    }

    @Test
    public void shopMapShowsTheWayFromTheUserAndRedrawsItWhenTheUserMoves() throws Exception {
        allowLocation();
        storePosition(HOME);
        // shopIntent carries the shop's coordinates as strings; the map is expected to put its
        // first marker there.
        DetailShopActivity screen = Robolectric.buildActivity(DetailShopActivity.class, shopIntent()).setup().get();
        GoogleMap map = map(screen);
        LatLng shop = new LatLng(41.693080, 44.999940);

        assertEquals(4, blocks(map));
        // Here the shop marker comes first and the user second, and the way runs from the user to
        // the shop, the reverse of the contacts map.
        assertEquals(Arrays.asList(shop, HOME), positions(map));
        assertEquals(Arrays.asList(R.drawable.lilo_pin, R.drawable.lilo_me), icons(map));
        assertEquals(shop, map.getCameraTarget());
        // The shop map is zoomed in to 18, closer than the how-to-come screen's 12.
        assertEquals(18f, map.getCameraZoom(), 0f);
        assertEquals(Arrays.asList(HOME, shop), way(map));

        moveTo(MOVED);
        assertEquals(Arrays.asList(MOVED, shop), way(map));
        assertEquals(Arrays.asList(shop, MOVED), positions(map));
        moveTo(FARTHER);
        assertEquals(Arrays.asList(FARTHER, shop), way(map));
    }

    @Test
    public void shopMapWithoutLocationStartsTheWayAtTheMall() throws Exception {
        // A stored position exists but permission does not, so the screen ignores the stored
        // point.
        storePosition(HOME);
        DetailShopActivity screen = Robolectric.buildActivity(DetailShopActivity.class, shopIntent()).setup().get();
        GoogleMap map = map(screen);
        LatLng shop = new LatLng(41.693080, 44.999940);

        // Both markers use lilo_pin and the way starts at the mall, not at HOME.
        assertEquals(Arrays.asList(shop, MALL), positions(map));
        assertEquals(Arrays.asList(R.drawable.lilo_pin, R.drawable.lilo_pin), icons(map));
        assertEquals(Arrays.asList(MALL, shop), way(map));
        assertEquals(false, map.isMyLocationEnabled());
    }

    @Test
    public void shopMapIsMadeAgainWhenTheScreenIsRecreated() throws Exception {
        // No permission and no stored position here, so after recreation the second marker is
        // expected at the mall.
        ActivityController<DetailShopActivity> screen = Robolectric.buildActivity(DetailShopActivity.class, shopIntent()).setup();
        screen.recreate();                                               // as after the process was stopped in the background
        // The map read after recreate belongs to the new activity instance, so the markers must
        // have been added again.
        assertEquals(Arrays.asList(new LatLng(41.693080, 44.999940), MALL), positions(map(screen.get())));
    }

    @Test
    public void objectMapShowsTheObjectAndTheWayToTheUserRedrawnAsTheUserMoves() throws Exception {
        allowLocation();
        storePosition(HOME);
        Intent intent = new Intent(app, DetailObjectsMapActivity.class)       // as the objects list opens one object
                .putExtra("map_visible", true).putExtra("activity_title", "Bank branch A")
                .putExtra("shop_categories_id", 506).putExtra("shop_category", 3)
                .putExtra("phone", "+995 32 200 03 06").putExtra("working_hours", "09:00-21:00")
                .putExtra("latitude", "41.689513").putExtra("longtitude", "44.988267");
        // The coordinates arrive as strings under "latitude" and "longtitude", the keys the screen
        // reads.
        DetailObjectsMapActivity screen = Robolectric.buildActivity(DetailObjectsMapActivity.class, intent).setup().get();
        GoogleMap map = map(screen);
        LatLng bank = new LatLng(41.689513, 44.988267);

        assertEquals(4, blocks(map));
        // The object's marker comes first and the user's second; the way runs from the object to
        // the user.
        assertEquals(Arrays.asList(bank, HOME), positions(map));
        assertEquals(Arrays.asList(R.drawable.n_2, R.drawable.lilo_me), icons(map));
        assertEquals(bank, map.getCameraTarget());
        assertEquals(Arrays.asList(bank, HOME), way(map));
        // texts collects the window's shown strings, so the phone extra must be displayed
        // somewhere on the screen.
        assertTrue(TestSupport.texts(screen.getWindow().getDecorView()).contains("+995 32 200 03 06"));

        moveTo(MOVED);
        assertEquals(Arrays.asList(bank, MOVED), way(map));
        assertEquals(Arrays.asList(bank, MOVED), positions(map));
    }

    @Test
    public void objectCategoryMapShowsItsObjectsAndTheWayFromATappedOne() throws Exception {
        allowLocation();
        storePosition(HOME);
        // No coordinates are passed, so the screen has to load the category's objects itself.
        Intent intent = new Intent(app, DetailObjectsMapActivity.class)       // as the objects tab opens "Parking"
                .putExtra("activity_title", "Parking").putExtra("shop_categories_id", 1);
        DetailObjectsMapActivity screen = Robolectric.buildActivity(DetailObjectsMapActivity.class, intent).setup().get();
        // Waits until the map fragment exists and holds all three markers, because the objects
        // arrive after setup returns.
        TestSupport.idleUntil(() -> map(screen) != null && map(screen).getMarkers().size() == 3);
        GoogleMap map = map(screen);
        LatLng p1 = new LatLng(41.696180, 45.000267), p2 = new LatLng(41.694847, 45.007903), p3 = new LatLng(41.693513, 44.990449);

        assertEquals(4, blocks(map));
        assertEquals(Arrays.asList(p1, p2, p3), positions(map));
        assertEquals(Arrays.asList(R.drawable.n_1, R.drawable.n_1, R.drawable.n_1), icons(map));
        // The camera ends on p3, the last marker added.
        assertEquals(p3, map.getCameraTarget());
        // No way is drawn until an object is tapped.
        assertEquals(0, map.getPolylines().size());

        // Tapping the first marker draws the way from it to the stored position.
        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0));
        assertEquals(Arrays.asList(p1, HOME), way(map));
        moveTo(MOVED);                                                  // the way follows the user
        assertEquals(Arrays.asList(p1, MOVED), way(map));
        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(1));   // later taps pick the way's start
        // Only the start is checked, since the end is still the last fix.
        assertEquals(p2, way(map).get(0));
        moveTo(FARTHER);
        assertEquals(Arrays.asList(p2, FARTHER), way(map));
    }

    @Test
    public void objectCategoryMapWithoutLocationDrawsTheWayOfEachTappedObject() throws Exception {
        // No permission here, so each marker tap has to draw a way without a user position.
        Intent intent = new Intent(app, DetailObjectsMapActivity.class)
                .putExtra("activity_title", "Parking").putExtra("shop_categories_id", 1);
        DetailObjectsMapActivity screen = Robolectric.buildActivity(DetailObjectsMapActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> map(screen) != null && map(screen).getMarkers().size() == 3);
        GoogleMap map = map(screen);
        Marker second = map.getMarkers().get(1);

        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0));
        map.getOnMarkerClickListener().onMarkerClick(second);
        // Only containment is asserted, because without a fix the other end of the way is not
        // fixed by this test.
        assertTrue(way(map).contains(second.getPosition()));
    }

    @Test
    public void howToComeShowsTheFirstRouteAndTheWayToATappedOne() throws Exception {
        allowLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HowComeFragment howCome = new HowComeFragment();
        // The fragment is opened in MainActivity's content; the map is read from MainActivity's
        // fragment manager.
        show(main, howCome);
        // Waits until the routes list shows the second route's text, proof that the routes have
        // loaded.
        TestSupport.idleUntil(() -> TestSupport.texts(howCome.getView()).contains("Bus 104: Samgori - mall"));
        GoogleMap map = map(main);
        LatLng bus101 = new LatLng(41.642180, 44.950267), bus104 = new LatLng(41.742180, 44.982085);

        // The first route's start gets the first marker and rogor_movide_pin; the mall is second
        // with lilo_pin.
        assertEquals(bus101, map.getMarkers().get(0).getPosition());
        assertEquals(R.drawable.rogor_movide_pin, icons(map).get(0).intValue());
        assertEquals(MALL, map.getMarkers().get(1).getPosition());
        assertEquals(R.drawable.lilo_pin, icons(map).get(1).intValue());
        assertEquals(bus101, map.getCameraTarget());
        assertEquals(12f, map.getCameraZoom(), 0f);
        // The way runs from the mall to the route start.
        assertEquals(Arrays.asList(MALL, bus101), way(map));
        assertTrue(map.isMyLocationEnabled());

        // Tapping another route moves the first marker and the way to that route's start, keeping
        // the mall end.
        TestSupport.clickText(howCome.getView(), "Bus 104: Samgori - mall");
        assertEquals(bus104, map.getMarkers().get(0).getPosition());
        assertEquals(Arrays.asList(MALL, bus104), way(map));
    }

    @Test
    public void navigationTabShowsAllObjectsAndTheWayFromATappedOneToTheUser() throws Exception {
        allowLocation();
        storePosition(HOME);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationFragment navigation = new NavigationFragment();
        show(main, navigation);
        // Waits for all forty markers: the user's plus the loaded objects.
        TestSupport.idleUntil(() -> map(main) != null && map(main).getMarkers().size() == 40);
        GoogleMap map = map(main);

        assertEquals(4, blocks(map));
        // Before any move the user's marker is the first one, drawn with lilo_me.
        assertEquals(HOME, map.getMarkers().get(0).getPosition());
        assertEquals(R.drawable.lilo_me, icons(map).get(0).intValue());
        Marker parking = map.getMarkers().get(1);
        assertEquals("Parking P1", parking.getTitle());
        assertEquals(R.drawable.n_1, parking.getIcon().getResourceId());

        // Tapping a marker draws the way from it to the stored position.
        map.getOnMarkerClickListener().onMarkerClick(parking);
        assertEquals(Arrays.asList(parking.getPosition(), HOME), way(map));

        moveTo(MOVED);                                                  // the user's marker and the way follow
        // After a fix the user's marker is the last in the list, so it is removed and added again,
        // not moved in place.
        assertEquals(MOVED, map.getMarkers().get(map.getMarkers().size() - 1).getPosition());
        // No marker is left at HOME, so the old user marker is gone.
        assertTrue(!positions(map).contains(HOME));
        assertEquals(Arrays.asList(parking.getPosition(), MOVED), way(map));
        Marker other = map.getMarkers().get(5);
        // A later tap picks a new start; the next fix must keep it.
        map.getOnMarkerClickListener().onMarkerClick(other);
        moveTo(FARTHER);                                                // from the shop tapped last
        assertEquals(Arrays.asList(other.getPosition(), FARTHER), way(map));
    }

    // --- helpers ---

    private void allowLocation() {
        // Both fine and coarse permissions are granted on the shadow application.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void storePosition(LatLng p) {
        // Coordinates are saved as strings; HOME stores "41.7" and "44.99". commit writes
        // synchronously, so a screen built on the next line reads them.
        app.getSharedPreferences("AppPreferenceFile", Context.MODE_PRIVATE).edit()
                .putString("MyLatitude", "" + p.latitude).putString("MyLongitude", "" + p.longitude).commit();
    }

    /** A fix from the device's GPS, as the location service hands it out, seconds after the one before. */
    private void moveTo(LatLng p) throws Exception {
        // Idling first spaces consecutive fixes apart; the time fields below are taken from the
        // clocks after this wait.
        TestSupport.idleFor(1000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(p.latitude);
        fix.setLongitude(p.longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        // Time, accuracy and elapsed realtime are all set, the fields Android's
        // Location.isComplete checks.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix reaches listeners registered on the shadow manager; the idle after it lets their
        // callbacks update the map.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.idleFor(200);
    }

    /** Opens the fragment in the logged-in shell's content, as the drawer does. */
    private static void show(MainActivity main, Fragment fragment) throws Exception {
        // Replaces whatever fragment is in main_container.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        TestSupport.idleFor(200);
        // Pending transactions are run before returning, so the fragment's view and map fragment
        // exist for the caller.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private static GoogleMap map(FragmentActivity activity) {
        // Returns null until a map fragment with that tag is attached; the idleUntil checks above
        // rely on this.
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        return fragment == null ? null : fragment.getMap();
    }

    /**
     * Keeps the map's marker order, which the assertions compare exactly.
     */
    private static List<LatLng> positions(GoogleMap map) {
        List<LatLng> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            out.add(m.getPosition());
        }
        return out;
    }

    /** How many different block outlines the map shows. */
    private static int blocks(GoogleMap map) {
        // List equality is element by element, so polygons with identical points collapse; eight
        // polygons drawing four outlines twice still give 4.
        Set<List<LatLng>> outlines = new HashSet<>();
        for (Polygon p : map.getPolygons()) {
            outlines.add(p.getPoints());
        }
        return outlines.size();
    }

    /**
     * Maps each marker to the drawable resource its icon was made from, in marker order.
     */
    private static List<Integer> icons(GoogleMap map) {
        List<Integer> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            out.add(m.getIcon().getResourceId());
        }
        return out;
    }

    /** The one way on the map, as its points. */
    private static List<LatLng> way(GoogleMap map) {
        List<Polyline> lines = map.getPolylines();
        // Fails if the map holds no line or a stale one left beside the new one.
        assertEquals(1, lines.size());
        return lines.get(0).getPoints();
    }

    /**
     * The coordinates here match the `shop` LatLng the shop-map tests expect.
     */
    private Intent shopIntent() {
        // as the shop list opens a shop
        return new Intent(app, DetailShopActivity.class).putExtra("title", "Urban Style").putExtra("id", 102)
                .putExtra("slug", "urban-style").putExtra("latitude", "41.693080").putExtra("longtitude", "44.999940");
    }
}
