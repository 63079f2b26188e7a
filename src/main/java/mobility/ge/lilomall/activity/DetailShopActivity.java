/*
 * Shows one shop's detail screen: a header title, two buttons that open the shop's description and
 * product list, and an embedded map with a route. onCreate binds the views, reads the shop's
 * title, id, slug and coordinates from the intent extras, then adds a map fragment whose ready
 * callback pins the shop and calls addMarkerTomap. addMarkerTomap puts a second marker at the
 * user's stored position or the mall's default position and asks DrawWay for a route between the
 * two. Location fixes reach the MyLocation callbacks, which store latitude and longitude as string
 * preferences that addMarkerTomap parses back.
 */
package mobility.ge.lilomall.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Implements DrawWay.DrawWayListener so route drawing can report back through isWayDrawed.
 */
public class DetailShopActivity extends BaseActivity implements DrawWay.DrawWayListener{



    LinearLayout shopsShopDetailDescription;
    TextView shopsShopDetailDescriptionText;
    LinearLayout shopsShopCatalog;
    TextView shopsShopCatalogText;
    TextView shopsShopDetail;
    ImageView detailShopsLeftArrow;
    TextView detailShopsHeaderText;
    Toolbar toolbar;
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    /**
     * Holds the route's two endpoints, origin at index 0 and shop at index 1, and is rebuilt on
     * every addMarkerTomap call.
     */
    ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();
    /**
     * Despite its name this list holds the Marker objects returned by the map, kept so they can be
     * removed before the next redraw.
     */
    ArrayList<Marker> markerOptions = new ArrayList<Marker>();
    /**
     * The route origin last used: the user's stored position, or the mall's default coordinates
     * when that is unavailable or fails to parse.
     */
    LatLng p;
    /**
     * Stay 0 and empty until extras arrive, and are forwarded unchanged to the description and
     * catalog screens.
     */
    private int shop_id = 0;
    private String shop_slug = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_shop);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Below API 23 no runtime check is needed; otherwise either the fine or the coarse
        // location grant is enough to start a location request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            myLocation.getLocation(getApplicationContext(), locationResult);
            isLoacation = myLocation.getLocation(getApplicationContext(), locationResult);
        }
        // findViews must run before addClicks, which sets listeners and text on the views it
        // binds.
        findViews();
        addClicks();

        // Called after addClicks so lat and lon already hold the extras' coordinates when the map
        // callback parses them.
        openMap();


    }

    /**
     * Holds what the last myLocation.getLocation call returned; addMarkerTomap uses it to pick the
     * stored user position over the mall position as the route origin.
     */
    boolean isLoacation = false;

    /**
     * Created during field initialization, before onCreate runs, so it is ready when onCreate
     * requests a location.
     */
    MyLocation myLocation = new MyLocation(this);


    /**
     * Defaults to the mall's coordinates as text, so Double.parseDouble in the map callback still
     * gets a number when the extras carry no usable latitude.
     */
    private String lat = "" + MyGlobals.lilo_latitude;
    private String lon = "" + MyGlobals.lilo_longitude;

    /**
     * Redraws everything from scratch: it removes old markers, pins the shop, adds an origin
     * marker and starts a route. With isUpdated true the camera stays where the user left it,
     * which suits repeated location updates.
     */
    private void addMarkerTomap(double latitude,double longtitude,String title, boolean isUpdated){
        if(mMap != null) {
            try
            {
                // Removing the previous markers first keeps repeated calls from stacking duplicate
                // pins on the map.
                if(markerOptions.size() > 0 ) {
                    for (int i = 0 ;i < markerOptions.size() ; i ++){
                        markerOptions.get(i).remove();
                    }
                    markerOptions.clear();
                }

            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            markerPoints.clear();
            MarkerOptions marker = new MarkerOptions().position(
                    new LatLng(latitude, longtitude)).title(title);
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_pin));
            // adding marker
            markerOptions.add( mMap.addMarker(marker));

            // Only the first call zooms to the shop at level 18; later calls triggered by location
            // changes leave the camera alone.
            if(!isUpdated){
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longtitude), 18));
            }
            try {
                // With a location result, the origin comes from the MyLatitude and MyLongitude
                // preferences. If they were never stored, parsing throws, and the catch below sets
                // p to the mall coordinates without adding an origin marker or route.
                if (isLoacation) {
                    // For example, stored strings "41.72" and "44.78" give the origin
                    // LatLng(41.72, 44.78).
                    p = new LatLng(Double.parseDouble(getStringPreference("MyLatitude")), Double.parseDouble(getStringPreference("MyLongitude")));
                    marker = new MarkerOptions().position(p);
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_me));
                    LatLng point = new LatLng(latitude, longtitude);
                    markerOptions.add( mMap.addMarker(marker));

                    markerPoints.add(p);
                    markerPoints.add(point);

                    LatLng origin = markerPoints.get(0);
                    LatLng dest = markerPoints.get(1);
                    new DrawWay(this,mMap, origin, dest,null);


                } else {
                    // Without a location result, the route starts at the mall's global coordinates
                    // and uses the same pin icon as the shop.
                    p = new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude);
                    marker = new MarkerOptions().position(p);
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_pin));
                    LatLng point = new LatLng(latitude, longtitude);
                    markerOptions.add( mMap.addMarker(marker));

                    markerPoints.add(p);
                    markerPoints.add(point);

                    LatLng origin = markerPoints.get(0);
                    LatLng dest = markerPoints.get(1);
                    new DrawWay(this,mMap, origin, dest,null);


                }
            }
            catch (Exception e) {
                e.printStackTrace();
                p = new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude);

            }

        }
    }

    /**ინიცირებას უკეთებს ეკრანზე არსებულ ელემენტბს*/
    private void findViews() {
        shopsShopDetailDescription = (LinearLayout) findViewById(R.id.shops_shop_detail_description);
        shopsShopDetailDescriptionText = (TextView) findViewById(R.id.shops_shop_detail_description_text);
        shopsShopCatalog = (LinearLayout) findViewById(R.id.shops_shop_catalog);
        shopsShopCatalogText = (TextView) findViewById(R.id.shops_shop_catalog_text);
        shopsShopDetail = (TextView) findViewById(R.id.shops_shop_detail);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        detailShopsLeftArrow = (ImageView) findViewById(R.id.detail_shops_left_arrow);
        detailShopsHeaderText = (TextView) findViewById(R.id.detail_shops_header_text);


        // The header uses the capitals variant of the custom font, and the other texts use the
        // regular variant.
        detailShopsHeaderText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        shopsShopDetailDescriptionText.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
        shopsShopCatalogText.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
        shopsShopDetail.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
    }

    /**აძლევს ღილაკებს კლიკის ილისენერს*/
    private void addClicks() {

        setSupportActionBar(toolbar);
        detailShopsLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow behaves like the system back button.
                onBackPressed();
            }
        });

        // The listeners read shop_id and shop_slug when clicked, so they pass the values
        // set from the extras further down in this method.
        shopsShopDetailDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailShopActivity.this,StoreDescriptionActivity.class);
                intent.putExtra("title",detailShopsHeaderText.getText());
                intent.putExtra("id",shop_id);
                intent.putExtra("slug",shop_slug);
                startActivity(intent);
            }
        });

        shopsShopCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailShopActivity.this,StoreProductListActivity.class);
                intent.putExtra("title",detailShopsHeaderText.getText());
                intent.putExtra("id",shop_id);
                intent.putExtra("slug",shop_slug);
                startActivity(intent);
            }
        });


        // Extras are read after the listeners are attached; that is still in time, because the
        // listeners read the fields only when clicked.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            detailShopsHeaderText.setText(extras.getString("title"));
            // Bundle.getInt returns 0 when "id" is missing, so a missing id leaves the default.
            shop_id = extras.getInt("id");
            shop_slug = extras.getString("slug");
            try{
                // The coordinates are replaced only when the latitude text is longer than two
                // characters; for example "41.7" is used, while "" keeps the mall defaults. A
                // missing latitude makes getString return null, which throws here, and the catch
                // keeps the defaults.
                if(extras.getString("latitude").length() > 2) {
                    lat = extras.getString("latitude");
                    lon = extras.getString("longtitude");
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Called when DrawWay finishes a route; nothing further happens on this screen.
     */
    @Override
    public void isWayDrawed() {

    }


    private void openMap(){
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // Each call builds a fresh map fragment and drops any earlier map reference until the
            // new map is ready.
            mMap = null;
            mMapFragment = null;
            mMapFragment = new SupportMapFragment();
            // The callback is registered before the fragment is committed, so it runs only after
            // the fragment is attached and its map exists.
            mMapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {


                    // The map is handed over after the fragment's activity exists, and everything
                    // below is skipped when it is null.
                    mMap = googleMap;

                    if (null != mMap) {

                        try {
                            mMap.getUiSettings().setZoomControlsEnabled(true);
                            if (ActivityCompat.checkSelfPermission(DetailShopActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(DetailShopActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                mMap.setMyLocationEnabled(true);
                            }

                            // The camera first goes to the mall; addMarkerTomap with isUpdated
                            // false then animates it to the shop, so the view ends on the shop.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude), 18));
                            addMarkerTomap(Double.parseDouble(lat),Double.parseDouble(lon),"",false);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(DetailShopActivity.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(DetailShopActivity.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                                // On every change of the map's own location, the callback is
                                // replaced, a new fix is requested so fresh coordinates go into
                                // preferences, and the markers and route are redrawn without
                                // moving the camera.
                                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                                    @Override
                                    public void onMyLocationChange(Location location) {
                                        locationResult = new MyLocation.LocationResult(){
                                            @Override
                                            public void gotLocation(Location location){
                                                //Got the location!

                                                try {
                                                    double Longitude = location.getLongitude();
                                                    double Latitude = location.getLatitude();
                                                    setStringPreference("MyLongitude","" + Longitude);
                                                    setStringPreference("MyLatitude","" + Latitude);
                                                    System.out.println("SHARE PREFERENCE ME PUT KAR DIYA." );

                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        };
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(DetailShopActivity.this,
                                                Manifest.permission.ACCESS_FINE_LOCATION)
                                                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(DetailShopActivity.this,
                                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                                == PackageManager.PERMISSION_GRANTED) {

                                            // Refreshes isLoacation before the redraw, so
                                            // addMarkerTomap uses the stored user position as the
                                            // origin once a location request succeeds.
                                            isLoacation = myLocation.getLocation(getApplicationContext(), locationResult);
                                        }
                                        addMarkerTomap(Double.parseDouble(lat),Double.parseDouble(lon),"",true);
                                    }
                                });
                            }
                            try {
                                // Overlays the shapes from the raw blocks KML resource; a parse or
                                // read failure is only logged, and the map stays usable without
                                // the overlay.
                                KmlLayer layer = new KmlLayer(mMap,R.raw.blocks,DetailShopActivity.this);
                                layer.addLayerToMap();


                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e){
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }


                }
            });

            // Puts the map fragment into the map_detail_shop container, replacing any fragment
            // already there.
            ft.replace(R.id.map_detail_shop, mMapFragment, "tag");
            ft.commit();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The default location callback used from onCreate: it stores each fix as text under
     * MyLongitude and MyLatitude, where addMarkerTomap reads it back. Field initializers finish
     * before onCreate runs, so this callback is set before onCreate passes it to
     * myLocation.getLocation.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
        @Override
        public void gotLocation(Location location){
            //Got the location!

            try {
                double Longitude = location.getLongitude();
                double Latitude = location.getLatitude();
                setStringPreference("MyLongitude","" + Longitude);
                setStringPreference("MyLatitude","" + Latitude);
                System.out.println("SHARE PREFERENCE ME PUT KAR DIYA." );

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

}
