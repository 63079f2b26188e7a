/*
 * Loads a list of shop categories from the server's "objects" endpoint and shows them in a
 * pull-to-refresh list; tapping a row opens either a list screen or a map screen for that
 * category. onCreateView wires the views and starts the first request through getShopCategorys. On
 * success, the Volley response goes to parseResponse, which replaces shopsCategoryArrayList and
 * installs a new ShopsAdapter. On failure, rows already loaded stay visible; if there are none, a
 * tappable retry layout appears. onResume and the row click handler both read the same
 * shopsCategoryArrayList field, so whichever list was assigned last drives both the rows and the
 * clicks.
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
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.activity.DetailObjectsListActivity;
import mobility.ge.lilomall.activity.DetailObjectsMapActivity;
import mobility.ge.lilomall.adapters.ShopsAdapter;
import mobility.ge.lilomall.clicklistener.ClickListener;
import mobility.ge.lilomall.clicklistener.RecyclerTouchListener;
import mobility.ge.lilomall.entity.ShopsCategory;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "ObjectsFragment";
    private View view;
    AVLoadingIndicatorView avloadingIndicatorView;
    RecyclerView fragmentObjectList;
    SwipeRefreshLayout fragmentObjectListSwipe;
    RelativeLayout objectsListNoInternetImageLay;
    TextView objectsListNoInternetImageLayText;
    /**
     * Starts empty and is replaced by a new list, not cleared, on every successful response; until
     * the first response arrives the list shows no rows.
     */
    private ArrayList<ShopsCategory> shopsCategoryArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because startAnim and stopAnim find the loading indicator through it, so
        // neither may run before this assignment.
        view = inflater.inflate(R.layout.fragment_objects_with_list, container, false);

        fragmentObjectListSwipe = (SwipeRefreshLayout) view.findViewById(R.id.fragment_object_list_swipe);
        // The pull spinner cycles through these three colours while it is visible.
        fragmentObjectListSwipe.setColorSchemeColors(ContextCompat.getColor(getActivity(),R.color.colorPrimaryDark), ContextCompat.getColor(getActivity(),R.color.colorPrimary), ContextCompat.getColor(getActivity(),R.color.colorHighlight));
        fragmentObjectListSwipe.setOnRefreshListener(this);

        fragmentObjectList = (RecyclerView)view.findViewById(R.id.fragment_object_list);
        // A LinearLayoutManager built only from a context lays rows out vertically.
        fragmentObjectList.setLayoutManager(new LinearLayoutManager(getActivity()));

        objectsListNoInternetImageLay = (RelativeLayout)view.findViewById(R.id.objects_list_no_internet_image_lay);
        objectsListNoInternetImageLayText = (TextView) view.findViewById(R.id.objects_list_no_internet_image_lay_text);
        avloadingIndicatorView = (AVLoadingIndicatorView)view.findViewById(R.id.avloadingIndicatorView);


        objectsListNoInternetImageLayText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));

        // The position passed to onClick indexes shopsCategoryArrayList directly; this holds
        // because every adapter in this class is built from that same list in the same order.
        fragmentObjectList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), fragmentObjectList, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Positions 2..9 open the list screen, all others the map screen
                if (position > 1 && position < 10) {
                    // Both branches send the same three extras and differ only in the target
                    // activity; for example position 1 opens the map screen, 2 the list screen,
                    // and 10 the map screen again.
                    Intent i = new Intent(ObjectsFragment.this.getActivity().getApplicationContext(), DetailObjectsListActivity.class);
                    i.putExtra("activity_title", shopsCategoryArrayList.get(position).getTitle());
                    i.putExtra("shop_categories_id",shopsCategoryArrayList.get(position).getId());
                    i.putExtra("old_image",shopsCategoryArrayList.get(position).getImage());
                    startActivity(i);

                } else {
                    Intent i = new Intent(ObjectsFragment.this.getActivity().getApplicationContext(), DetailObjectsMapActivity.class);
                    i.putExtra("activity_title", shopsCategoryArrayList.get(position).getTitle());
                    i.putExtra("shop_categories_id",shopsCategoryArrayList.get(position).getId());
                    i.putExtra("old_image",shopsCategoryArrayList.get(position).getImage());
                    startActivity(i);
                }
            }

            // Long presses are accepted but do nothing.
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Tapping the no-connection layout retries the same request; getShopCategorys hides this
        // layout again while the request is pending.
        objectsListNoInternetImageLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShopCategorys();
            }
        });


        // The request is sent each time the view is created, including when the fragment's view is
        // rebuilt.
        getShopCategorys();

        return view;
    }




    @Override
    public void onResume() {
        super.onResume();
        try {
            // Rebinds the list to whatever shopsCategoryArrayList holds now, so the rows match the
            // latest parsed data after returning to this screen; any exception is printed and the
            // list is left unchanged.
            ShopsAdapter adapter = new ShopsAdapter(getActivity(), shopsCategoryArrayList,false);
            fragmentObjectList.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the indicator, hides the retry layout and queues an asynchronous GET; the results
     * arrive only through the two listeners below.
     */
    private void getShopCategorys() {
        startAnim();
        objectsListNoInternetImageLay.setVisibility(View.GONE);
        // The URL is BASE_URL, then the language segment that MyGlobals.getLanguagePref returns
        // for the stored CURRENT_LANG preference, then "/api/objects".
        String requestUrl = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG, getActivity())) + "/api/" + "objects";

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        // An empty JSON object is passed as the body even though the method is GET.
        JSONObject params = new JSONObject();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The callback can arrive after the fragment has lost its activity; in that case
                // the views and the adapter are left untouched.
                if (getActivity() != null) {
                    stopAnim();
                    objectsListNoInternetImageLay.setVisibility(View.GONE);
                    // Also hides the pull spinner here, in case the request was started by a pull
                    // gesture.
                    fragmentObjectListSwipe.setRefreshing(false);
                    Log.d(TAG, "response " + response);
                    parseResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    stopAnim();
                    try {
                        // After a failure, earlier rows are re-shown if any exist; the retry
                        // layout appears only when nothing has been loaded yet, or when rebuilding
                        // the adapter throws.
                        if (shopsCategoryArrayList.size() > 0) {
                            ShopsAdapter adapter = new ShopsAdapter(getActivity(), shopsCategoryArrayList,false);
                            fragmentObjectList.setAdapter(adapter);

                        } else {
                            objectsListNoInternetImageLay.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        objectsListNoInternetImageLay.setVisibility(View.VISIBLE);
                    }
                    Log.e("ERROR", "error => " + error.toString());
                }
            }
        }){
            // Every request carries an Api-Authorization header and an Accept header with a vendor
            // media type that names version v1 of the API.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> mHeaders = new ArrayMap<>();
                mHeaders.put("Api-Authorization", "YOUR_API_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
                return mHeaders;
            }
        };

        // A 10 second timeout with zero retries gives exactly one attempt: a timeout goes straight
        // to the error listener, and the backoff multiplier never takes effect.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private void parseResponse(JSONObject response) {
        // Assigning a new list instead of clearing the old one means the old adapter keeps its old
        // data. The click handler reads the field, so it sees the new list together with the
        // adapter set below.
        shopsCategoryArrayList = new ArrayList<>();
        ShopsCategory shopsCategory;
        try {
            // Expects the form {"objects":[{"mob_image":..,"id":..,"title":..}, ...]}. A
            // JSONException stops the loop but keeps the items already added: if the third item
            // lacks "id", only the first two are shown. If "objects" is missing, the list is
            // empty.
            JSONArray jsonArray = response.getJSONArray("objects");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                shopsCategory = new ShopsCategory();
                shopsCategory.setImage(object.getString("mob_image"));
                shopsCategory.setId(object.getInt("id"));
                shopsCategory.setTitle(object.getString("title"));
                shopsCategoryArrayList.add(shopsCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is installed even after a parse error, so an empty or partial list replaces
        // the rows that were shown before.
        ShopsAdapter adapter = new ShopsAdapter(getActivity(), shopsCategoryArrayList,false);
        fragmentObjectList.setAdapter(adapter);
    }

    /**
     * Looks up nine fixed category layouts in the given view, sets the Geo_Caps font on their
     * labels, and gives each one a click handler. Each handler opens a detail screen with fixed
     * title text and an icon drawable id. Unlike the server-driven rows, these pass no
     * shop_categories_id or old_image extras.
     */
    private void findViews(View view){
        LinearLayout objectsKvebisObieqti = (LinearLayout)view.findViewById(R.id.objects_kvebis_obieqti);
        TextView objectsKvebisObieqtiText = (TextView) view.findViewById(R.id.objects_kvebis_obieqti_text);

        LinearLayout objectsValutisGacvla = (LinearLayout)view.findViewById(R.id.objects_valutis_gacvla);
        TextView objectsValutisGacvlaText = (TextView) view.findViewById(R.id.objects_valutis_gacvla_text);

        LinearLayout objectsBanki = (LinearLayout)view.findViewById(R.id.objects_banki);
        TextView objectsBankiText = (TextView) view.findViewById(R.id.objects_banki_text);

        LinearLayout objectsBankomatebi = (LinearLayout)view.findViewById(R.id.objects_bankomatebi);
        TextView objectsBankomatebiText = (TextView) view.findViewById(R.id.objects_bankomatebi_text);

        LinearLayout objectsAdvokati = (LinearLayout)view.findViewById(R.id.objects_advokati);
        TextView objectsAdvokatiText = (TextView) view.findViewById(R.id.objects_advokati_text);

        LinearLayout objectsGadamzidaviKompaniebi = (LinearLayout)view.findViewById(R.id.objects_gadamzidavi_kompaniebi);
        TextView objectsGadamzidaviKompaniebiText = (TextView) view.findViewById(R.id.objects_gadamzidavi_kompaniebi_text);

        LinearLayout objectsLombardi = (LinearLayout)view.findViewById(R.id.objects_lombardi);
        TextView objectsLombardiText = (TextView) view.findViewById(R.id.objects_lombardi_text);

        LinearLayout objectsAviabiletebi = (LinearLayout)view.findViewById(R.id.objects_aviabiletebi);
        TextView objectsAviabiletebiText = (TextView) view.findViewById(R.id.objects_aviabiletebi_text);

        LinearLayout objectsSapirfaresho = (LinearLayout)view.findViewById(R.id.objects_sapirfaresho);
        TextView objectsSapirfareshoText = (TextView) view.findViewById(R.id.objects_sapirfaresho_text);
        // The same custom font is used for the no-connection text in onCreateView.
        objectsKvebisObieqtiText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        objectsValutisGacvlaText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        objectsBankiText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        objectsBankomatebiText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        objectsAdvokatiText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        objectsGadamzidaviKompaniebiText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        objectsLombardiText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        objectsAviabiletebiText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        objectsSapirfareshoText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        objectsBanki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),DetailObjectsListActivity.class);
                i.putExtra("activity_title", "ბანკები ");
                i.putExtra("icon_name", R.drawable.objects_banki);
                startActivity(i);
            }
        });

        objectsBankomatebi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two map-screen entries send map_visible as false; among the list-screen
                // entries only the one for objectsAdvokati sends map_visible, set to true.
                Intent i = new Intent(getActivity(),DetailObjectsMapActivity.class);
                i.putExtra("activity_title", "ბანკომატები ");
                i.putExtra("map_visible", false);
                i.putExtra("icon_name", R.drawable.objects_bankomatebi);
                startActivity(i);
            }
        });

        objectsSapirfaresho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),DetailObjectsMapActivity.class);
                i.putExtra("activity_title", "საპირფარეშო ");
                i.putExtra("map_visible", false);
                i.putExtra("icon_name", R.drawable.objects_sapirfaresho);
                startActivity(i);
            }
        });

        objectsKvebisObieqti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),DetailObjectsListActivity.class);
                i.putExtra("activity_title", "კვების ობიექტები ");
                i.putExtra("icon_name", R.drawable.objects_kvebis_obieqti);
                startActivity(i);
            }
        });

        objectsValutisGacvla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),DetailObjectsListActivity.class);
                i.putExtra("activity_title", "ვალუტის გაცვლა ");
                i.putExtra("icon_name", R.drawable.objects_valutis_gacvla);
                startActivity(i);
            }
        });

        objectsAdvokati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),DetailObjectsListActivity.class);
                i.putExtra("activity_title", "ადვოკატი ");
                i.putExtra("map_visible", true);
                i.putExtra("icon_name", R.drawable.objects_advokati);
                startActivity(i);
            }
        });

        objectsGadamzidaviKompaniebi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),DetailObjectsListActivity.class);
                i.putExtra("activity_title", "გადამზიდავი კომპანიები ");
                i.putExtra("icon_name", R.drawable.objects_gadamzidavi_kompaniebi);
                startActivity(i);
            }
        });



        objectsLombardi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),DetailObjectsListActivity.class);
                i.putExtra("activity_title", "ლომბარდი ");
                i.putExtra("icon_name", R.drawable.objects_lombardi);
                startActivity(i);
            }
        });

        objectsAviabiletebi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),DetailObjectsListActivity.class);
                i.putExtra("activity_title", "ავიაბილეთები ");
                i.putExtra("icon_name", R.drawable.objects_aviabiletebi);
                startActivity(i);
            }
        });

    }

    /**
     * Starts a new request and hides the pull spinner right away, so the indicator shown by
     * startAnim is what marks the pending request.
     */
    @Override
    public void onRefresh() {
        getShopCategorys();
        fragmentObjectListSwipe.setRefreshing(false);
    }

    /**
     * Finds the indicator by id through view on each call instead of using the
     * avloadingIndicatorView field; both methods need onCreateView to have run first.
     */
    void startAnim(){
        view.findViewById(R.id.avloadingIndicatorView).setVisibility(View.VISIBLE);
    }

    void stopAnim(){
        view.findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);
    }

}
