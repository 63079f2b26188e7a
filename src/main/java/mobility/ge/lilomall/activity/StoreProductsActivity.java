/*
 * Shows the products of one shop category in a GridView, 15 per page. It lets the user open a
 * product image in a dialog or add a product summary to the to-do list stored through
 * DatabaseHelper. onCreate initialises the ImageLoader, reads the title, slug and slug2 extras,
 * and calls getProducts. parseResponse then fills shopsCategoryArrayList and sets a
 * StoreProductsAdapter, whose grid callbacks come back through onGridItemClicked and
 * onGridAddItemClicked. The isInProcess flag allows one to-do insert at a time, from
 * onGridAddItemClicked until insertFinish.
 */
package mobility.ge.lilomall.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Map;

import mobility.ge.lilomall.InsertIntoToDoListAsyncTask;
import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.adapters.StoreProductsAdapter;
import mobility.ge.lilomall.database.DatabaseHelper;
import mobility.ge.lilomall.entity.ShopsCategory;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreProductsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, StoreProductsAdapter.GridClickListener, InsertIntoToDoListAsyncTask.InsertTodolistAsyncResponse {
    private Toolbar toolbar;
    private ImageView storeProductsLeftArrow;
    private TextView storeProductsHeaderText;
    private TextView storeProductsNoInternetImageLayText;
    private GridView gridView;
    private ImageView todoImage;
    private String shop_slug = "";
    private String category_slug = "";
    private String TAG = "StoreProductsActivity";
    private ImageLoader imageLoader;
    /**
     * Holds the products of the grid, appended to on next pages. Grid positions passed to the
     * click callbacks index into it.
     */
    private ArrayList<ShopsCategory> shopsCategoryArrayList = new ArrayList<>();
    private SwipeRefreshLayout storeProductsSwipe;
    /**
     * "1" means no further page, as tested by length() > 1 in parseResponse.
     */
    private String nextPageUrl = "1";
    private RelativeLayout storeProductsNoInternetImageLay;
    /**
     * Kept from the "title" extra so each to-do entry can name the shop.
     */
    private String title = "";
    /**
     * Set to true when an insert starts and cleared in insertFinish. Add taps that arrive in
     * between are ignored rather than queued.
     */
    boolean isInProcess = false;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_products);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The ImageLoader must be initialised before showImagePopup calls displayImage. It is set
        // up here with the default configuration for this context.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        findViews();
        addClicks();
        getProducts(false);
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        storeProductsLeftArrow = (ImageView) findViewById(R.id.store_products_left_arrow);
        storeProductsHeaderText = (TextView) findViewById(R.id.store_products_header_text);
        gridView = (GridView) findViewById(R.id.store_products_grid);
        storeProductsSwipe = (SwipeRefreshLayout) findViewById(R.id.store_products_swipe);
        storeProductsNoInternetImageLay = (RelativeLayout) findViewById(R.id.store_products_no_internet_image_lay);
        storeProductsNoInternetImageLayText = (TextView) findViewById(R.id.store_products_no_internet_image_lay_text);
        storeProductsNoInternetImageLayText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        todoImage = (ImageView) findViewById(R.id.store_products_todo);
        todoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StoreProductsActivity.this, ToDoActivity.class));
            }
        });
        storeProductsHeaderText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
    }

    private void addClicks() {

        storeProductsNoInternetImageLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProducts(false);
            }
        });
        storeProductsSwipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorHighlight));
        storeProductsSwipe.setOnRefreshListener(this);

        // These extras must be read before getProducts(false) in onCreate builds the URL from
        // shop_slug and category_slug.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            storeProductsHeaderText.setText(extras.getString("title"));
            title = extras.getString("title");
            shop_slug = extras.getString("slug");
            category_slug = extras.getString("slug2");
        }
        setSupportActionBar(toolbar);
        storeProductsLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * For example, slug "s" and slug2 "c" give ".../api/shops/show/s/categories/c?perPage=15". For
     * a next page, "&perPage=15" is appended to nextPageUrl, so that URL needs to already carry a
     * query string; for example, "...?page=2" becomes "...?page=2&perPage=15".
     */
    private void getProducts(final boolean isNextPage) {
        startAnim();
        String url = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(this.getStringPreference(CURRENT_LANG))
                + "/api/shops/show/" + shop_slug + "/categories/" + category_slug + "?perPage=15";
        if (isNextPage) {
            url = nextPageUrl + "&perPage=15";
        }


        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        JSONObject body = new JSONObject();

        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject re) {
                        storeProductsNoInternetImageLay.setVisibility(View.GONE);
                        stopAnim();
                        // The swipe spinner is also cleared on success, although onRefresh has
                        // already cleared it.
                        storeProductsSwipe.setRefreshing(false);
                        Log.d(TAG, "response " + re);
                        parseResponse(re,isNextPage);


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopAnim();

                // Same policy as the category list. With products already shown, a failure only
                // shows a popup. With none shown, a bare [] response parse error means the
                // category is empty, and any other error shows the retry layout.
                try {

                    if (shopsCategoryArrayList.size()>0){
                        if (isNextPage){
                            MyGlobals.showCustomPopup(getString(R.string.no_connect), StoreProductsActivity.this,
                                    false);
                        }else {
                            MyGlobals.showCustomPopup(getString(R.string.cant_reload), StoreProductsActivity.this,
                                    false);
                        }

                    }else {
                        if (error.toString().equals("com.android.volley.ParseError: org.json.JSONException: Value [] of type org.json.JSONArray cannot be converted to JSONObject")) {
                            MyGlobals.showCustomPopup(getString(R.string.no_products_in_categories),
                                    StoreProductsActivity.this, true);
                        } else {
                            storeProductsNoInternetImageLay.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    storeProductsNoInternetImageLay.setVisibility(View.VISIBLE);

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
        // A 10000 ms timeout with 0 retries, so a slow response fails after one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Each "data" item must have image, id, title and amount. The first item missing any of them
     * ends the loop through the outer catch, and the items parsed before it are kept.
     */
    private void parseResponse(JSONObject re, boolean isNextPage) {
        int oldSize = shopsCategoryArrayList.size();
        if (!isNextPage){
            shopsCategoryArrayList= new ArrayList<>();
        }
        try {

            try {
                if (!re.getString("next_page_url").equals(null)){
                    if (re.getString("next_page_url").equals("null") || re.getString("next_page_url").equals("null") || re.getString("next_page_url").equals("")){
                        nextPageUrl = "1";
                    }else {
                        nextPageUrl = re.getString("next_page_url");
                    }
                } else {
                    nextPageUrl = "1";
                }

            } catch (JSONException j) {
                j.printStackTrace();
                nextPageUrl = "1";

            }catch (RuntimeException r){
                r.printStackTrace();
                nextPageUrl = "1";
            }

            JSONArray jsonArray = re.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ShopsCategory shopsCategory = new ShopsCategory();
            shopsCategory.setImage(jsonObject.getString("image"));
                shopsCategory.setId(jsonObject.getInt("id"));
                shopsCategory.setTitle(jsonObject.getString("title"));
                shopsCategory.setAmount(jsonObject.getString("amount"));
                shopsCategoryArrayList.add(shopsCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the category list, the adapter's flag here depends only on whether a next page
        // URL was returned, not on whether this page added rows.
        if (nextPageUrl.length() > 1){
            gridView.setAdapter(new StoreProductsAdapter(this, shopsCategoryArrayList, true));
        }else {
            gridView.setAdapter(new StoreProductsAdapter(this, shopsCategoryArrayList,false));
        }
        // a next page keeps the list at the first row it added
        if (isNextPage) {
            // setSelection moves the grid so the first item of the newly appended page is visible.
            gridView.setSelection(oldSize);
        }
        if (shopsCategoryArrayList.size()<1){
            MyGlobals.showCustomPopup(getString(R.string.no_products_in_categories),
                    StoreProductsActivity.this, true);
        }
    }

    @Override
    public void onRefresh() {
        getProducts(false);
        storeProductsSwipe.setRefreshing(false);
    }
    void startAnim() {
        findViewById(R.id.store_products_avloadingIndicatorView).setVisibility(View.VISIBLE);
    }

    void stopAnim() {
        findViewById(R.id.store_products_avloadingIndicatorView).setVisibility(View.GONE);
    }

    @Override
    public void onGridItemClicked(int position, boolean ismore) {
        if (ismore){
            getProducts(true);
        }else {
            showImagePopup(shopsCategoryArrayList.get(position).getImage());
        }
    }

    @Override
    public void onGridAddItemClicked(int position) {
        if (!isInProcess) {
            isInProcess = true;
            startAnim();
            // A new DatabaseHelper is created for each insert and passed to the task with the
            // text.
            databaseHelper = new DatabaseHelper(this);
            // The entry is three lines built from resource labels: product name, price and shop
            // title. For example, title "Shoes", amount "50" and shop "X" give the name label
            // followed by "Shoes", then the price label followed by "50", then the shop label
            // followed by "X".
            String text = getString(R.string.product_name) + shopsCategoryArrayList.get(position).getTitle() + "\n"
                    + getString(R.string.product_price) + shopsCategoryArrayList.get(position).getAmount() + "\n" + getString(R.string.shop) + title;
            // This activity is passed as the task's response listener. insertFinish is where the
            // guard is released.
            InsertIntoToDoListAsyncTask insertIntoToDoListAsyncTask = new InsertIntoToDoListAsyncTask(this, databaseHelper, text);
            insertIntoToDoListAsyncTask.execute();
        }

    }

    /**
     * The dialog's close icon dismisses it, and setCancelable(true) also lets back or an outside
     * tap close it. BadTokenException is caught because showing a dialog fails that way when the
     * activity's window is no longer valid, for example after the screen has been closed.
     */
    private void showImagePopup(String image_url) {
        try {
            final View dialogView = LayoutInflater.from(this)
                    .inflate(R.layout.grid_image_lay, null);
            final AlertDialog dialog1 = new AlertDialog.Builder(this).create();
            ImageView gridImage = (ImageView) dialogView.findViewById(R.id.grid_image);
            ImageView gridRemoveImage = (ImageView) dialogView.findViewById(R.id.grid_remove_image);
            dialog1.setView(dialogView);
            gridRemoveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            dialog1.setCancelable(true);
            imageLoader.displayImage(image_url, gridImage);
            dialog1.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();

        }

    }
    @Override
    public void insertFinish(String o) {
        stopAnim();
        isInProcess = false;
        MyGlobals.showCustomPopup(getString(R.string.added_to_todo_list),
                StoreProductsActivity.this, true);
    }
}
