/*
 * Shows a Google map centred on the mall with its pin and a KML overlay from R.raw.blocks, and
 * draws a route with DrawWay between the mall and a second point. The second point comes from the
 * position stored in preferences, or from map clicks when no location was obtained, and after that
 * from each own-location update the map reports. isLoacation, set by MyLocation.getLocation in
 * onCreate, decides at map-ready time which of these is used first. addMarkerTomap is the shared
 * step: it removes the tracked pins, adds the user pin and the mall pin again, and starts DrawWay.
 * The locationResult callback writes each fix into the MyLatitude and MyLongitude preferences.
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
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

import mobility.ge.lilomall.DrawWay;
import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.fonts.CustomFontHelper;

import org.xmlpull.v1.XmlPullParserException;

public class MapActivity extends BaseActivity implements DrawWay.DrawWayListener {

    private SupportMapFragment mMapFragment;
    private GoogleMap mMap;
    /**
     * Kept as strings and parsed back in onMapReady; these are the same coordinates as the mall
     * pin.
     */
    private String latitude = "" + MyGlobals.lilo_latitude;
    private String longtitude = "" + MyGlobals.lilo_longitude;
    Toolbar toolbar;
    ImageView mapLeftArrow;
    TextView mapHeaderText;
    /**
     * Rebuilt on every addMarkerTomap call to hold exactly two points: index 0 is the mall and
     * index 1 is the user's point.
     */
    ArrayList<LatLng> markerPoints = new ArrayList<>();
    MyLocation myLocation = new MyLocation(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On Android M and later, location is requested only if fine or coarse permission is
        // already granted; otherwise isLoacation stays false and map clicks supply the route
        // start. Below M, permissions are granted at install, so location is always requested.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {
            myLocation.getLocation(getApplicationContext(), locationResult);
            // The boolean returned here is what onMapReady later reads to choose between the
            // stored position and map clicks.
            isLoacation = myLocation.getLocation(getApplicationContext(), locationResult);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            myLocation.getLocation(getApplicationContext(), locationResult);
            isLoacation = myLocation.getLocation(getApplicationContext(), locationResult);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mapLeftArrow = (ImageView) findViewById(R.id.map_left_arrow);
        mapHeaderText = (TextView) findViewById(R.id.map_header_text);
        mapHeaderText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        setSupportActionBar(toolbar);
        mapLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        openMap();
    }

    private void openMap() {
        try {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mMapFragment = null;
            // Setup runs once the map fragment's activity exists, so the map is taken only after
            // the fragment exists. If the map is null, nothing is drawn.
            mMapFragment = new SupportMapFragment();
            // The callback is registered before the fragment is committed below, and it runs only
            // once the map is ready, so all the drawing happens after onCreate has returned.
            mMapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {

                    mMap = googleMap;
                    if (mMap != null) {
                        // Zoom level 16, centred on the mall.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longtitude)), 16));
                        LatLng lilopoint = new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude);
                        MarkerOptions marker = new MarkerOptions().position(lilopoint)
                                .title(getResources().getString(R.string.lilo_mall));
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_pin));
                        // The mall pin is tracked so that the first addMarkerTomap call removes it
                        // instead of leaving a duplicate pin.
                        markerOptions.add(mMap.addMarker(marker));
                        if (isLoacation) {
                            // Before the first fix is stored there is no position to parse, and
                            // the route waits for the first own-location change.
                            try {
                                // If a stored value does not parse, a NumberFormatException is
                                // printed and only the mall pin remains until a location update
                                // arrives.
                                addMarkerTomap(Double.parseDouble(getStringPreference("MyLatitude")), Double.parseDouble(getStringPreference("MyLongitude")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Without a location, every tap redraws the route from the tapped
                            // point, so the user can choose a start point by hand.
                            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                @Override
                                public void onMapClick(LatLng clickedPoint) {
                                    addMarkerTomap(clickedPoint.latitude, clickedPoint.longitude);
                                }
                            });
                        }
                        // The double negation means the blue dot is enabled only when both the
                        // fine and the coarse permission are granted.
                        if (!(ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED)
                                && !(ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED)) {
                            mMap.setMyLocationEnabled(true);
                        }
                        // A missing or malformed KML resource is only printed; the map and route
                        // still work without the overlay.
                        try {
                            KmlLayer layer = new KmlLayer(mMap, R.raw.blocks, MapActivity.this);
                            layer.addLayerToMap();

                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Fires on every own-location update, so the user pin and route are
                        // rebuilt each time the device moves.
                        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                            @Override
                            public void onMyLocationChange(Location location) {
                                // Replaces the field's callback with an equivalent one, so the
                                // next getLocation call still writes the same two preferences.
                                locationResult = new MyLocation.LocationResult() {
                                    @Override
                                    public void gotLocation(Location location) {
                                        try {

                                            double Longitude = location.getLongitude(); //Get longitude
                                            double Latitude = location.getLatitude(); //Get latitude
                                            // Stored as text, for example 41.7 becomes "41.7",
                                            // which is the form parsed back at the stored-position
                                            // step in onMapReady.
                                            setStringPreference("MyLongitude", "" + Longitude);
                                            setStringPreference("MyLatitude", "" + Latitude);
                                            System.out.println("SHARE PREFERENCE ME PUT KAR DIYA.");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                isLoacation = myLocation.getLocation(getApplicationContext(), locationResult);
                                // The route starts at the location passed to this listener.
                                addMarkerTomap(location.getLatitude(), location.getLongitude());
                                // once the own location is known, map clicks no longer move the marker
                                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                    @Override
                                    public void onMapClick(LatLng clickedPoint) {

                                    }
                                });
                            }
                        });
                        mMap.getUiSettings().setZoomControlsEnabled(true);
                    }
                }
            });
            // Puts the map fragment into the addres_map container in place of whatever is there.
            transaction.replace(R.id.addres_map, mMapFragment, "tag");
            transaction.commit();
        } catch (Exception e) {

            // Any failure while setting up the fragment is only printed, and the screen stays
            // without a map.
            e.printStackTrace();
        }
    }

    /**
     * Default callback passed to MyLocation in onCreate; each fix it receives overwrites the
     * stored coordinates.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

        @Override
        public void gotLocation(Location location) {
            try {
                double Longitude = location.getLongitude(); //Get longitude
                double Latitude = location.getLatitude(); //Get latitude

                setStringPreference("MyLongitude", "" + Longitude);
                setStringPreference("MyLatitude", "" + Latitude);
                System.out.println("SHARE PREFERENCE ME PUT KAR DIYA.");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    boolean isLoacation = false;
    /**
     * Despite its name, holds the Marker handles returned by addMarker so they can be removed
     * later.
     */
    ArrayList<Marker> markerOptions = new ArrayList<>();

    private void addMarkerTomap(double lat, double lon) {
        // Before onMapReady has run, mMap is null and the call does nothing.
        if (mMap != null) {
            LatLng currentpoint = new LatLng(lat, lon);
            LatLng lilopoint = new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude);

            try {
                // Removes every tracked pin, including the mall pin added in onMapReady, so each
                // call leaves exactly two pins on the map.
                if (markerOptions.size() > 0) {
                    for (int i = 0; i < markerOptions.size(); i++) {
                        markerOptions.get(i).remove();
                    }
                    markerOptions.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            markerPoints.clear();
            MarkerOptions marker = new MarkerOptions().position(currentpoint);
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.rogor_movide_pin));
            markerOptions.add(mMap.addMarker(marker));
            marker = new MarkerOptions().position(lilopoint)
                    .title(getResources().getString(R.string.lilo_mall));
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_pin));
            markerOptions.add(mMap.addMarker(marker));
            markerPoints.add(lilopoint);
            markerPoints.add(currentpoint);
            // The origin is the mall and the destination is the user's point, so the route is
            // requested from the mall toward the user.
            LatLng origin = markerPoints.get(0);
            LatLng dest = markerPoints.get(1);

            // The DrawWay instance is not kept; it receives the map directly and does its drawing
            // there.
            new DrawWay(MapActivity.this, mMap, origin, dest, null);

        }
    }

    @Override
    public void isWayDrawed() {

    }
}
