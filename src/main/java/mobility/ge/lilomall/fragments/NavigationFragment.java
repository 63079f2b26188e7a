/*
 * Shows a map of the mall with a KML overlay, one marker per object fetched from the server, and a
 * route from a tapped object to either the user's position or a fixed mall point. onCreateView
 * asks MyLocation for a position, whose callback stores latitude and longitude as string
 * preferences, and then openMap swaps in a map fragment whose ready callback loads the overlay,
 * starts the object request and installs a location listener. The response is parsed into
 * ShopsCategory items and drawn as markers, and only then is the marker-tap listener installed. A
 * tap swaps that listener out and builds a DrawWay, and isWayDrawed puts it back; isLoacation, the
 * stored preferences, markerOptions, markerPoints and lastClicked are shared by all these
 * callbacks.
 */
package mobility.ge.lilomall.fragments;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.kml.KmlLayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import mobility.ge.lilomall.DrawWay;
import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.activity.MyLocation;
import mobility.ge.lilomall.entity.ShopsCategory;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class NavigationFragment extends BaseFragment implements GoogleMap.OnMapLongClickListener, GoogleApiClient.ConnectionCallbacks, DrawWay.DrawWayListener {

    private static final String TAG = "NavigationFragment";
    /**
     * Null until onMapReady runs, and reset to null whenever openMap builds a new map fragment.
     */
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    private ArrayList<LatLng> arrayPoints = new ArrayList<LatLng>();
    private GoogleApiClient mGoogleApiClient;
    public static boolean mMapIsTouched = false;

    /**
     * Rebuilt for each route with exactly two entries: index 0 is the tapped marker's position
     * (route origin) and index 1 is the destination.
     */
    ArrayList<LatLng> markerPoints;

    /**
     * Result of the latest MyLocation.getLocation call; when true, the destination is read from
     * the stored preferences, otherwise the fixed mall coordinates from MyGlobals are used.
     */
    boolean isLoacation = false;

    MyLocation myLocation = new MyLocation( getActivity() );


    PolylineOptions polylineOptions;

    private ArrayList<ShopsCategory> shopsCategoryArrayList = new ArrayList<ShopsCategory>(  );
    /**
     * Holds only the own-location or mall-pin marker added by this fragment, so it can be removed
     * before the next one is drawn; object markers from addMarkers are not stored here and stay on
     * the map.
     */
    ArrayList< Marker > markerOptions = new ArrayList<>(  );
    /**
     * Last marker the user tapped, used by the location listener to redraw the route to it; null
     * until the first tap.
     */
    Marker lastClicked = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation, container, false);

        // Location is requested only below Android 6 or when either fine or coarse permission is
        // granted; otherwise isLoacation stays false and routes end at the mall point.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||  ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            myLocation.getLocation( getActivity().getApplicationContext(), locationResult );
            // The boolean result decides which destination later taps use.
            isLoacation = myLocation.getLocation( getActivity().getApplicationContext(), locationResult );
        }

        openMap();

        markerPoints = new ArrayList<LatLng>();

        return view;
    }

    private void openMap() {
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            // Cleared first so nothing keeps a map from an earlier fragment while the new one is
            // still loading.
            mMap = null;
            mMapFragment = null;
            // The map is set up once the map fragment's activity has been created. A plain map
            // fragment is used, so the fragment manager can make it again from saved state.
            mMapFragment = new SupportMapFragment();
            mMapFragment.getMapAsync(new OnMapReadyCallback() {


                @Override
                public void onMapReady(GoogleMap googleMap) {

                    mMap = googleMap;

                    if (mMap != null){


                        try {
                            // This call throws a SecurityException without location permission; it
                            // is caught so the rest of the map setup still runs.
                            mMap.setMyLocationEnabled( true );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            // Overlay is parsed from a raw resource; parse or read errors are
                            // caught so markers and the camera still work without it.
                            KmlLayer layer = new KmlLayer( mMap,R.raw.blocks, getActivity() );
                            layer.addLayerToMap();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        try {

                            // Only starts an asynchronous request; the object markers appear
                            // later, when parseResponse runs.
                            getObjects();

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                    || ContextCompat.checkSelfPermission(getActivity(),
                                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    ||  ContextCompat.checkSelfPermission(getActivity(),
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            {
                                mMap.setOnMyLocationChangeListener( new GoogleMap.OnMyLocationChangeListener() {
                                    @Override
                                    public void onMyLocationChange(Location location) {

                                        // Replaces the public locationResult field with a callback
                                        // that stores the same two preferences, so later
                                        // getLocation calls use this instance.
                                        locationResult = new MyLocation.LocationResult() {
                                            @Override
                                            public void gotLocation(Location location) {
                                                try {
                                                    double Longitude = location.getLongitude();
                                                    double Latitude = location.getLatitude();

                                                    setStringPreference( "MyLongitude", Longitude+"", getActivity() );
                                                    setStringPreference( "MyLatitude", Latitude+"", getActivity() );
                                                    System.out.println("SHARE PREFERENCE ME PUT KAR DIYA.");

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };

                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                                || ContextCompat.checkSelfPermission(getActivity(),
                                                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                                ||  ContextCompat.checkSelfPermission(getActivity(),
                                                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                                        {
                                            // Re-evaluated on every location change, so a failed
                                            // request here switches later taps to the mall-point
                                            // destination.
                                            isLoacation = myLocation.getLocation( getActivity().getApplicationContext(), locationResult );
                                        }

                                        // lastClicked is the marker tapped last. Until one is
                                        // tapped, getPosition throws inside updateLocation and is
                                        // caught, so the own-location marker is redrawn but no
                                        // route is requested.
                                        updateLocation(lastClicked);

                                    }
                                } );
                            }


                            // If no parsable coordinates have been stored yet, parseDouble throws,
                            // the catch below runs and no own marker is drawn.
                            if (isLoacation)
                            {
                                try{
                                    LatLng p = new LatLng(Double.parseDouble(getStringPreference( "MyLatitude",  getActivity())),
                                            Double.parseDouble(getStringPreference( "MyLongitude",  getActivity())));
                                    MarkerOptions marker = new MarkerOptions().position(p);
                                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_me));
                                    markerOptions.add(mMap.addMarker(marker));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }



                            }else {
                                mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude),18));

                            }
                            // Runs in both branches, so the camera always starts at the mall at
                            // zoom 18; addMarkers later moves it again when the response arrives.
                            mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude),18));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Outside the try above, so zoom controls are enabled even when overlay or
                        // marker setup failed.
                        mMap.getUiSettings().setZoomControlsEnabled(true);
                    }
                }

            });
            transaction.replace(R.id.navigation_map, mMapFragment, "tag");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty: long presses on the map have no effect.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    private void getObjects() {

        String url = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG, getActivity()))+"/api/objects/all";

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // Empty body object; the request is a GET, so only the URL and headers matter.
        JSONObject jsonObject = new JSONObject();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the map keeps its overlay but shows no object
                // markers and no tap listener is installed.
                Log.e("ERROR", "error => " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the API authorization header and an Accept type naming version 1 of the
                // response format.
                Map<String, String> mHeaders = new ArrayMap<>();
                mHeaders.put("Api-Authorization", "YOUR_API_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");

                return mHeaders;
            }
        };

        // no retries: a single attempt with a 5 second timeout
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);

    }

    private void parseResponse(JSONObject response) {
        // A new list per response, so a repeated response does not double the list, though
        // addMarkers still adds its markers to the map again.
        shopsCategoryArrayList = new ArrayList<>();

        try {
            // A missing "object_items" array throws JSONException and nothing is drawn.
            JSONArray jsonArray = response.getJSONArray("object_items");

            for (int i = 0; i< jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                ShopsCategory shopsCategory = new ShopsCategory();

                try {
                    // Only the title is optional: an item without one is still added, with
                    // whatever title ShopsCategory holds by default.
                    shopsCategory.setTitle(object.getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A missing id, latitude or longitude throws out of the whole loop and skips
                // addMarkers. Example: items A (complete), B (no latitude), C gives no markers at
                // all, not just a missing B; a non-numeric object_id ends the same way through the
                // generic catch.
                shopsCategory.setId(Integer.parseInt(object.getString( "object_id" )));
                shopsCategory.setLatitude( object.getString( "latitude" ) );
                shopsCategory.setLongtitude( object.getString( "longitude" ) );

                shopsCategoryArrayList.add(shopsCategory);
            }

            addMarkers();

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Coordinates arrive as strings and are parsed here; a value that is not a number throws and
     * stops the loop, so earlier objects keep their markers and the tap listener is not installed.
     */
    private void addMarkers() {
        for (int i = 0; i < shopsCategoryArrayList.size(); i++) {
            MarkerOptions marker = new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(shopsCategoryArrayList.get(i).getLatitude()),
                            Double.parseDouble(shopsCategoryArrayList.get(i).getLongtitude())))
                    .title(shopsCategoryArrayList.get(i).getTitle());

            // Id 1 uses image 0; every other id is passed through unchanged to
            // MyGlobals.getImageById.
            if (shopsCategoryArrayList.get(i).getId()==1) {
                marker.icon(BitmapDescriptorFactory.fromResource(MyGlobals.getImageById(0)));
            } else {

                marker.icon( BitmapDescriptorFactory.fromResource( MyGlobals.getImageById( shopsCategoryArrayList.get( i ).getId() ) ) );
            }

            mMap.addMarker(marker);
            // Each iteration retargets the camera, so it ends centred on the last object in the
            // response.
            mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(shopsCategoryArrayList.get(i).getLatitude()),
                    Double.parseDouble(shopsCategoryArrayList.get(i).getLongtitude())), 18));
        }

        // Installed only after markers exist, so before the response arrives taps fall back to the
        // map's default marker behaviour.
        mMap.setOnMarkerClickListener( listener );
    }


    /**
     * On the first tap this listener records the tapped marker in lastClicked and swaps itself out
     * for one that only records the tapped marker and consumes the tap. isWayDrawed puts this
     * listener back, so taps made while a route is pending never start a second route.
     */
    GoogleMap.OnMarkerClickListener listener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(final Marker marker) {
            lastClicked = marker;

            mMap.setOnMarkerClickListener( new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    lastClicked = marker;
                    // Returning true consumes the tap, so no info window opens and the camera does
                    // not move while the route is pending.
                    return true;
                }
            } );

            // With a known position the route goes from the tapped object to the user's stored
            // coordinates, drawn with the own-location icon.
            if (isLoacation)
            {
                try {
                    if (markerOptions.size()>0)
                    {
                        for (int i = 0; i < markerOptions.size(); i++){
                            markerOptions.get( i ).remove();
                        }
                        markerOptions.clear();
                    }}
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try {
                    markerPoints.clear();

                    // If parsing throws here, DrawWay is never created and the recording-only
                    // listener set above stays installed until isWayDrawed is next called.
                    LatLng p = new LatLng(Double.parseDouble(getStringPreference( "MyLatitude",  getActivity())),
                            Double.parseDouble(getStringPreference( "MyLongitude",  getActivity())));
                    MarkerOptions mar = new MarkerOptions().position(p);
                    mar.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_me));
                    markerOptions.add(mMap.addMarker(mar));
                    markerPoints.add( marker.getPosition() );
                    markerPoints.add( p );

                    LatLng origin = markerPoints.get( 0 );
                    LatLng dest = markerPoints.get( 1 );

                    // The fragment is passed as DrawWayListener, so isWayDrawed restores the full
                    // tap listener.
                    new DrawWay( getActivity(), mMap, origin, dest, NavigationFragment.this );
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else {
                try {
                    if (markerOptions.size()>0)
                    {
                        for (int i = 0; i < markerOptions.size(); i++){
                            markerOptions.get( i ).remove();
                        }
                        markerOptions.clear();
                    }}
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                markerPoints.clear();

                LatLng p = new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude);
                MarkerOptions mar = new MarkerOptions().position(p);
                mar.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_pin));
                markerOptions.add(mMap.addMarker(mar));
                markerPoints.add( marker.getPosition() );
                markerPoints.add( p );

                LatLng origin = markerPoints.get( 0 );
                LatLng dest = markerPoints.get( 1 );

                new DrawWay( getActivity(), mMap, origin, dest, NavigationFragment.this );
            }

            // False keeps the map's default behaviour: the tapped marker's info window opens and
            // the camera centres on it.
            return false;
        }
    };

    /**
     * Same steps as the known-position branch of the tap listener, but it does not check
     * isLoacation or swap listeners, so every location change starts a new DrawWay to the last
     * tapped marker.
     */
    private void updateLocation(Marker marker) {

        try {
            // The removal loop runs before any check on marker, so the old own marker is gone even
            // when no route follows.
            if (markerOptions.size()>0)
            {
                for (int i = 0; i < markerOptions.size(); i++){
                    markerOptions.get( i ).remove();
                }
                markerOptions.clear();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            markerPoints.clear();

            LatLng p = new LatLng(Double.parseDouble(getStringPreference( "MyLatitude",  getActivity())),
                    Double.parseDouble(getStringPreference( "MyLongitude",  getActivity())));
            MarkerOptions mar = new MarkerOptions().position(p);
            mar.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_me));
            markerOptions.add(mMap.addMarker(mar));
            markerPoints.add( marker.getPosition() );
            markerPoints.add( p );

            LatLng origin = markerPoints.get( 0 );
            LatLng dest = markerPoints.get( 1 );

            new DrawWay( getActivity(), mMap, origin, dest, NavigationFragment.this );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void isWayDrawed() {
        try {
            // Wrapped because mMap may be null if the map is not ready.
            mMap.setOnMarkerClickListener( listener );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to MyLocation.getLocation; it stores each fix as two decimal strings, e.g. latitude
     * 41.78 becomes "41.78", which the tap listener and updateLocation read back with parseDouble.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
        @Override
        public void gotLocation(Location location){
            try {
                double Longitude = location.getLongitude();
                double Latitude = location.getLatitude();

                setStringPreference( "MyLongitude", Longitude+"", getActivity() );
                setStringPreference( "MyLatitude", Latitude+"", getActivity() );
                System.out.println("SHARE PREFERENCE ME PUT KAR DIYA.");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
