/*
 * Shows a map of mall objects in one of two modes chosen by the launching intent: every object of
 * a category, fetched from the server, or a single object whose coordinates arrive in the extras.
 * onCreate asks MyLocation for the user's position, which is stored as string preferences, and
 * records in isLoacation whether that worked. addClicks then reads the extras and goes either
 * getObjects, parseResponse, openMap(true), or straight to openMap(false). Once the map is ready,
 * openMap adds a KML overlay and the markers. A route is then drawn with DrawWay from an object to
 * the stored user position, or to the fixed MyGlobals point when no location is available.
 * Location changes refresh the stored position and redraw the route. The markerOptions list keeps
 * only the current endpoint marker.
 */
package mobility.ge.lilomall.activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.kml.KmlLayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import mobility.ge.lilomall.DrawWay;
import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.activity.MyLocation.LocationResult;
import mobility.ge.lilomall.entity.ShopsCategory;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements DrawWay.DrawWayListener so DrawWay can report back through isWayDrawed; each route is
 * drawn by passing this activity as the first DrawWay argument.
 */
public class DetailObjectsMapActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener, DrawWay.DrawWayListener{

    /**
     * Kept at 23 characters, the tag length limit that Log.isLoggable enforces on older Android
     * versions.
     */
    private static final String TAG = "DetailObjectsMapActivit";

    Toolbar toolbar;
    ImageView detail_objects_map_left_arrow;
    TextView detail_objects_map_header_text;
    FrameLayout objects_map;
    LinearLayout objects_map_content_lay;
    LinearLayout objects_map_phone_lay;
    TextView objects_map_phone_text;
    LinearLayout objects_map_working_hours_lay;
    TextView objects_map_working_hours_text;
    TextView objects_map_text_info;

    private GoogleMap mMap;
    private SupportMapFragment fragment;

    private ArrayList<ShopsCategory> shopsCategoryArrayList;

    /**
     * Coordinates of the single shown object, held as strings and parsed with Double.parseDouble
     * when used; they default to the MyGlobals point until addClicks replaces them from the
     * extras.
     */
    private String latitude = MyGlobals.lilo_latitude+"";
    private String longtitude = MyGlobals.lilo_longitude+"";
    /**
     * Taken from the "shop_categories_id" extra; it becomes the last URL segment in getObjects and
     * picks the marker icon in list mode.
     */
    int category_id = 0;
    /**
     * Icon selector for the single-object marker, read from the "shop_category" extra; it stays 1
     * only when map_visible is false, since the single-object branch reads it from the extras,
     * which gives 0 if the key is missing.
     */
    private int shop_category = 1;
    /**
     * Set from MyLocation.getLocation's return value; it decides whether route endpoints use the
     * stored preference position with the lilo_me icon or the fixed MyGlobals point with the
     * lilo_pin icon.
     */
    boolean isLoacation = false;

    MyLocation myLocation = new MyLocation(DetailObjectsMapActivity.this);
    /**
     * Scratch list refilled before each route: index 0 is the route origin (the object) and index
     * 1 the destination (the user or fixed point).
     */
    ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();
    /**
     * Holds the Marker objects returned by addMarker for the route endpoint, so the next redraw
     * can remove them and only one endpoint marker stays on the map.
     */
    ArrayList<Marker> markerOptions = new ArrayList<Marker>();

    /**
     * The most recently clicked list marker; when it is set, each location change redraws the
     * route to it.
     */
    Marker lastClicked = null;

    /**
     * Callback handed to MyLocation; it writes the received longitude and latitude to preferences
     * as decimal strings. openMap's location listeners replace this field with an equivalent
     * callback on every location change.
     */
    public LocationResult locationResult = new LocationResult() {

        @Override
        public void gotLocation(Location location){
            try
            {
                double Longitude = location.getLongitude();
                double Latitude = location.getLatitude();

                // Saved as strings because every reader turns them back into doubles with
                // Double.parseDouble before building a LatLng.
                setStringPreference("MyLongitude", ""+Longitude);
                setStringPreference("MyLatitude", ""+Latitude);
                System.out.println("SHARE PREFERENCE ME PUT KAR DIYA.");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_objects_map);

        // Fixes the screen to portrait.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Before Android M, location permissions are granted at install time, so no runtime check
        // is made here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            myLocation.getLocation(getApplicationContext(), locationResult);
            isLoacation = myLocation.getLocation(getApplicationContext(), locationResult);
        }else {
            // Either fine or coarse location is enough. If neither is granted, no permission is
            // requested here, isLoacation stays false and routes fall back to the fixed MyGlobals
            // point.
            if (ContextCompat.checkSelfPermission(DetailObjectsMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(DetailObjectsMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                myLocation.getLocation(getApplicationContext(), locationResult);
                isLoacation = myLocation.getLocation(getApplicationContext(), locationResult);
            }
        }

        // findViews must run before addClicks, which sets text and visibility on the views it
        // looks up.
        findViews();

        addClicks();
    }

    private void findViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        detail_objects_map_left_arrow = (ImageView)findViewById(R.id.detail_objects_map_left_arrow);
        detail_objects_map_header_text = (TextView)findViewById(R.id.detail_objects_map_header_text);
        objects_map = (FrameLayout)findViewById(R.id.objects_map);
        objects_map_content_lay = (LinearLayout)findViewById(R.id.objects_map_content_lay);
        objects_map_phone_lay = (LinearLayout)findViewById(R.id.objects_map_phone_lay);
        objects_map_phone_text = (TextView)findViewById(R.id.objects_map_phone_text);
        objects_map_working_hours_lay = (LinearLayout)findViewById(R.id.objects_map_working_hours_lay);
        objects_map_working_hours_text = (TextView)findViewById(R.id.objects_map_working_hours_text);
        objects_map_text_info = (TextView)findViewById(R.id.objects_map_text_info);

        // The body texts use the "Geo" typeface and the header uses "Geo_Caps"; both come from
        // CustomFontHelper.
        objects_map_phone_text.setTypeface(CustomFontHelper.getCustomFont("Geo",DetailObjectsMapActivity.this));
        objects_map_working_hours_text.setTypeface(CustomFontHelper.getCustomFont("Geo",DetailObjectsMapActivity.this));
        objects_map_text_info.setTypeface(CustomFontHelper.getCustomFont("Geo",DetailObjectsMapActivity.this));
        detail_objects_map_header_text.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",DetailObjectsMapActivity.this));
    }

    @Override
    public void onBackPressed() {
        // finish follows the default back handling so the activity is closed.
        super.onBackPressed();
        finish();
    }

    private void addClicks() {
        detail_objects_map_left_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The toolbar becomes the action bar before the extras are read.
        setSupportActionBar(toolbar);

        // Without extras nothing is loaded and openMap is never called, so objects_map stays
        // empty.
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {

            // Bundle.getInt gives 0 when the key is missing.
            category_id = extras.getInt("shop_categories_id");

            try {
                detail_objects_map_header_text.setText(extras.getString("activity_title"));
            }
            catch (Exception e){
                e.printStackTrace();
            }


            // A missing "map_visible" reads as false, which selects list mode: the phone and hours
            // panel is hidden and the category's objects are fetched.
            if(!extras.getBoolean("map_visible")) {

                objects_map_content_lay.setVisibility(View.GONE);

                getObjects();

            }else {

                // Counts how many of the two info rows (phone and working hours) were hidden.
                int objects_map_content_counter = 0;

                detail_objects_map_header_text.setText(extras.getString("activity_title"));

                try {
                    // A value must have at least two characters to be shown: "5" hides the phone
                    // row, while "12" is displayed. An exception while reading also hides the row.
                    if (extras.getString("phone") != null && extras.getString("phone").length() > 1) {
                        objects_map_phone_text.setText(extras.getString("phone"));
                    }else {
                        objects_map_phone_lay.setVisibility(View.GONE);
                        objects_map_content_counter++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    objects_map_phone_lay.setVisibility(View.GONE);
                    objects_map_content_counter++;
                }

                try {
                    if (extras.getString("working_hours") != null && extras.getString("working_hours").length() > 1) {
                        objects_map_working_hours_text.setText(extras.getString("working_hours"));
                    }else {
                        objects_map_working_hours_lay.setVisibility(View.GONE);
                        objects_map_content_counter++;
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    objects_map_working_hours_lay.setVisibility(View.GONE);
                    objects_map_content_counter++;
                }


                // Only when both rows are hidden (count 2) is the whole info panel removed; with
                // one row left, the panel stays.
                if(objects_map_content_counter==2){
                    objects_map_content_lay.setVisibility(View.GONE);
                }


                // The icon for the single marker comes from this extra; getInt gives 0 when it is
                // absent.
                shop_category = extras.getInt("shop_category");

                try {
                    // The extra coordinates replace the defaults only when "longtitude" is longer
                    // than 4 characters. A missing "longtitude" makes length() throw a
                    // NullPointerException, which is caught here, so the MyGlobals point is kept.
                    // "latitude" is copied whenever "longtitude" passes, without a check of its
                    // own.
                    if(extras.getString("longtitude").length()>4) {
                        longtitude = extras.getString("longtitude");
                        latitude = extras.getString("latitude");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Single-object mode: the map is built from the latitude and longtitude fields,
                // not from a fetched list.
                openMap(false);

            }
        }
    }

    private void getObjects() {

        // The URL is BASE_URL followed by the language segment for the stored CURRENT_LANG
        // preference, then "/api/objects/" and the category id; a category id of 7 ends the URL
        // with "/api/objects/7".
        String url = MyGlobals.BASE_URL+MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG))+"/api/objects/"+category_id;

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // An empty JSON object is passed as the request body.
        JSONObject obj = new JSONObject();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response is handled on the main thread, where Volley delivers it, so
                        // parseResponse can create fragments directly.
                        Log.d(TAG, "response " + response);


                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; openMap is not called, so the map area stays
                // empty.
                Log.e("ERROR", "error => " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the API authorization header and a versioned Accept type.
                Map<String, String> mHeaders = new ArrayMap<String, String>();

                mHeaders.put("Api-Authorization", "YOUR_API_AUTHORIZATION");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");

                return mHeaders;
            }
        };

        // A 5000 ms timeout with zero retries, so each fetch is a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

    /**
     * Coordinates stay strings here and are parsed in openMap. A missing title leaves that item's
     * title unset. An item missing its latitude or longitude is skipped, and openMap(true) runs
     * either way.
     */
    private void parseResponse(JSONObject response) {
        // The list is created before parsing, so openMap and onMarkerClick always get a non-null
        // list, even an empty one.
        shopsCategoryArrayList = new ArrayList<ShopsCategory>();
        try {
            // A missing "object_items" array, or an element that is not an object, ends the loop
            // in the outer catch; the items added before the failure are kept.
            JSONArray jArr = response.getJSONArray("object_items");


            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jObj = jArr.getJSONObject(i);

                ShopsCategory category = new ShopsCategory();

                try {
                    // The title is set before the coordinates are checked.
                    category.setTitle(jObj.getString("title"));
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

                try {
                    // If "latitude" is present but "longitude" is missing, the latitude is set
                    // before the throw and the item is still skipped.
                    category.setLatitude(jObj.getString("latitude"));
                    category.setLongtitude(jObj.getString("longitude"));
                }
                catch (JSONException e){
                    e.printStackTrace();
                    continue;
                }

                shopsCategoryArrayList.add(category);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        openMap(true);
    }

    /**
     * Each call builds a new SupportMapFragment and replaces whatever occupies objects_map. All
     * map setup waits until the fragment's activity exists and the map is handed over. If it is
     * null, no layer, marker or listener is set. islist selects the fetched list or the single
     * object from the extras.
     */
    private void openMap(final boolean islist) {

        try {
            // A new transaction and a new fragment are made on every call, so a second call
            // replaces the first map and starts its setup again.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment = null;
            fragment = new SupportMapFragment();
            // Everything below runs in onMapReady, after the committed fragment hands over its
            // GoogleMap.
            fragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    if (null != mMap) {

                        try {
                            Log.d(TAG, "doInBackground: ");
                            // The KML overlay from the raw "blocks" resource is drawn first;
                            // parse, I/O and runtime errors are logged so markers are still added.
                            KmlLayer layer = new KmlLayer(mMap, R.raw.blocks, DetailObjectsMapActivity.this);
                            layer.addLayerToMap();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        } catch (IOException exx) {
                            exx.printStackTrace();
                        }

                        if (islist) {

                            // Items are parsed again from their strings here; an item that fails
                            // gets no marker and the rest still do.
                            for (int i = 0; i < shopsCategoryArrayList.size(); i++) {
                                try {
                                    MarkerOptions m = new MarkerOptions()
                                            .position(new LatLng(Double.parseDouble(shopsCategoryArrayList.get(i).getLatitude()), Double.parseDouble(shopsCategoryArrayList.get(i).getLongtitude())))
                                            .title(shopsCategoryArrayList.get(i).getTitle());

                                    // Category 1 uses image 0; any other category uses the image
                                    // for its own id.
                                    if (category_id == 1) {
                                        m.icon(BitmapDescriptorFactory.fromResource(MyGlobals.getImageById(0)));
                                    } else {
                                        m.icon(BitmapDescriptorFactory.fromResource(MyGlobals.getImageById(category_id)));
                                    }


                                    mMap.addMarker(m);

                                    // The camera is pointed at each item in turn, and each call
                                    // starts a new animation, so the view ends at zoom 18 on the
                                    // last item that parsed.
                                    mMap.animateCamera(CameraUpdateFactory
                                            .newLatLngZoom(
                                                    new LatLng(Double.parseDouble(shopsCategoryArrayList.get(i).getLatitude()), Double.parseDouble(shopsCategoryArrayList.get(i).getLongtitude())), 18.0F));
                                } catch (NumberFormatException e) {
                                    // an item whose coordinates are not numbers gets no marker
                                    e.printStackTrace();
                                }
                            }

                            // The listener is installed only before M, or when fine or coarse
                            // location is granted.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(DetailObjectsMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(DetailObjectsMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                                    public void onMyLocationChange(Location location) {
                                        // Each location change puts a fresh callback in the shared
                                        // locationResult field; it stores the position the same
                                        // way as the original callback.
                                        locationResult = new LocationResult() {

                                            @Override
                                            public void gotLocation(Location location) {
                                                try {
                                                    double Longitude = location.getLongitude();
                                                    double Latitude = location.getLatitude();

                                                    setStringPreference("MyLongitude", "" + Longitude);
                                                    setStringPreference("MyLatitude", "" + Latitude);
                                                    System.out.println("SHARE PREFERENCE ME PUT KAR DIYA.");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };

                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(DetailObjectsMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(DetailObjectsMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                            // isLoacation is updated from the new request, so a
                                            // later redraw may switch between the stored user
                                            // position and the fixed point.
                                            isLoacation = myLocation.getLocation(getApplicationContext(), locationResult);
                                        }

                                        // Before any marker has been clicked there is no route to
                                        // redraw.
                                        if (lastClicked != null) {
                                            AddListMarkerWay(lastClicked);
                                        }
                                    }
                                });
                            }

                            // The first click stores the marker, swaps in a listener that does the
                            // same for later clicks, and draws the route.
                            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker m) {
                                    lastClicked = m;
                                    // From now on clicks remember the marker and draw its route; the route follows location updates
                                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                        @Override
                                        public boolean onMarkerClick(Marker marker) {
                                            lastClicked = marker;
                                            AddListMarkerWay(marker);
                                            return false;
                                        }
                                    });

                                    AddListMarkerWay(m);

                                    // Returning false keeps the map's default marker behaviour,
                                    // which shows the info window and moves the camera to the
                                    // marker.
                                    return false;
                                }

                            });


                        } else {

                            try {
                                Log.d(TAG, "doInBackground: ");
                                KmlLayer layer = new KmlLayer(mMap, R.raw.blocks, DetailObjectsMapActivity.this);
                                layer.addLayerToMap();
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            } catch (RuntimeException ex) {
                                ex.printStackTrace();
                            } catch (IOException exx) {
                                exx.printStackTrace();
                            }


                            // In single-object mode, each location change refreshes the stored
                            // position and redraws the route from the object.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(DetailObjectsMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(DetailObjectsMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                                    public void onMyLocationChange(Location location) {
                                        locationResult = new LocationResult() {

                                            @Override
                                            public void gotLocation(Location location) {
                                                try {
                                                    double Longitude = location.getLongitude();
                                                    double Latitude = location.getLatitude();

                                                    setStringPreference("MyLongitude", "" + Longitude);
                                                    setStringPreference("MyLatitude", "" + Latitude);
                                                    System.out.println("SHARE PREFERENCE ME PUT KAR DIYA.");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };

                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(DetailObjectsMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(DetailObjectsMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                            isLoacation = myLocation.getLocation(getApplicationContext(), locationResult);
                                        }

                                        AddOneMarkerWay();
                                    }
                                });
                            }

                            // The marker gets an empty title; a coordinate string that does not
                            // parse throws here, and this callback has no catch around it.
                            MarkerOptions m = new MarkerOptions().position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longtitude))).title("");

                            // Uses the icon for shop_category, not category_id.
                            m.icon(BitmapDescriptorFactory.fromResource(MyGlobals.getImageById(shop_category)));

                            mMap.addMarker(m);

                            // The first route is drawn at once, without waiting for a location
                            // change.
                            AddOneMarkerWay();

                            // Centres the camera on the object at zoom 18.
                            mMap.animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(
                                            new LatLng(Double.parseDouble(latitude), Double.parseDouble(longtitude)), 18.0F));
                        }

                        // Unlike the checks above, the my-location layer is enabled only when both
                        // fine and coarse permissions are granted.
                        if (ActivityCompat.checkSelfPermission(DetailObjectsMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(DetailObjectsMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            mMap.setMyLocationEnabled(true);
                        }

                        // Zoom buttons are shown in both modes.
                        mMap.getUiSettings().setZoomControlsEnabled(true);


                    }

                }

            });
            // commit is asynchronous, so mMap is set only later, when the map is handed over. When
            // the network response arrives after the activity state is saved, commit throws
            // IllegalStateException. The catch below absorbs it and no map appears.
            ft.replace(R.id.objects_map, fragment, "tag");
            ft.commit();
        }
        catch (Exception e){
            // An IllegalStateException from commit, or any other failure while building the
            // fragment, is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {

        if (isLoacation) {
            try {

                markerPoints.clear();

                // The stored position is read from preferences; if it does not parse, the catch
                // below ends the whole handler.
                LatLng p = new LatLng(Double.parseDouble(getStringPreference("MyLatitude")), Double.parseDouble(getStringPreference("MyLongitude")));

                MarkerOptions m = new MarkerOptions().position(p);

                m.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_me));

                mMap.addMarker(m);

                // The clicked marker is the route origin (index 0) and the user is the destination
                // (index 1).
                markerPoints.add(marker.getPosition());
                markerPoints.add(p);

                LatLng origin = markerPoints.get(0);
                LatLng dest = markerPoints.get(1);

                new DrawWay(this, mMap, origin, dest, null);

                for (int i = 0; i < shopsCategoryArrayList.size(); i++) {

                    // Doubles are compared with ==, so only an item whose parsed coordinates equal
                    // the marker's position exactly is left out of re-adding.
                    if (marker.getPosition().latitude == Double.parseDouble(shopsCategoryArrayList.get(i).getLatitude()) && marker.getPosition().longitude == Double.parseDouble(shopsCategoryArrayList.get(i).getLongtitude())) {

                    } else {

                        MarkerOptions m1 = new MarkerOptions().position(new LatLng(Double.parseDouble(shopsCategoryArrayList.get(i).getLatitude()), Double.parseDouble(shopsCategoryArrayList.get(i).getLongtitude()))).title("");

                        if (category_id == 1) {
                            m1.icon(BitmapDescriptorFactory.fromResource(MyGlobals.getImageById(0)));
                        } else {
                            m1.icon(BitmapDescriptorFactory.fromResource(MyGlobals.getImageById(category_id)));
                        }

                        mMap.addMarker(m1);

                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


        // Returning false leaves the map's default click handling in place.
        return false;

    }

    /**
     * Route for single-object mode. It first removes the endpoint markers tracked in
     * markerOptions. It then adds a new endpoint marker and draws a route from the object's
     * latitude and longtitude to that endpoint. It runs on the first map setup and again on every
     * location change.
     */
    private void AddOneMarkerWay() {

        try {

            // Clearing after removal keeps markerOptions in step with the map, so each call leaves
            // exactly one tracked endpoint marker when it succeeds.
            if(markerOptions.size()>0){


                try {
                    for (int i = 0; i < markerOptions.size(); i++) {
                        markerOptions.get(i).remove();
                    }
                    markerOptions.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {

            // With a location, the endpoint is the position stored in preferences, drawn with the
            // lilo_me icon.
            if (isLoacation) {

                // If the stored strings do not parse as numbers, the catch below ends the call;
                // the old endpoint marker is already gone by then and no new route is drawn.
                LatLng p = new LatLng(Double.parseDouble(getStringPreference("MyLatitude")), Double.parseDouble(getStringPreference("MyLongitude")));

                MarkerOptions m = new MarkerOptions().position(p);

                m.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_me));

                markerOptions.add(mMap.addMarker(m));

                markerPoints.clear();
                // The object is the origin and the endpoint is the destination, in the same index
                // order as every other route here.
                markerPoints.add(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longtitude)));
                markerPoints.add(p);

                LatLng origin = markerPoints.get(0);
                LatLng dest = markerPoints.get(1);

                new DrawWay(this, mMap, origin, dest, null);

            } else {

                // Without a location, the endpoint is the fixed MyGlobals point with the lilo_pin
                // icon; no preference values are read.
                LatLng p = new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude);

                MarkerOptions m = new MarkerOptions().position(p);

                m.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_pin));

                markerOptions.add(mMap.addMarker(m));

                markerPoints.clear();
                markerPoints.add(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longtitude)));
                markerPoints.add(p);

                LatLng origin = markerPoints.get(0);
                LatLng dest = markerPoints.get(1);

                new DrawWay(this, mMap, origin, dest, null);
            }

        } catch (Exception e1) {
            // Parse failures and any DrawWay construction error are logged, not rethrown.
            e1.printStackTrace();
        }

    }

    /**
     * Route for list mode, the same as AddOneMarkerWay except that the origin is the given
     * marker's position instead of the latitude and longtitude fields. It runs on a marker click
     * and, once a marker is set in lastClicked, on each location change.
     */
    private void AddListMarkerWay(Marker mark) {

        try {

            // As in AddOneMarkerWay, isLoacation chooses between the stored user position
            // (lilo_me) and the fixed MyGlobals point (lilo_pin).
            if (isLoacation) {

                try {
                    if (markerOptions.size() > 0) {


                        try {
                            for (int i = 0; i < markerOptions.size(); i++) {
                                markerOptions.get(i).remove();
                            }
                            markerOptions.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Cleared before the two points are added, so origin and destination are always
                // indexes 0 and 1.
                markerPoints.clear();

                LatLng p = new LatLng(Double.parseDouble(getStringPreference("MyLatitude")), Double.parseDouble(getStringPreference("MyLongitude")));

                MarkerOptions m = new MarkerOptions().position(p);

                m.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_me));

                markerOptions.add(mMap.addMarker(m));

                // The clicked marker is the origin; p is the destination.
                markerPoints.add(mark.getPosition());
                markerPoints.add(p);

                LatLng origin = markerPoints.get(0);
                LatLng dest = markerPoints.get(1);

                new DrawWay(this, mMap, origin, dest, null);

            } else {

                try {
                    if (markerOptions.size() > 0) {


                        try {
                            for (int i = 0; i < markerOptions.size(); i++) {
                                markerOptions.get(i).remove();
                            }
                            markerOptions.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                markerPoints.clear();

                // Fixed point used when no location has been obtained.
                LatLng p = new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude);

                MarkerOptions m = new MarkerOptions().position(p);

                m.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_pin));

                markerOptions.add(mMap.addMarker(m));

                markerPoints.add(mark.getPosition());
                markerPoints.add(p);

                LatLng origin = markerPoints.get(0);
                LatLng dest = markerPoints.get(1);

                new DrawWay(this, mMap, origin, dest, null);

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * DrawWay reports a finished route here, and nothing further is done with it.
     */
    @Override
    public void isWayDrawed(){}
}
