/*
 * Shows places loaded from the road-to-lilomall API in a list next to a Google map, and draws a
 * route between the chosen place and the mall. When location permission allows, creating the view
 * asks MyLocation for a position, then embeds a map fragment whose ready callback requests the
 * first page. Each Volley response becomes ShopsCategory rows, a new HowComeAdapter is set, and
 * the first row is marked on the map. Row clicks move the map, while the adapter's more click,
 * pull-to-refresh and the offline image request pages again. The row list, nextPageUrl and mMap
 * are shared by these callbacks, and addMarkerTomap draws nothing until mMap is set.
 */
package mobility.ge.lilomall.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Map;

import mobility.ge.lilomall.DrawWay;
import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.activity.MyLocation;
import mobility.ge.lilomall.adapters.HowComeAdapter;
import mobility.ge.lilomall.entity.ShopsCategory;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HowComeFragment extends BaseFragment implements HowComeAdapter.HowComeClickListener, SwipeRefreshLayout.OnRefreshListener, DrawWay.DrawWayListener {

    private static final String TAG = "HowComeFragment";

    private LinearLayoutManager linearLayoutManager;
    private HowComeAdapter adapter;

    /**
     * Rows currently shown; parseResponse replaces or extends it, and the click and error
     * callbacks read it.
     */
    private ArrayList<ShopsCategory> shopsCategoryArrayList = new ArrayList<>();

    /**
     * "1" means no further page is known; parseResponse only sees a real next page when the length
     * is above 1.
     */
    private String nextPageUrl = "1";

    private TextView howComeNoInternetImageLayText;
    private LinearLayout contentHowCome;
    FrameLayout map;
    View view;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView recyclerView;

    private RelativeLayout offlineImage;
    public static boolean mMapIsTouched = false;
    private SupportMapFragment mMapFragment;
    private GoogleMap mMap;
    boolean isLoacation = false;
    /**
     * Holds exactly two points after addMarkerTomap fills it: index 0 is the route origin and
     * index 1 the destination.
     */
    ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();
    /**
     * Route origin handed to DrawWay through markerPoints.
     */
    LatLng p;
    public HowComeFragment() {
        // Required empty public constructor
    }

    MyLocation myLocation = new MyLocation(getActivity());

    /**
     * Receives the position found by MyLocation and stores it as strings under MyLongitude and
     * MyLatitude, which addMarkerTomap parses back with Double.parseDouble.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location location) {
            double Longitude = location.getLongitude();
            double Latitude = location.getLatitude();

            try {
                setStringPreference("MyLongitude", "" + Longitude, getActivity());
                setStringPreference("MyLatitude", "" + Latitude, getActivity());
                System.out.println("SHARE PREFERENCE ME PUT KAR DIYA.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_how_come, container, false);


        // Below API 23 no runtime grant is needed; from then on either fine or coarse location
        // permission is enough to request a position.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            myLocation.getLocation(getActivity().getApplicationContext(), locationResult);
            // isLoacation keeps the result of the request, and addMarkerTomap reads the stored
            // preferences only when it is true.
            isLoacation = myLocation.getLocation(getActivity().getApplicationContext(), locationResult);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.how_come_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        linearLayoutManager = new LinearLayoutManager(getActivity());


        contentHowCome = (LinearLayout) view.findViewById(R.id.content_how_come);
        contentHowCome.setVisibility(View.GONE);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.how_come_list_swipe);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark),
                ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                ContextCompat.getColor(getActivity(), R.color.colorHighlight));
        mSwipeRefreshLayout.setOnRefreshListener(this);

        offlineImage = (RelativeLayout) view.findViewById(R.id.how_come_no_internet_image_lay);
        // Tapping the offline image retries the first page, which is the only way out of that
        // state besides pull-to-refresh.
        offlineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRoutes(false);
            }
        });
        howComeNoInternetImageLayText = (TextView) view.findViewById(R.id.how_come_no_internet_image_lay_text);
        howComeNoInternetImageLayText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));

        contentHowCome.setVisibility(View.GONE);
        map = (FrameLayout) view.findViewById(R.id.map);
         openMap();

        return view;
    }

    void startAnim() {
        // The loading indicator is shown for every request and hidden in both the success and the
        // error callbacks.
        view.findViewById(R.id.how_come_avloadingIndicatorView).setVisibility(View.VISIBLE);
    }

    void stopAnim() {
        view.findViewById(R.id.how_come_avloadingIndicatorView).setVisibility(View.GONE);
    }


    /**
     * DrawWay reports here once the route is drawn, and no further step follows it.
     */
    @Override
    public void isWayDrawed() {
    }

    private void openMap() {
        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            mMap = null;
            mMapFragment = null;
            // The map is handed over only once the map fragment's activity exists. The first list
            // load starts here, so nothing loads automatically if the map is null.
            mMapFragment = new SupportMapFragment();
            mMapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    if (mMap != null) {
                        mMap.getUiSettings().setZoomControlsEnabled(true);
                        try {
                            // setMyLocationEnabled throws SecurityException when location
                            // permission is missing, so the exception is caught and the first page
                            // still loads.
                            mMap.setMyLocationEnabled(true);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                        getRoutes(false);

                    }


                }
            });
            // The map container is filled only when the transaction is committed, and getMapAsync
            // delivers the map after that, never within openMap itself.
            ft.replace(R.id.map, mMapFragment, "tag");
            ft.commit();

        } catch (Exception e) {

        }
    }

    private void addMarkerTomap(double lat, double lon, String title) {

        if (mMap != null) {
            // Clearing removes the previous markers and route so that only the current pair stays
            // visible; markerPoints is cleared too, so that get(0) and get(1) below are this
            // call's points.
            mMap.clear();
            markerPoints.clear();
            MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lon)).title(title);
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.rogor_movide_pin));
            mMap.addMarker(marker);
            // The camera centres on the selected place at zoom level 12.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 12));

            try{
                LocationListener locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        p = new LatLng(location.getLongitude(), location.getLatitude());
                    }
                };


                // A stored position is parsed only if MyLocation accepted the request; a missing
                // preference or an unset p raises an exception, and the catch falls back to the
                // mall coordinates from MyGlobals.
                if (isLoacation) {

                    p = new LatLng(Double.parseDouble(getStringPreference("MyLatitude", getActivity())), Double.parseDouble(getStringPreference("MyLongitude", getActivity())));
                }

                if (!(p.latitude > 0)) {
                    p = new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude);
                }
            } catch (Exception e) {
                e.printStackTrace();
                p = new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude);
            }

            LatLng point = new LatLng(lat, lon);
            // The origin passed to DrawWay is the mall position from MyGlobals, and the
            // destination is the selected place.
            p = new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude);
            marker = new MarkerOptions().position(new LatLng(MyGlobals.lilo_latitude, MyGlobals.lilo_longitude)).title(getResources().getString(R.string.lilo_mall));
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.lilo_pin));
            mMap.addMarker(marker);

            // Order matters: DrawWay below takes index 0 as origin and index 1 as destination.
            markerPoints.add(p);
            markerPoints.add(point);

            mMap.addMarker(marker);

            LatLng origin = markerPoints.get(0);
            LatLng dest = markerPoints.get(1);
            new DrawWay(getActivity(), mMap, origin, dest, this);

        }
    }

    private void getRoutes(boolean isNextPage) {
        startAnim();
        offlineImage.setVisibility(View.GONE);

        // The first page URL is built from BASE_URL, the language segment for the stored
        // CURRENT_LANG and the API path; a next page instead uses the full URL that the previous
        // response supplied.
        String link = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG,getActivity())) + "/api/road-to-lilomall";
        if (isNextPage) {
            link = nextPageUrl;
        }
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // The body is an empty JSON object, and the request is a GET.
        final JSONObject params = new JSONObject();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, link, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response can arrive after the fragment has left its activity, so views
                        // and context are touched only while getActivity() is non-null.
                        if (getActivity() != null) {
                            offlineImage.setVisibility(View.GONE);
                            stopAnim();
                            mSwipeRefreshLayout.setRefreshing(false);
                            Log.d(TAG, "response"+ response);
                            parseResponse(response, isNextPage);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            stopAnim();
                            Log.e(TAG, "error VolleyError => " + error.toString());
                            try {
                                // When rows are already shown they stay, and a popup tells a
                                // failed next page (no_connect) apart from a failed reload
                                // (cant_reload); with no rows the offline image appears so the
                                // user can retry.
                                if (shopsCategoryArrayList.size() > 0) {
                                    if (isNextPage) {
                                        MyGlobals.showCustomPopup(getString(R.string.no_connect), getActivity(), false);
                                    } else {
                                        MyGlobals.showCustomPopup(getString(R.string.cant_reload), getActivity(), false);
                                    }
                                } else {
                                    offlineImage.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                offlineImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new ArrayMap<String, String>();
                mHeaders.put("Api-Authorization", "YOUR_API_AUTHORIZATION_KEY");
                // The Accept header asks for the version 1 media type of the API.
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
                return mHeaders;
            }
        };

        // set Retry Policy 12 seconds
        request.setRetryPolicy(new DefaultRetryPolicy(12000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // send request via VolleySingleton
        requestQueue.add(request);
    }


    private void parseResponse(JSONObject response, boolean isNextPage) {

        // The size before this response is kept to place the scroll position and to check whether
        // a next page added rows.
        int oldsize = shopsCategoryArrayList.size();
        if (!isNextPage) {
            // A first page starts a new list, while a next page appends to the rows already held.
            shopsCategoryArrayList = new ArrayList<>();
        }

        try {
            if (!response.getString("next_page_url").equals(null)) {
                // Android's org.json getString returns the text "null" for a JSON null, so a null
                // or empty next_page_url, like a missing one that throws, resets the sentinel to
                // "1".
                if (response.getString("next_page_url").equals("null") || response.getString("next_page_url").equals("null") || response.getString("next_page_url").equals("")) {
                    nextPageUrl = "1";
                } else {
                    nextPageUrl = response.getString("next_page_url");
                }
            } else {
                nextPageUrl = "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            nextPageUrl = "1";
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            nextPageUrl = "1";
        }


        // Traversing through all the items in the json array
        try {
            // A missing roadmaps array or a bad field in an item stops the loop, but rows added
            // before it stay in the list; coordinates are kept as strings and parsed only when
            // placed on the map.
            JSONArray jsonArray = response.getJSONArray("roadmaps");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                ShopsCategory shopsCategory = new ShopsCategory();
                shopsCategory.setPhone(object.getString("number"));


                shopsCategory.setId(object.getInt("id"));
                shopsCategory.setTitle(object.getString("title"));
                shopsCategory.setLatitude(object.getString("latitude"));
                shopsCategory.setLongtitude(object.getString("longitude"));

                shopsCategoryArrayList.add(shopsCategory);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The content area is shown even when no rows were parsed.
        contentHowCome.setVisibility(View.VISIBLE);

        HowComeAdapter adapter;
        // The load-more row shows only when a next page URL is known and this response is a first
        // page or grew the list. For example, a next page growing 10 rows to 20 gives true, and
        // one leaving 10 at 10 gives false.
        if (nextPageUrl.length() > 1 && (!isNextPage || shopsCategoryArrayList.size() > oldsize)) {
            adapter = new HowComeAdapter(getActivity(), 0, this, shopsCategoryArrayList, true);
        } else {
            adapter = new HowComeAdapter(getActivity(), 0, this, shopsCategoryArrayList, false);
        }
        // A new adapter is set on every response, so the list is rebuilt from
        // shopsCategoryArrayList each time.
        recyclerView.setAdapter(adapter);
        // a next page keeps the list at the first row it added
        if (isNextPage) {
            recyclerView.scrollToPosition(oldsize);
        }


        try {
        // After each load the first row is marked on the map; an empty list throws
        // IndexOutOfBoundsException and an unparsable coordinate throws NumberFormatException, and
        // both are caught so that only the map stays unchanged.
        addMarkerTomap(Double.parseDouble(shopsCategoryArrayList.get(0).getLatitude()), Double.parseDouble(shopsCategoryArrayList.get(0).getLongtitude()), shopsCategoryArrayList.get(0).getTitle());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onHowComeClicked(int position, int lastPosition, boolean isMoreClick) {
        // The more click asks for the next page through nextPageUrl, and any other click moves the
        // map to the clicked row.
        if (isMoreClick) {
            getRoutes(isMoreClick);
        } else {
            // Both the previous and the newly clicked rows are rebound so the adapter can redraw
            // them for the new position.
            recyclerView.getAdapter().notifyItemChanged(lastPosition);
            recyclerView.getAdapter().notifyItemChanged(position);
            addMarkerTomap(Double.parseDouble(shopsCategoryArrayList.get(position).getLatitude()), Double.parseDouble(shopsCategoryArrayList.get(position).getLongtitude()), shopsCategoryArrayList.get(position).getTitle());
        }
    }

    @Override
    public void onRefresh() {
        getRoutes(false);
        // The swipe spinner is hidden at once, and the loading indicator from startAnim shows
        // progress until the request ends.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
