/*
 * Shows one shop's catalog categories in a RecyclerView, loaded page by page from the server, and
 * opens the product grid for a tapped category. onCreate reads the "title" and "slug" extras, then
 * getShopCategorys sends a GET request whose success callback passes the JSON to parseResponse.
 * parseResponse replaces or extends shopsCategoryArrayList, records nextPageUrl and installs a
 * fresh ShopsAdapter. The request callbacks, the row touch listener and the parser all share that
 * list and nextPageUrl. Pull-to-refresh and a tap on the no-connection layout both reload from the
 * first page.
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

public class StoreProductListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout detaleStoreListSwipe;
    private RecyclerView storeCategoryList;
    private RelativeLayout storeCategoryListNoInternetImageLay;
    private LinearLayoutManager linearLayoutManager;
    private Toolbar toolbar;
    private ImageView storeProductsListLeftArrow;
    private TextView storeProductsListHeaderText;
    /**
     * Row positions from the touch listener index this list directly. A first-page load swaps in a
     * new instance, and a next page appends to the current one.
     */
    private ArrayList<ShopsCategory> shopsCategoryArrayList = new ArrayList<>();
    private String TAG = "StoreProductListActivity";
    private String shop_slug = "";
    /**
     * "1" marks that there is no further page. Callers test length() > 1, so any real URL counts
     * as a next page and the single character does not.
     */
    private String nextPageUrl = "1";
    private TextView storeCategoryListNoInternetImageLayText;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_product_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // findViews must run before addClicks, which attaches listeners to those views. addClicks
        // also copies the "slug" extra into shop_slug, which the first request below needs for
        // its URL.
        findViews();
        addClicks();
        setSupportActionBar(toolbar);
        getShopCategorys(false);
    }

    private void findViews() {
        detaleStoreListSwipe = (SwipeRefreshLayout) findViewById(R.id.detale_store_list_swipe);
        storeCategoryList = (RecyclerView) findViewById(R.id.store_category_list);
        storeCategoryListNoInternetImageLay = (RelativeLayout) findViewById(R.id.store_category_list_no_internet_image_lay);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        storeProductsListLeftArrow = (ImageView) findViewById(R.id.store_products_list_left_arrow);
        storeProductsListHeaderText = (TextView) findViewById(R.id.store_products_list_header_text);
        storeCategoryListNoInternetImageLayText = (TextView) findViewById(R.id.store_category_list_no_internet_image_lay_text);
        storeCategoryListNoInternetImageLayText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        storeProductsListHeaderText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
    }


    private void addClicks() {
        storeProductsListLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        storeCategoryList.setLayoutManager(linearLayoutManager);
        storeCategoryListNoInternetImageLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShopCategorys(false);
            }
        });
        detaleStoreListSwipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorHighlight));
        detaleStoreListSwipe.setOnRefreshListener(this);
        // Without extras the header stays blank and shop_slug stays empty.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            storeProductsListHeaderText.setText(extras.getString("title"));
            shop_slug = extras.getString("slug");
        }

        // Any exception while building the intent, including an IndexOutOfBoundsException when
        // position lies outside shopsCategoryArrayList, is caught and turned into a request for
        // the next page.
        storeCategoryList.addOnItemTouchListener(new RecyclerTouchListener(this,
                storeCategoryList, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                try {
                    Intent intent = new Intent(StoreProductListActivity.this, StoreProductsActivity.class);
                    intent.putExtra("title", storeProductsListHeaderText.getText());
                    intent.putExtra("slug", shop_slug);
                    intent.putExtra("slug2", shopsCategoryArrayList.get(position).getSlug());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    getShopCategorys(true);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }


    /**
     * The first page URL is built from BASE_URL, the stored language preference and shop_slug; for
     * example, slug "abc" gives ".../api/shops/show/abc/categories" after the language part. A
     * next-page request instead uses nextPageUrl exactly as the server sent it.
     */
    private void getShopCategorys(final boolean isNextPage) {
        startAnim();
        String url = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(this.getStringPreference(CURRENT_LANG))
                + "/api/shops/show/" + shop_slug + "/categories";
        if (isNextPage) {
            url = nextPageUrl;
        }


        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // An empty JSON object is passed as the body of the GET request.
        JSONObject body = new JSONObject();

        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject re) {
                        stopAnim();
                        storeCategoryListNoInternetImageLay.setVisibility(View.GONE);

                        Log.d(TAG, "response " + re);
                        parseResponse(re, isNextPage);


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopAnim();

                // If categories are already shown, a failure only shows a popup and leaves the
                // current list in place: no_connect for a next page and cant_reload for a refresh.
                // If the list is empty, the server replying with a bare [] surfaces as this exact
                // Volley ParseError text and means the shop has no categories. Any other error
                // shows the tap-to-retry layout.
                try {
                    if (shopsCategoryArrayList.size() > 0) {
                        if (isNextPage) {
                            MyGlobals.showCustomPopup(getString(R.string.no_connect), StoreProductListActivity.this,
                                    false);
                        } else {
                            MyGlobals.showCustomPopup(getString(R.string.cant_reload), StoreProductListActivity.this,
                                    false);
                        }

                    } else {
                        if (error.toString().equals("com.android.volley.ParseError: org.json.JSONException: Value [] of type org.json.JSONArray cannot be converted to JSONObject")) {
                            MyGlobals.showCustomPopup(getString(R.string.no_products),
                                    StoreProductListActivity.this, true);
                        } else {
                            storeCategoryListNoInternetImageLay.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    storeCategoryListNoInternetImageLay.setVisibility(View.VISIBLE);

                }
                Log.e("ERROR", "error => " + error.toString());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new ArrayMap<>();
                mHeaders.put("Api-Authorization", "YOUR_API_AUTHORIZATION_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");

                return mHeaders;
            }
        };
        // A 5000 ms timeout with 0 retries means one failed attempt goes straight to
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Runs only from the success callback, on the main thread, so it can touch views and the
     * shared list directly.
     */
    private void parseResponse(JSONObject re, final boolean isNextPage) {
        // Taken before the reset below; only a next page is compared against it.
        int oldsize = shopsCategoryArrayList.size();

        // A refresh or first load discards earlier rows by allocating a new list. The adapter
        // created below receives this new reference.
        if (!isNextPage) {
            shopsCategoryArrayList = new ArrayList<>();
        }
        try {

            // This inner try keeps a missing or malformed next_page_url from stopping the parse of
            // categories. Every failure path, and the values "null" and "", reset nextPageUrl to
            // "1".
            try {
                if (!re.getString("next_page_url").equals(null)) {
                    if (re.getString("next_page_url").equals("null") || re.getString("next_page_url").equals("null") || re.getString("next_page_url").equals("")) {
                        nextPageUrl = "1";
                    } else {
                        nextPageUrl = re.getString("next_page_url");
                    }
                } else {
                    nextPageUrl = "1";
                }
            } catch (JSONException j) {
                j.printStackTrace();
                nextPageUrl = "1";

            } catch (RuntimeException r) {
                r.printStackTrace();
                nextPageUrl = "1";
            }

            // If "catalog_categories" is missing, or an item lacks id, title or slug, the
            // JSONException is caught at the outer level. The items added before it stay in the
            // list and the adapter is still set below.
            JSONArray jsonArray = re.getJSONArray("catalog_categories");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ShopsCategory shopsCategory = new ShopsCategory();
                // Category rows carry no image, so the image is set to an empty string rather than
                // left unset.
                shopsCategory.setImage("");
                shopsCategory.setId(jsonObject.getInt("id"));
                shopsCategory.setTitle(jsonObject.getString("title"));
                shopsCategory.setSlug(jsonObject.getString("slug"));
                // Latitude and longitude are optional. When either is missing, the item is still
                // added, with those fields left unset.
                try {
                    shopsCategory.setLatitude(jsonObject.getString("latitude"));
                    shopsCategory.setLongtitude(jsonObject.getString("longitude"));
                } catch (JSONException j) {
                    j.printStackTrace();
                }

                shopsCategoryArrayList.add(shopsCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShopsAdapter shopsAdapter;
        // The adapter gets true only when a next page exists and this response is a first page or
        // grew the list, e.g. 10 items before, 20 after and a next URL present.
        if (nextPageUrl.length() > 1 && (!isNextPage || shopsCategoryArrayList.size() > oldsize)) {
            shopsAdapter = new ShopsAdapter(getApplicationContext(), shopsCategoryArrayList, true);
        } else {
            shopsAdapter = new ShopsAdapter(StoreProductListActivity.this, shopsCategoryArrayList, false);

        }
        // A new adapter is attached on every response, so the whole list is rebound rather than
        // only the appended rows.
        storeCategoryList.setAdapter(shopsAdapter);
        // a next page keeps the list at the first row it added
        if (isNextPage) {
            storeCategoryList.scrollToPosition(oldsize);
        }
        // An empty result, whether the array was empty or parsing failed on the first item, shows
        // the no_products popup with true as the third argument.
        if (shopsCategoryArrayList.size() < 1) {
            MyGlobals.showCustomPopup(getString(R.string.no_products),
                    StoreProductListActivity.this, true);
        }
    }

    /**
     * The loading indicator is looked up by id on each call instead of being cached in findViews.
     */
    void startAnim() {
        findViewById(R.id.store_category_list_avloadingIndicatorView).setVisibility(View.VISIBLE);
    }

    void stopAnim() {
        findViewById(R.id.store_category_list_avloadingIndicatorView).setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        getShopCategorys(false);
        detaleStoreListSwipe.setRefreshing(false);
    }
}
