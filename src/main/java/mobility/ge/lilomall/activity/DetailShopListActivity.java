/*
 * Shows a pull-to-refresh list of shops for one category, fetched from a paged JSON API, and opens
 * a shop's detail screen when a row is tapped. onCreate wires the views and listeners, then loads
 * the first page. getShopCategorys sends a Volley GET, and its success path hands the JSON to
 * parseResponse, which rebuilds or extends shopsCategoryArrayList and installs a fresh adapter.
 * nextPageUrl is state shared between them: parseResponse stores the server's next link, or "1"
 * when there is none, and a later next-page request reads it. Row taps resolve positions against
 * shopsCategoryArrayListToClick, which parseResponse and the search filter both repoint.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Map;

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

public class DetailShopListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "DetailShopListActivity";
    private ImageView detailShopListLeftArrow,detailShopListSearch;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextWatcher myTextWatcher;
    private EditText detailShopListHeaderEditText;
    private TextView detailShopListHeaderText;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout offlineImage;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Category placed in the request path and forwarded to the search screen; it stays 0 when the
     * launching intent carries no extras.
     */
    private int category_id = 0;
    private TextView detaleShopsListNoInternetImageLayText;
    /**
     * List that row taps index into. parseResponse points it at the full list and the text watcher
     * at a filtered copy, so it has to match whatever the adapter currently shows.
     */
    private ArrayList<ShopsCategoryById> shopsCategoryArrayListToClick = new ArrayList<>();
    /**
     * All shops loaded so far; a first-page load replaces it and a next-page load appends to it.
     */
    private ArrayList<ShopsCategoryById> shopsCategoryArrayList = new ArrayList<>();
    /**
     * "1" marks that no further page exists; any real link is longer than one character, which is
     * what parseResponse tests with length() > 1.
     */
    private String nextPageUrl = "1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_shop_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViews();
        addClicks();
        // The initial load always asks for the first page, so isNextPage is false here.
        getShopCategorys(false);
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        detailShopListLeftArrow = (ImageView) findViewById(R.id.detail_shop_list_left_arrow);
        detailShopListHeaderEditText = (EditText) findViewById(R.id.detail_shop_list_header_edit_text);
        detailShopListHeaderText = (TextView) findViewById(R.id.detail_shop_list_header_text);
        detailShopListSearch = (ImageView) findViewById(R.id.detail_shop_list_search);
        recyclerView = (RecyclerView) findViewById(R.id.detale_shops_list);
        offlineImage = (RelativeLayout) findViewById(R.id.detale_shops_list_no_internet_image_lay);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.detale_shops_list_swipe);
        detaleShopsListNoInternetImageLayText = (TextView) findViewById(R.id.detale_shops_list_no_internet_image_lay_text);

        detaleShopsListNoInternetImageLayText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        detailShopListHeaderEditText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        detailShopListHeaderText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
    }

    private void addClicks() {

        // Title and category come from the launching intent. onCreate calls addClicks before
        // getShopCategorys, so category_id is set before the first URL is built.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            detailShopListHeaderText.setText(extras.getString("activity_title"));
            category_id = extras.getInt("shop_categories_id");

        }

        setSupportActionBar(toolbar);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorHighlight));

        mSwipeRefreshLayout.setOnRefreshListener(this);

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Tapping the offline overlay retries the first page; the error path shows this overlay
        // when nothing is listed yet or when handling the error throws.
        offlineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShopCategorys(false);
            }
        });


        detailShopListLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyGlobals.hideKeyboard(DetailShopListActivity.this);
                onBackPressed();
            }
        });

        // On each non-empty change, filters the shops by title and swaps in an adapter over the
        // matches, keeping the click list in step so positions map to the filtered rows; an empty
        // query leaves the current adapter in place.
        myTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    DetailShopsListAdapter adapter = new DetailShopsListAdapter(getApplicationContext(), search(s.toString()), false, false);
                    recyclerView.setAdapter(adapter);
                    shopsCategoryArrayListToClick = search(s.toString());
                }
            }

        };


        detailShopListSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailShopListActivity.this, SearchActivity.class);
                intent.putExtra("shop_categories_id", category_id);
                // Hands the header's current text, a CharSequence, and the category on to the
                // search screen.
                intent.putExtra("activity_title", detailShopListHeaderText.getText());
                startActivity(intent);
            }
        });


        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Reads title, id, slug and coordinates from the click list at the tapped
                // position; if that position has no entry, get throws and the catch requests the
                // next page instead of opening a detail screen.
                try {
                    Intent intent = new Intent(DetailShopListActivity.this, DetailShopActivity.class);
                    intent.putExtra("title", shopsCategoryArrayListToClick.get(position).getTitle());
                    intent.putExtra("id", shopsCategoryArrayListToClick.get(position).getId());
                    intent.putExtra("slug", shopsCategoryArrayListToClick.get(position).getSlug());
                    intent.putExtra("latitude", shopsCategoryArrayListToClick.get(position).getLatitude());
                    intent.putExtra("longtitude", shopsCategoryArrayListToClick.get(position).getLongtitude());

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
     * Case-insensitive substring match on titles over all loaded shops, keeping their order; e.g.
     * "Cafe" matches "Sky cafe". Returns an empty list when nothing matches.
     */
    private ArrayList<ShopsCategoryById> search(String str) {
        ArrayList<ShopsCategoryById> arrayList = new ArrayList<>();
        for (int i = 0; i < shopsCategoryArrayList.size(); ++i) {
            if (shopsCategoryArrayList.get(i).getTitle().toLowerCase().contains(str.toLowerCase())) {
                arrayList.add(shopsCategoryArrayList.get(i));
            }
        }
        return arrayList;
    }

    private void getShopCategorys(final boolean isNextPage) {

        // Shows the loading indicator; both the success and the error listener hide it again.
        startAnim();

        // First-page URL; e.g. category 7 gives BASE_URL, then the language segment, then
        // "/api/shops/7?perPage=15".
        String url = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG)) + "/api/shops/" + category_id  + "?perPage=15";

        // A next page reuses the server-supplied link stored by parseResponse and only appends the
        // page size.
        if (isNextPage) {
            url = nextPageUrl + "&perPage=15";
        }

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        JSONObject jsonObject = new JSONObject();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stopAnim();
                        offlineImage.setVisibility(View.GONE);

                        Log.d(TAG, "response " + response);
                        parseResponse(response, isNextPage);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopAnim();
                try {
                    // What happens depends on what is on screen: with shops already listed, a
                    // popup keeps the list visible, with one message for a failed next page and
                    // another for a failed reload; with none listed, the offline overlay shows
                    // instead.
                    if (shopsCategoryArrayList.size() > 0) {
                        if (isNextPage) {
                            MyGlobals.showCustomPopup(getString(R.string.no_connect), DetailShopListActivity.this, false);
                        } else {
                            MyGlobals.showCustomPopup(getString(R.string.cant_reload), DetailShopListActivity.this, false);
                        }
                    } else {
                        offlineImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    offlineImage.setVisibility(View.VISIBLE);
                }

                Log.e("ERROR", "error => " + error.toString());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new ArrayMap<>();
                mHeaders.put("Api-Authorization", "YOUR_API_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
                return mHeaders;
            }
        };

        // A single attempt with a 10 second timeout: max retries is 0, so a slow server reports an
        // error rather than being asked again.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        requestQueue.add(request);

    }

    private void parseResponse(JSONObject response, boolean isNextPage) {

        // Size before this page is added; for a next page it becomes the scroll target, e.g. 15
        // existing rows scroll to index 15.
        int oldsize = shopsCategoryArrayList.size();
        // A first page starts a new list and drops the old one; a next page appends to the
        // existing list.
        if (!isNextPage) {
            shopsCategoryArrayList = new ArrayList<>();
        }

        try {
            // An absent, "null" or empty next_page_url collapses to the "1" marker. A missing key
            // throws JSONException, which also yields "1".
            if (response.getString("next_page_url").equals(null)) {
                this.nextPageUrl = "1";
            } else if (response.getString("next_page_url").equals("null") || response.getString("next_page_url").equals("null")) {
                this.nextPageUrl = "1";
            }
            else if (response.getString("next_page_url").equals("")) {
                this.nextPageUrl = "1";
            } else {
                this.nextPageUrl = response.getString("next_page_url");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            this.nextPageUrl = "1";
        } catch (RuntimeException e) {
            e.printStackTrace();
            this.nextPageUrl = "1";
        }

        try {
            JSONArray data = response.getJSONArray("data");

            // Sector and coordinates sit in their own try blocks, so a shop without them is still
            // added. id, image, title, phone, place, row and slug are required: a missing one
            // throws to the outer catch, which ends the loop and keeps the shops already added.
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);

                ShopsCategoryById shopsCategory = new ShopsCategoryById();
                try {
                    shopsCategory.setSector(jsonObject.getString("sector"));
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                shopsCategory.setId(jsonObject.getInt("id"));
                shopsCategory.setImage(jsonObject.getString("image"));
                shopsCategory.setTitle(jsonObject.getString("title"));
                shopsCategory.setPhone(jsonObject.getString("phone"));
                shopsCategory.setPlace(jsonObject.getString("place"));
                shopsCategory.setRow(jsonObject.getString("row"));
                shopsCategory.setSlug(jsonObject.getString("slug"));

                try {
                    shopsCategory.setLatitude(jsonObject.getString("latitude"));
                    shopsCategory.setLongtitude(jsonObject.getString("longitude"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                shopsCategoryArrayList.add(shopsCategory);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        DetailShopsListAdapter detailShopsListAdapter;
        // The adapter's last argument is true only when another page exists, that is, when
        // nextPageUrl is longer than the "1" marker.
        if (nextPageUrl.length() > 1) {
            detailShopsListAdapter = new DetailShopsListAdapter(getApplicationContext(), shopsCategoryArrayList, false, true);
        } else {
            detailShopsListAdapter = new DetailShopsListAdapter(this, shopsCategoryArrayList, false, false);
        }
        // The click list now refers to the same list object the adapter shows, so taps resolve
        // against the full, unfiltered list.
        shopsCategoryArrayListToClick = shopsCategoryArrayList;


        recyclerView.setAdapter(detailShopsListAdapter);
        // a next page keeps the list at the first row it added
        if (isNextPage) {
            recyclerView.scrollToPosition(oldsize);
        }

        // An empty list after parsing shows a popup, including when a first-page response has no
        // data array.
        if (shopsCategoryArrayList.size() < 1) {
            MyGlobals.showCustomPopup(getString(R.string.no_shops_in_categories), DetailShopListActivity.this, true);
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the soft keyboard after the default back handling.
        MyGlobals.hideKeyboard(this);

    }

    /**
     * Pull-to-refresh reloads the first page and clears the swipe spinner at once; the indicator
     * from startAnim shows progress until the response arrives.
     */
    @Override
    public void onRefresh() {

        getShopCategorys(false);

        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Looks up the loading indicator by id on each call rather than caching it in a field.
     */
    void startAnim() {
        findViewById(R.id.detale_shops_list_avloadingIndicatorView).setVisibility(View.VISIBLE);
    }

    void stopAnim() {
        findViewById(R.id.detale_shops_list_avloadingIndicatorView).setVisibility(View.GONE);
    }


}
