/*
 * Lists the shops of one category and filters them as the user types. loadPage asks for one page
 * through Volley, and parseResponse appends that page's shops to shopsCategoryArrayList.
 * showResults then rebuilds shownList and the adapter from the text typed so far. Pages are
 * chained: each response asks for the next page only after the current one is shown, so the
 * requests run one at a time. Both the text watcher and each loaded page call showResults, so the
 * list always reflects the pages loaded so far. Taps look up their row in shownList.
 */
package mobility.ge.lilomall.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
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

/**
 * Searches the shops of one category by title. All pages of the category are loaded (same request
 * as DetailShopListActivity), and the list is filtered as the user types.
 */
public class SearchActivity extends BaseActivity {
    private static final String TAG = "SearchActivity";
    private RecyclerView searchList;
    private EditText searchEditText;
    /**
     * Stays 0 when the activity is started without extras, and the first request then asks for
     * category 0.
     */
    private int category_id = 0;
    /**
     * Only grows, in page order, as pages arrive. It is the source that every filter pass reads.
     */
    private ArrayList<ShopsCategoryById> shopsCategoryArrayList = new ArrayList<>();
    /**
     * The rows on screen; taps are looked up here.
     */
    private ArrayList<ShopsCategoryById> shownList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent.
            category_id = extras.getInt("shop_categories_id");
        }
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        searchEditText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        searchList = (RecyclerView) findViewById(R.id.search_list);
        searchList.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.search_left_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyGlobals.hideKeyboard(SearchActivity.this);
                finish();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every change of the text, including deleting it, which shows the
                // full list again.
                showResults();
            }
        });

        // Opens the shop with the same extras DetailShopListActivity sends.
        searchList.addOnItemTouchListener(new RecyclerTouchListener(this, searchList, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // getChildAdapterPosition can give -1 for a row that is leaving the list, and
                // shownList may just have been replaced, so out-of-range positions are ignored.
                if (position < 0 || position >= shownList.size()) {
                    return;
                }
                ShopsCategoryById shop = shownList.get(position);
                Intent intent = new Intent(SearchActivity.this, DetailShopActivity.class);
                intent.putExtra("title", shop.getTitle());
                intent.putExtra("id", shop.getId());
                intent.putExtra("slug", shop.getSlug());
                intent.putExtra("latitude", shop.getLatitude());
                intent.putExtra("longtitude", shop.getLongtitude());
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Only the first page's URL is built here; later pages use the next_page_url the server
        // returns.
        loadPage(MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG))
                + "/api/shops/" + category_id + "?perPage=15");
    }

    /**
     * Shows the shops whose title contains the typed text, case-insensitively (the rule of
     * DetailShopListActivity's own filter); empty text shows them all.
     */
    private void showResults() {
        // Both sides are lowercased with the default locale, so typing "zA" gives "za" and matches
        // a title like "Zara".
        String str = searchEditText.getText().toString().toLowerCase();
        ArrayList<ShopsCategoryById> arrayList = new ArrayList<>();
        for (ShopsCategoryById shop : shopsCategoryArrayList) {
            if (shop.getTitle().toLowerCase().contains(str)) {
                arrayList.add(shop);
            }
        }
        // Replaced by a new list rather than changed in place, so shownList always holds the same
        // rows as the adapter set just below.
        shownList = arrayList;
        // A new adapter is set on every keystroke and on every loaded page.
        searchList.setAdapter(new DetailShopsListAdapter(getApplicationContext(), arrayList, false, false));
    }

    /**
     * Loads one page and, while the server names a next page, the next one too.
     */
    private void loadPage(String url) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing comes first, so the new shops are already in the list when
                        // showResults runs.
                        String nextPageUrl = parseResponse(response);
                        showResults();
                        // Android's optString returns the text "null" for a JSON null, so both a
                        // missing key ("") and a null value end the chain. For example,
                        // next_page_url "…?page=2" loads another page, while null stops.
                        if (nextPageUrl.length() > 0 && !nextPageUrl.equals("null")) {
                            // Each following page also asks for 15 shops. The parameter is joined
                            // with '&', so it extends the query the server's URL carries.
                            loadPage(nextPageUrl + "&perPage=15");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On an error the chain stops, and the shops already loaded stay listed and
                // searchable.
                Log.e(TAG, "error => " + error.toString());
                MyGlobals.showCustomPopup(getString(R.string.no_connect), SearchActivity.this, false);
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
        // A 10 s timeout with 0 retries means a failed page is reported at once and is not tried
        // again.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Appends the page's shops, parsed as DetailShopListActivity does, and returns next_page_url
     * ("" when there is none).
     */
    private String parseResponse(JSONObject response) {
        // A JSONException ends this page's loop; shops parsed before the bad entry stay added and
        // the rest of the page is dropped.
        try {
            JSONArray data = response.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                ShopsCategoryById shop = new ShopsCategoryById();
                // Only sector, latitude and longitude may be missing (stored as null); a missing
                // id, image, title, phone, place, row or slug throws and ends the page.
                shop.setSector(jsonObject.optString("sector", null));
                shop.setId(jsonObject.getInt("id"));
                shop.setImage(jsonObject.getString("image"));
                shop.setTitle(jsonObject.getString("title"));
                shop.setPhone(jsonObject.getString("phone"));
                shop.setPlace(jsonObject.getString("place"));
                shop.setRow(jsonObject.getString("row"));
                shop.setSlug(jsonObject.getString("slug"));
                shop.setLatitude(jsonObject.optString("latitude", null));
                // The JSON key "longitude" is stored through setLongtitude, and the tap handler
                // reads it back from getLongtitude.
                shop.setLongtitude(jsonObject.optString("longitude", null));
                shopsCategoryArrayList.add(shop);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read even when parsing failed, so paging goes on past a page with a bad entry.
        return response.optString("next_page_url", "");
    }
}
