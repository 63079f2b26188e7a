/*
 * Shows the signed-in user's shops in a paged, pull-to-refresh list that is loaded from the
 * profile shops endpoint through Volley. onCreate binds the views, wires the listeners and fetches
 * the first page. getMyShops builds the request, and on success hands the JSON to parseResponse,
 * which rebuilds or extends shopsCategoryArrayList, stores the next-page link in nextPageUrl and
 * installs a fresh adapter. A tap opens MyMallActivity or DetailShopActivity for the tapped row,
 * and a tap that fails loads the next page instead. On errors the code shows a popup, sends the
 * user to login on 401, or shows a retry layout.
 */
package mobility.ge.lilomall.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import mobility.ge.lilomall.CustomRequest;
import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.adapters.DetailShopsListAdapter;
import mobility.ge.lilomall.clicklistener.ClickListener;
import mobility.ge.lilomall.clicklistener.RecyclerTouchListener;
import mobility.ge.lilomall.entity.ShopsCategoryById;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView myShopsList;
    private SwipeRefreshLayout myShopsSwipe;
    private LinearLayoutManager linearLayoutManager;
    private ImageView myShopsLeftArrow;
    private TextView myShopsHeaderText;
    /**
     * Rows shown in the list. A first-page load replaces this with a new list and a next-page load
     * appends to it. Both click handlers index it by the tapped adapter position, so it must stay
     * in step with the adapter.
     */
    private ArrayList<ShopsCategoryById> shopsCategoryArrayList = new ArrayList<>();
    private String TAG = "MyShopsActivity";
    private Toolbar toolbar;
    private RelativeLayout myShopsListNoInternetImageLay;
    private TextView myShopsListNoInternetImageLayText;
    private AVLoadingIndicatorView myShopsListAvloadingIndicatorView;
    /**
     * Holds either the full URL of the next page or the marker "1" when there is none.
     * parseResponse tells the two apart by testing for a length greater than one, so any real URL
     * passes that test.
     */
    private String nextPageUrl = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sops);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViews();
        addClicks();
        // The first load replaces the list rather than paging.
        getMyShops(false);

    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        myShopsLeftArrow = (ImageView) findViewById(R.id.my_shops_left_arrow);
        myShopsHeaderText = (TextView) findViewById(R.id.my_shops_header_text);
        myShopsList = (RecyclerView) findViewById(R.id.my_shops_list);
        myShopsSwipe = (SwipeRefreshLayout) findViewById(R.id.my_shops_swipe);
        myShopsList = (RecyclerView) findViewById(R.id.my_shops_list);
        myShopsListNoInternetImageLay = (RelativeLayout) findViewById(R.id.my_shops_list_no_internet_image_lay);
        myShopsListNoInternetImageLayText = (TextView) findViewById(R.id.my_shops_list_no_internet_image_lay_text);
        myShopsListAvloadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.my_shops_list_avloadingIndicatorView);
        myShopsListNoInternetImageLayText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        myShopsHeaderText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));

    }

    /**
     * Besides the click handlers, this sets up the toolbar, the layout manager and the swipe
     * colors. The layout manager has to be in place before parseResponse attaches an adapter.
     */
    private void addClicks() {
        setSupportActionBar(toolbar);
        linearLayoutManager = new LinearLayoutManager(this);
        myShopsList.setLayoutManager(linearLayoutManager);
        myShopsSwipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark), ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorHighlight));
        myShopsSwipe.setOnRefreshListener(this);
        myShopsLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        myShopsListNoInternetImageLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the retry layout reloads the first page, and getMyShops hides the layout
                // again.
                getMyShops(false);
            }
        });
        // Whether the launching intent carries any extras at all, not one particular key, decides
        // which screen a tap opens.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myShopsList.addOnItemTouchListener(new RecyclerTouchListener(this, myShopsList, new ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    try {
                        Intent i = new Intent(MyShopsActivity.this, MyMallActivity.class);
                        // The position passed on is one-based: the first row sends 1.
                        i.putExtra("position", position + 1);
                        // If the index fails, the catch below logs it and requests the
                        // next page from nextPageUrl.
                        i.putExtra("obj", shopsCategoryArrayList.get(position));
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        getMyShops(true);
                    }
                }

                @Override
                public void onLongClick(View view, final int position) {

                }
            }));

        } else {
            myShopsList.addOnItemTouchListener(new RecyclerTouchListener(this, myShopsList, new ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    try {
                        Intent intent = new Intent(MyShopsActivity.this, DetailShopActivity.class);
                        // Each field is read from the same row. An index out of range throws into
                        // the catch below, which logs it and requests the next page.
                        intent.putExtra("title", shopsCategoryArrayList.get(position).getTitle());
                        intent.putExtra("id", shopsCategoryArrayList.get(position).getId());
                        intent.putExtra("slug", shopsCategoryArrayList.get(position).getSlug());
                        intent.putExtra("latitude", shopsCategoryArrayList.get(position).getLatitude());
                        intent.putExtra("longtitude", shopsCategoryArrayList.get(position).getLongtitude());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        getMyShops(true);
                    }
                }

                @Override
                public void onLongClick(View view, final int position) {

                }
            }));
        }


    }


    /**
     * With isNextPage false this requests the language-specific profile shops URL. With true it
     * requests nextPageUrl exactly as stored, and parseResponse then appends the rows instead of
     * replacing them.
     */
    private void getMyShops(final boolean isNextPage) {
        // The loading indicator shown here is hidden again in both the success and the error
        // listener.
        startAnim();
        myShopsListNoInternetImageLay.setVisibility(View.GONE);
        // The language path segment comes from the stored CURRENT_LANG preference through
        // MyGlobals.getLanguagePref.
        String requestUrl = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG)) + "/api/profile/shops";
        if (isNextPage) {

            requestUrl = nextPageUrl;
        }
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        Map<String, String> mHeaders = new ArrayMap<>();
        mHeaders.put("Api-Authorization", "YOUR_API_AUTHORIZATION");
        mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
        // The stored "token" preference is sent unchanged as the Authorization header.
        mHeaders.put("Authorization", getStringPreference("token"));
        CustomRequest jsObjRequest = new CustomRequest(this, Request.Method.GET, requestUrl, mHeaders, mHeaders, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopAnim();
                Log.d(TAG, "response " + response);
                parseResponse(response, isNextPage);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopAnim();
                Log.e("ERROR", "error => " + error.toString());
                NetworkResponse networkResponse = error.networkResponse;
                // A body that is an empty JSON array fails to parse as an object, and that error
                // is treated as the user having no shops. The match is on the exact error text, so
                // any other wording falls through to the later branches.
                if (error.toString().equals("com.android.volley.ParseError: org.json.JSONException: Value [] of type org.json.JSONArray cannot be converted to JSONObject")) {

                    MyGlobals.showCustomPopup(getString(R.string.no_shops), MyShopsActivity.this, true);
                } else if (networkResponse != null && networkResponse.statusCode == 401) {

                    // On 401 the popup is shown, and after a 2000 ms timer this activity opens
                    // LoginActivity with start_with_login set and finishes itself.
                    MyGlobals.showCustomPopup(getString(R.string.error_login_again), MyShopsActivity.this, true);
                    // Ticks every 100 ms are ignored, and only onFinish acts.
                    new CountDownTimer(2000L, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            try {
                                Intent intent = new Intent(MyShopsActivity.this, LoginActivity.class);
                                intent.putExtra("start_with_login", true);
                                startActivity(intent);
                                finish();
                            } catch (NullPointerException n) {
                                Log.e(TAG, "onFinish: ", n);
                            }
                        }

                    }.start();
                } else {
                    stopAnim();
                    try {
                        // For any other failure with rows already shown, the list is kept and the
                        // popup says whether a next page or a reload failed. With no rows, the
                        // retry layout is shown instead.
                        if (shopsCategoryArrayList.size() > 0) {
                            if (isNextPage) {

                                MyGlobals.showCustomPopup(getString(R.string.no_connect), MyShopsActivity.this, false);
                            } else {

                                MyGlobals.showCustomPopup(getString(R.string.cant_reload), MyShopsActivity.this, false);
                            }
                        } else {
                            myShopsListNoInternetImageLay.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myShopsListNoInternetImageLay.setVisibility(View.VISIBLE);
                    }

                    Log.e("ERROR", "error => " + error.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new ArrayMap<String, String>();
                mHeaders.put("Api-Authorization", "YOUR_API_AUTHORIZATION");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
                mHeaders.put("Authorization", getStringPreference("token"));

                return mHeaders;
            }
        };

        // The timeout is 10000 ms with zero retries, so a slow reply goes straight to the error
        // listener once and is not resent. Caching is off, so every refresh reaches the server.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    /**
     * oldsize is taken before any reset, so after a next page it is the index of the first
     * appended row. Example: with 20 rows shown and 20 more added, oldsize is 20, the list holds
     * 40, and the list scrolls to row 20.
     */
    private void parseResponse(JSONObject response, boolean isNextPage) {
        int oldsize = shopsCategoryArrayList.size();
        if (!isNextPage) {
            shopsCategoryArrayList = new ArrayList<>();
        }
        try {
            if (!response.getString("next_page_url").equals(null)) {
                // A next_page_url of the text "null" or of an empty string becomes the marker "1".
                // Any other value is stored as the link to follow.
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

        } catch (RuntimeException e) {
            e.printStackTrace();
            nextPageUrl = "1";
        }
        try {
            // If user_catalogs is missing, nothing is added. If a required field fails, the loop
            // ends at that row, rows added before it stay in the list, and the adapter is still
            // set below.
            JSONArray jsonArray = response.getJSONArray("user_catalogs");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ShopsCategoryById shopsCategory = new ShopsCategoryById();
                try {
                    // sector is optional: a missing value is logged and the row is still built.
                    // The same read is repeated before the row is added.
                    shopsCategory.setSector(object.getString("sector"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every other field is required. A missing key throws to the outer catch and drops
                // this row and every row after it.
                shopsCategory.setId(object.getInt("id"));
                shopsCategory.setImage(object.getString("image"));
                shopsCategory.setTitle(object.getString("title"));
                shopsCategory.setPhone(object.getString("phone"));
                shopsCategory.setPlace(object.getString("place"));
                shopsCategory.setRow(object.getString("row"));
                shopsCategory.setLatitude(object.getString("latitude"));
                shopsCategory.setLongtitude(object.getString("longitude"));
                shopsCategory.setSlug(object.getString("slug"));

                shopsCategory.setTrading_place_lease_usd(object.getString("trading_place_lease_usd"));
                shopsCategory.setTrading_place_lease_gel(object.getString("trading_place_lease_gel"));
                shopsCategory.setContainer_lease_usd(object.getString("container_lease_usd"));
                shopsCategory.setContainer_lease_gel(object.getString("container_lease_gel"));
                shopsCategory.setTrading_place_fine_usd(object.getString("trading_place_fine_usd"));
                shopsCategory.setTrading_place_fine_gel(object.getString("trading_place_fine_gel"));
                shopsCategory.setContainer_fine_usd(object.getString("container_fine_usd"));
                shopsCategory.setContainer_fine_gel(object.getString("container_fine_gel"));
                shopsCategory.setElectricity_gel(object.getString("electricity_gel"));
                shopsCategory.setGas_gel(object.getString("gas_gel"));
                shopsCategory.setWater_gel(object.getString("water_gel"));
                shopsCategory.setDate(object.getString("date"));
                // The JSON key "total" fills the total_gel field.
                shopsCategory.setTotal_gel(object.getString("total"));
                try {
                    shopsCategory.setSector(object.getString("sector"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                shopsCategoryArrayList.add(shopsCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DetailShopsListAdapter detailShopsListAdapter;
        // The last adapter flag is true only when a further page exists and this response is a
        // first page or added rows. Example: marker "1" gives false, as does a next page that added
        // nothing.
        if ((nextPageUrl.length() > 1) && (!isNextPage || (shopsCategoryArrayList.size() > oldsize))) {
            // A new adapter is built for every response, which resets the scroll position, so the
            // next-page case scrolls back below.
            detailShopsListAdapter = new DetailShopsListAdapter(getApplicationContext(), shopsCategoryArrayList, true, true);

        } else {
            detailShopsListAdapter = new DetailShopsListAdapter(this, shopsCategoryArrayList, true, false);
        }
        myShopsList.setAdapter(detailShopsListAdapter);
        // a next page keeps the list at the first row it added
        if (isNextPage) {
            myShopsList.scrollToPosition(oldsize);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after the default back handling runs.
        MyGlobals.hideKeyboard(this);
    }

    @Override
    public void onRefresh() {
        getMyShops(false);
        // The swipe spinner is stopped at once, and the activity's own loading indicator shows
        // progress until a listener hides it.
        myShopsSwipe.setRefreshing(false);
    }

    void startAnim() {
        // The view is looked up by id on each call; the same id backs
        // myShopsListAvloadingIndicatorView.
        findViewById(R.id.my_shops_list_avloadingIndicatorView).setVisibility(View.VISIBLE);
    }

    void stopAnim() {
        findViewById(R.id.my_shops_list_avloadingIndicatorView).setVisibility(View.GONE);
    }
}
