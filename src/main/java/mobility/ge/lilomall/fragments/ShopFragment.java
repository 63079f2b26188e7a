/*
 * Loads shop categories from a JSON web endpoint with Volley and shows them in a RecyclerView,
 * with pull-to-refresh and a tappable offline placeholder. onCreateView builds the views and
 * starts the first request through getShopCategorys. A successful response goes to parseResponse,
 * which replaces the category list and binds a new ShopsAdapter to it. The field
 * shopsCategoryArrayList is shared state: the adapter, the row click handler, onResume and the
 * error handler all read it, and a tapped row's title and id are sent to DetailShopListActivity.
 * startAnim and stopAnim need the root view that onCreateView stores, so they only work after it
 * has run.
 */
package mobility.ge.lilomall.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.Map;

import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.activity.DetailShopListActivity;
import mobility.ge.lilomall.adapters.ShopsAdapter;
import mobility.ge.lilomall.clicklistener.ClickListener;
import mobility.ge.lilomall.clicklistener.RecyclerTouchListener;
import mobility.ge.lilomall.entity.ShopsCategory;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "ShopFragment";

    /**
     * Root of the inflated layout, kept so that startAnim and stopAnim can find the loading
     * indicator later; it is null until onCreateView has run.
     */
    private View view;
    private RecyclerView listShopCategories;
    private RelativeLayout offlineImage;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    TextView shopsAvejiDaSabavshvoText, shopsQsovilebiXalichebiText,
            shopsSabitumoVawrobaText, shopsMeurneobaText, shopsSamshenebloSaremontoText,
            shopsSasawyobeSabajoTerminaliText, shopsSatamashoebiAqsesuarebiText,
            shopsTansacmeliFexsacmeliText, shopsTyaviBewveuliText, shopsListNoInternetImageLayText;
    LinearLayout shopsAvejiDaSabavshvo, shopsQsovilebiXalichebi, shopsSabitumoVawroba,
            shopsMeurneoba, shopsSamshenebloSaremonto, shopsSasawyobeSabajoTerminali, shopsSatamashoebiAqsesuarebi,
            shopsTansacmeliFexsacmeli, shopsTyaviBewveuli;
    /**
     * Starts empty and is swapped for a new list on each successful parse, so code that reads it
     * later always sees the latest result.
     */
    private ArrayList<ShopsCategory> shopsCategoryArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The views are created and wired before the first request starts, because the
            // request's callbacks use offlineImage, the swipe layout and the list.
            view = inflater.inflate(R.layout.fragment_shop_with_list, container, false);

            listShopCategories = (RecyclerView) view.findViewById(R.id.fragment_shop_list);
            listShopCategories.setLayoutManager(new LinearLayoutManager(getActivity()));

            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_shop_list_swipe);
            mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark), ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                    ContextCompat.getColor(getActivity(), R.color.colorHighlight));
            // The fragment is its own refresh listener, so a pull-down gesture runs onRefresh.
            mSwipeRefreshLayout.setOnRefreshListener(this);

            shopsListNoInternetImageLayText = (TextView) view.findViewById(R.id.shops_list_no_internet_image_lay_text);
            shopsListNoInternetImageLayText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));

            offlineImage = (RelativeLayout) view.findViewById(R.id.shops_list_no_internet_image_lay);
            // Tapping the offline placeholder retries the same request; getShopCategorys hides the
            // placeholder again before it sends anything.
            offlineImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getShopCategorys();
                }
            });

            // The request runs asynchronously, so the view returned below first shows the loading
            // indicator, and rows appear when the response arrives.
            getShopCategorys();

            listShopCategories.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    listShopCategories, new ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    Intent i = new Intent(getActivity().getApplicationContext(), DetailShopListActivity.class);
                    i.putExtra("activity_title", shopsCategoryArrayList.get(position).getTitle());
                    i.putExtra("shop_categories_id", shopsCategoryArrayList.get(position).getId());
                    startActivity(i);
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        return view;
    }

    /**
     * Shows the loading indicator, hides the offline placeholder, builds a language-specific URL
     * and queues a GET request. The response listener parses the result. The error listener shows
     * the placeholder only when there is no data to show yet.
     */
    private void getShopCategorys() {
        startAnim();
        offlineImage.setVisibility(View.GONE);
        // The URL is BASE_URL, then the segment returned by MyGlobals.getLanguagePref for the
        // stored CURRENT_LANG preference, then "/api/shops", so each language setting asks for its
        // own path.
        String requestUrl = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG, getActivity())) +
                "/api/shops";
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // An empty JSON body goes into the request constructor. The method is GET, so the request
        // carries only the URL and the headers.
        JSONObject params = new JSONObject();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The callback can arrive after the fragment has left its activity; without this
                // check the view and context calls below could fail.
                if (getActivity() != null) {
                    offlineImage.setVisibility(View.GONE);
                    stopAnim();
                    // Stops the pull-to-refresh spinner once data arrives, in case a refresh
                    // gesture was in progress.
                    mSwipeRefreshLayout.setRefreshing(false);
                    Log.d(TAG, "response" + response);
                    parseResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    // stopAnim runs on every error, but the placeholder appears only when no
                    // categories are loaded. If a refresh fails while a list is already shown, the
                    // old rows stay visible and no placeholder appears.
                    stopAnim();
                    Log.e(TAG, "error => " + error.toString());
                    try {
                        if (shopsCategoryArrayList.size() <= 0) {
                            offlineImage.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        offlineImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new ArrayMap<>();
                mHeaders.put("Api-Authorization", "YOUR_API_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
                return mHeaders;
            }
        };

        // Volley arguments: a 6000 ms timeout, zero retries and the default backoff multiplier.
        // With zero retries a timeout goes straight to the error listener, and the multiplier
        // never takes effect.
        request.setRetryPolicy(new DefaultRetryPolicy(
                6000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Queued on the app-wide queue from VolleySingleton; the callbacks run later, on the main
        // thread.
        requestQueue.add(request);
    }

    /**
     * Binds a fresh adapter to the current list each time the fragment resumes, so coming back to
     * it shows the last loaded categories. On the first resume the list may still be empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            ShopsAdapter adapter = new ShopsAdapter(getActivity(), shopsCategoryArrayList, false);
            listShopCategories.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list from the response's "pages" array and binds a new adapter to it.
     */
    private void parseResponse(JSONObject response) {
        // A new list, not a cleared one, so the adapter built earlier keeps its own list until the
        // new adapter below replaces it.
        shopsCategoryArrayList = new ArrayList<>();
        try {
            // If "pages" is missing, the JSONException skips the loop, and an empty list is bound,
            // which clears the rows on screen.
            JSONArray jsonArray = response.getJSONArray("pages");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ShopsCategory shopsCategory = new ShopsCategory();
                // Each entry must have "mob_image", "id" and "title". A missing key stops the loop
                // at that entry, and the entries added before it are still shown. For example, if
                // entry 3 of 5 has no "title", only the first two appear.
                shopsCategory.setImage(object.getString("mob_image"));
                shopsCategory.setId(object.getInt("id"));
                shopsCategory.setTitle(object.getString("title"));
                shopsCategoryArrayList.add(shopsCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the catch block as well, so whatever was parsed, even nothing, is always
        // shown.
        ShopsAdapter adapter = new ShopsAdapter(getActivity(), shopsCategoryArrayList, false);
        listShopCategories.setAdapter(adapter);
    }

    private void findViews(View view) {
        shopsSabitumoVawroba = (LinearLayout) view.findViewById(R.id.shops_sabitumo_vawroba);
        shopsSabitumoVawrobaText = (TextView) view.findViewById(R.id.shops_sabitumo_vawroba_text);
        shopsTansacmeliFexsacmeli = (LinearLayout) view.findViewById(R.id.shops_tansacmeli_fexsacmeli);
        shopsTansacmeliFexsacmeliText = (TextView) view.findViewById(R.id.shops_tansacmeli_fexsacmeli_text);
        shopsQsovilebiXalichebi = (LinearLayout) view.findViewById(R.id.shops_qsovilebi_xalichebi);
        shopsQsovilebiXalichebiText = (TextView) view.findViewById(R.id.shops_qsovilebi_xalichebi_text);
        shopsSatamashoebiAqsesuarebi = (LinearLayout) view.findViewById(R.id.shops_satamashoebi_aqsesuarebi);
        shopsSatamashoebiAqsesuarebiText = (TextView) view.findViewById(R.id.shops_satamashoebi_aqsesuarebi_text);
        shopsTyaviBewveuli = (LinearLayout) view.findViewById(R.id.shops_tyavi_bewveuli);
        shopsTyaviBewveuliText = (TextView) view.findViewById(R.id.shops_tyavi_bewveuli_text);
        shopsSamshenebloSaremonto = (LinearLayout) view.findViewById(R.id.shops_samsheneblo_saremonto);
        shopsSamshenebloSaremontoText = (TextView) view.findViewById(R.id.shops_samsheneblo_saremonto_text);
        shopsAvejiDaSabavshvo = (LinearLayout) view.findViewById(R.id.shops_aveji_da_sabavshvo);
        shopsAvejiDaSabavshvoText = (TextView) view.findViewById(R.id.shops_aveji_da_sabavshvo_text);
        shopsSasawyobeSabajoTerminali = (LinearLayout) view.findViewById(R.id.shops_sasawyobe_sabajo_terminali);
        shopsSasawyobeSabajoTerminaliText = (TextView) view.findViewById(R.id.shops_sasawyobe_sabajo_terminali_text);
        shopsMeurneoba = (LinearLayout) view.findViewById(R.id.shops_meurneoba);
        shopsMeurneobaText = (TextView) view.findViewById(R.id.shops_meurneoba_text);

        shopsSabitumoVawrobaText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        shopsTansacmeliFexsacmeliText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        shopsQsovilebiXalichebiText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        shopsSatamashoebiAqsesuarebiText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        shopsTyaviBewveuliText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        shopsSamshenebloSaremontoText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        shopsAvejiDaSabavshvoText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        shopsSasawyobeSabajoTerminaliText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        shopsMeurneobaText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));

        shopsSabitumoVawroba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "საბითუმო ვაჭრობა");
                startActivity(i);
            }
        });
        shopsTansacmeliFexsacmeli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "ტანსაცმელი და ფეხსაცმელი ");
                startActivity(i);
            }
        });
        shopsQsovilebiXalichebi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "ქსოვილები და ხალიჩები ");
                startActivity(i);
            }
        });
        shopsSatamashoebiAqsesuarebi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "სათამაშოები და აქსესუარები ");
                startActivity(i);
            }
        });
        shopsTyaviBewveuli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "ტყავი და ბეწვეული ");
                startActivity(i);
            }
        });
        shopsSamshenebloSaremonto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "სამშენებლო და სარემონტო მასალები ");
                startActivity(i);
            }
        });
        shopsAvejiDaSabavshvo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "ავეჯი და საბავშვო საქონელი ");
                startActivity(i);
            }
        });
        shopsSasawyobeSabajoTerminali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "საბაჟო ტერმინალი , სასაწყობე ");
                startActivity(i);
            }
        });
        shopsMeurneoba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "მეურნეობა ");
                startActivity(i);
            }
        });
    }

    /**
     * Starts a new request and clears the swipe spinner at once. From then on, progress is shown
     * by the indicator that startAnim turns on.
     */
    @Override
    public void onRefresh() {
        getShopCategorys();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the loading indicator inside the stored root view; this needs onCreateView to have set
     * view first.
     */
    void startAnim(){
        view.findViewById(R.id.avloadingIndicatorView).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the same indicator. Both the success path and the error path call this.
     */
    void stopAnim(){
        view.findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);
    }

}
