/*
 * Shows a paged list of shop objects for one category and opens a map screen for the tapped entry.
 * onCreate reads the title, category id and fallback image from the intent, wires the views and
 * listeners, then calls getObjects, which sends a Volley GET to the category URL or to the stored
 * next-page URL. The response goes to parseResponse, which either replaces or extends
 * shopsCategoryArrayList, records the next-page URL and installs a fresh ShopsAdapter. The list,
 * nextPageUrl and oldImage are shared state between the click handler, the request callbacks and
 * the parser.
 */
package mobility.ge.lilomall.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Map;

import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.adapters.ShopsAdapter;
import mobility.ge.lilomall.clicklistener.ClickListener;
import mobility.ge.lilomall.clicklistener.RecyclerTouchListener;
import mobility.ge.lilomall.entity.ShopsCategory;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailObjectsListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "DetailObjectsListAc";
    Toolbar toolbar;
    TextView detailObjectsListHeaderText;
    ImageView detailObjectsListLeftArrow;
    RecyclerView detailObjectsList;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RelativeLayout offlineImage;
    TextView detailObjectsNoInternetImageLayText;
    private LinearLayoutManager linearLayoutManager;
    int resId = R.drawable.lilo;
    /**
     * Stays 0 when the intent carries no extras, so the request then targets category 0.
     */
    private int category_id = 0;
    /**
     * Image used for any parsed item whose own image string is empty.
     */
    private String oldImage = "";

    private ArrayList<ShopsCategory> shopsCategoryArrayList = new ArrayList<>();
    /**
     * A value of length 1 (the initial "1") means no further page; parseResponse resets it to "1"
     * whenever the response has no usable next_page_url.
     */
    private String nextPageUrl = "1";


    void startAnim(){
        findViewById(R.id.detail_objects_avloadingIndicatorView).setVisibility(View.VISIBLE);
    }

    void stopAnim(){
        findViewById(R.id.detail_objects_avloadingIndicatorView).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_objects_list);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle extras = getIntent().getExtras();


        // Views must be found before the extras are applied, since the header text view is written
        // just below.
        findViews();
        if (extras != null) {
            detailObjectsListHeaderText.setText(extras.getString("activity_title"));
            category_id = extras.getInt("shop_categories_id");
            oldImage = extras.getString("old_image");
        }
        addClicks();
        // Runs after addClicks so the layout manager and listeners exist before the first response
        // sets the adapter.
        getObjects(false);
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        detailObjectsListLeftArrow = (ImageView) findViewById(R.id.detail_objects_list_left_arrow);
        detailObjectsListHeaderText = (TextView) findViewById(R.id.detail_objects_list_header_text);
        detailObjectsListHeaderText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.detail_objects_swipe);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorHighlight));
        detailObjectsList = (RecyclerView) findViewById(R.id.detail_objects_list);

        //offline layout, shown when loading fails
        offlineImage = (RelativeLayout) findViewById(R.id.detail_objects_no_internet_image_lay);
        //set font
        detailObjectsNoInternetImageLayText = (TextView) findViewById(R.id.detail_objects_no_internet_image_lay_text);
        detailObjectsNoInternetImageLayText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));

    }

    private void addClicks() {
        setSupportActionBar(toolbar);
        mSwipeRefreshLayout.setOnRefreshListener(DetailObjectsListActivity.this);
        linearLayoutManager = new LinearLayoutManager(this);
        detailObjectsList.setLayoutManager(linearLayoutManager);

        detailObjectsList.addOnItemTouchListener(new RecyclerTouchListener(this, detailObjectsList, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // For a position at or past the list size, the get calls throw, and the outer
                // catch turns the tap into a next-page load instead of opening the map.
                try {

                    Intent i = new Intent(DetailObjectsListActivity.this, DetailObjectsMapActivity.class);
                    i.putExtra("map_visible", true);
                    i.putExtra("activity_title", shopsCategoryArrayList.get(position).getTitle());
                    i.putExtra("shop_categories_id", shopsCategoryArrayList.get(position).getId());
                    i.putExtra("shop_category", category_id);
                    i.putExtra("phone", shopsCategoryArrayList.get(position).getPhone());
                    i.putExtra("working_hours", shopsCategoryArrayList.get(position).getWorking_hours());
                    // Nested so that a failure reading the coordinates only drops them from the
                    // intent and still starts the map screen.
                    try {
                        i.putExtra("latitude", shopsCategoryArrayList.get(position).getLatitude());
                        i.putExtra("longtitude", shopsCategoryArrayList.get(position).getLongtitude());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    getObjects(true);//clicking past the loaded items loads the next page
                }

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        offlineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getObjects(false);
            }
        });

        detailObjectsListLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    //CATEGORY LIST
    private void getObjects(final boolean isNextPage) {
        startAnim();
        // Base URL, then the language segment from the stored preference, then the objects path
        // with the category id; a next-page load replaces all of this with nextPageUrl.
        String requestUrl = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG)) + "/api/objects/" + category_id;
        if (isNextPage) {
            requestUrl = nextPageUrl;
        }

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        JSONObject params = new JSONObject();


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                offlineImage.setVisibility(View.GONE);
                stopAnim();
                Log.d(TAG, "response " + response);
                parseResponse(response, isNextPage);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // Once items are shown, a failure only raises a popup and the current list
                    // stays visible; the message tells a failed next page apart from a failed
                    // reload.
                    if (shopsCategoryArrayList.size() > 0) {//if is not empty
                        if (isNextPage) {

                            MyGlobals.showCustomPopup(getString(R.string.no_connect), DetailObjectsListActivity.this, false);

                        } else {

                            MyGlobals.showCustomPopup(getString(R.string.cant_reload), DetailObjectsListActivity.this, false);

                        }


                    } else if (error.toString().equals("com.android.volley.ParseError: org.json.JSONException: Value [] of type org.json.JSONArray cannot be converted to JSONObject")) {

                        // With nothing loaded, an empty JSON array body fails parsing as an
                        // object, and this exact error text is read as an empty category rather
                        // than a network problem.
                        MyGlobals.showCustomPopup(getString(R.string.empty_category), DetailObjectsListActivity.this, true);

                    } else {

                        // Shows the offline layout, whose click listener retries with a fresh
                        // first-page load.
                        offlineImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    offlineImage.setVisibility(View.VISIBLE);
                }
                stopAnim();
                Log.e("ERROR", "error => " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new ArrayMap<String, String>();
                mHeaders.put("Api-Authorization", "YOUR_API_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
                return mHeaders;
            }
        };

        // 5000 ms timeout with zero retries, so each call makes a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//5 sec
        requestQueue.add(request);
    }


    private void parseResponse(JSONObject response, boolean isNextPage) {

        // Captured before any reset so a next-page load can scroll to the first appended row; with
        // 20 rows loaded and 20 more added, it scrolls to position 20.
        int oldArrayLength = shopsCategoryArrayList.size();

        if (!isNextPage) {
            // A first-page load or refresh starts a new list; a next-page load appends to the
            // existing one.
            shopsCategoryArrayList = new ArrayList<>();
        }

        try {

            try {
                if (response.getString("next_page_url").equals(null)) {
                    nextPageUrl = "1";
                } else {
                    if (response.getString("next_page_url").equals("null") || response.getString("next_page_url").equals("null") || response.getString("next_page_url").equals("")) {
                        nextPageUrl = "1";
                    } else {
                        nextPageUrl = response.getString("next_page_url");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                nextPageUrl = "1";
            } catch (RuntimeException e) {
                e.printStackTrace();
                nextPageUrl = "1";
            }

            // If this key or any item field is missing, parsing stops at the outer catch; items
            // added before the failure stay in the list and the adapter is still set below.
            JSONArray jsonArray = response.getJSONArray("object_items");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                ShopsCategory shopsCategory = new ShopsCategory();

                shopsCategory.setId(object.getInt("id"));
                shopsCategory.setImage(object.getString("image"));
                shopsCategory.setTitle(object.getString("title"));
                shopsCategory.setPhone(object.getString("phone"));
                shopsCategory.setWorking_hours(object.getString("working_hours"));
                shopsCategory.setLatitude(object.getString("latitude"));
                // The JSON key is longitude while the entity setter keeps its own spelling.
                shopsCategory.setLongtitude(object.getString("longitude"));

                try {
                    if (shopsCategory.getImage().equals("")) {
                        shopsCategory.setImage(oldImage);
                    }
                } catch (Exception e) {}
                shopsCategoryArrayList.add(shopsCategory);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShopsAdapter adapterDetailShopsList;
        // The third adapter argument is true only when a real next-page URL is stored, that is,
        // one longer than the "1" marker.
        if (nextPageUrl.length() > 1) {
            adapterDetailShopsList = new ShopsAdapter(getApplicationContext(), shopsCategoryArrayList, true);
        } else {
            adapterDetailShopsList = new ShopsAdapter(getApplicationContext(), shopsCategoryArrayList, false);
        }

        // A new adapter is set on every response, which is why a next page needs the explicit
        // scroll below to keep its place.
        detailObjectsList.setAdapter(adapterDetailShopsList);
        // a next page keeps the list at the first row it added
        if (isNextPage) {
            detailObjectsList.scrollToPosition(oldArrayLength);
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the keyboard is hidden as the activity is leaving.
        MyGlobals.hideKeyboard(this);
    }

    @Override
    public void onRefresh() {
        getObjects(false);
        // The swipe spinner is cleared at once; progress is shown by the indicator that startAnim
        // makes visible until a callback calls stopAnim.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
