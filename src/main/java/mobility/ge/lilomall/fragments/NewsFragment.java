/*
 * Shows a paged list of news articles fetched as JSON with Volley, and opens a detail screen when
 * an item is tapped. onCreateView binds the views and loads the first page. Swipe-to-refresh and a
 * tap on the no-connection layout reload from the first page, while the adapter's load-more
 * callback asks for the next page. Each response goes through parseResponse, which either replaces
 * or extends newsArrayList, stores the next page link in nextPageUrl and sets a fresh adapter on
 * the RecyclerView.
 */
package mobility.ge.lilomall.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import mobility.ge.lilomall.activity.NewsActivity;
import mobility.ge.lilomall.adapters.NewsAdapter;
import mobility.ge.lilomall.entity.FacebookFeed;
import mobility.ge.lilomall.entity.News;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, NewsAdapter.NewsItemSelected {

    public static final String APP_PREFERENCE = "AppPreferenceFile";
    private static final String TAG = "NewsFragment";
    private JSONArray data;
    private RecyclerView listNews;
    private RelativeLayout newsNoInternetImageLay;
    private TextView newsNoInternetImageLayText;
    private JSONObject user;
    private SharedPreferences preferences;
    private JSONObject mJson;
    private ArrayList<News> newsArrayList = new ArrayList<News>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The one-character value "1" means there is no further page; parseResponse treats any longer
     * string as a real next-page URL.
     */
    private String nextPageUrl = "1";
    private ArrayList<FacebookFeed> facebookFeeds = new ArrayList<>();
    private static final String FIELDS = "fields";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String PICTURE = "picture";
    /**
     * Joining the three constants with commas gives "id,name,picture".
     */
    private static final String REQUEST_FIELDS =
            TextUtils.join(",", new String[]{ID, NAME, PICTURE});
    private String userProfilePicID;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept in a field because startAnim and stopAnim look up the loading
        // indicator through it.
        view = inflater.inflate(R.layout.fragment_news, container, false);
        // Must run before getNews, since both response callbacks use views that findView assigns.
        findView(view);
        getNews(false);
        newsNoInternetImageLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNews(false);
            }
        });

        return view;
    }

    private void getNews(final boolean isNextPage) {
        String url;

        // The first-page URL is the base URL, then a language segment taken from the stored
        // CURRENT_LANG preference, then the articles path.
        url = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG, getActivity()))
                + "/api/articles?perPage=15";


        // A next page reuses the server's next_page_url with the page size appended. Only a
        // first-page load shows the loading indicator, though both callbacks hide it.
        if (isNextPage)
            url = nextPageUrl + "&perPage=15";
        else
            startAnim();


        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        JSONObject j = new JSONObject();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, j,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Responses can arrive after the fragment has left its activity; the null
                        // check skips all view work in that case.
                        if( getActivity() != null) {
                            stopAnim();
                            newsNoInternetImageLay.setVisibility(View.GONE);
                            Log.d(TAG, "response" + response);
                            parseResponse(response, isNextPage);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity()!=null) {
                    stopAnim();
                    Log.e("ERROR", "error => " + error.toString());
                    try {
                        // With items already on screen, a failure only shows a popup, and the
                        // message depends on whether it was a load-more or a reload. With an empty
                        // list, the clickable no-connection layout is shown so the user can retry.
                        if (newsArrayList.size() > 0) {
                            if (isNextPage)
                                MyGlobals.showCustomPopup(getString(R.string.no_connect), getActivity(), false);
                            else
                                MyGlobals.showCustomPopup(getString(R.string.cant_reload), getActivity(), false);
                        } else {
                            newsNoInternetImageLay.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Any exception here, for example from getString, still falls back to the
                        // no-connection layout.
                        e.printStackTrace();
                        newsNoInternetImageLay.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // These two headers are sent with every request this fragment makes.
                Map<String, String> mHeaders = new ArrayMap<String, String>();
                mHeaders.put("Api-Authorization", "YOUR_API_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
                return mHeaders;
            }
        };


        // A 10-second timeout with zero retries, so one failed attempt goes straight to the error
        // listener.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonRequest);


    }

    private void parseResponse(JSONObject response, boolean isNextPage) {
        // The size is read before the list may be replaced. After a next page of 15 is appended to
        // 15 existing items, oldsize is 15, so the scroll lands on the first new row.
        int oldsize = newsArrayList.size();
        // A first-page load starts a new list, while a next-page load appends to the current one.
        if (!isNextPage)
            newsArrayList = new ArrayList<>();

        try {
            // Each entry needs all five keys. If one is missing, a JSONException jumps to the
            // outer catch, keeping the entries parsed so far and leaving nextPageUrl unchanged.
            JSONArray jsonArray = response.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                News news = new News();
                news.setContent(object.getString("content"));
                news.setImage(object.getString("image"));
                news.setId(object.getInt("id"));
                news.setTitle(object.getString("title"));
                news.setDate(object.getString("updated_at"));
                newsArrayList.add(news);
            }

            try {

                // org.json returns the text "null" for a JSON null. That value, an empty string, a
                // missing key or any runtime error all reset nextPageUrl to "1", which hides
                // load-more.
                if (!response.getString("next_page_url").equals(null)) {

                    if (response.getString("next_page_url").equals("null") ||
                            response.getString("next_page_url").equals("null") ||
                            response.getString("next_page_url").equals("")
                        )
                        nextPageUrl = "1";
                    else
                        nextPageUrl = response.getString("next_page_url");
                } else
                    nextPageUrl = "1";


            } catch (JSONException e) {
                e.printStackTrace();
                nextPageUrl = "1";
            }catch(RuntimeException e){
                e.printStackTrace();
                nextPageUrl ="1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NewsAdapter adapterNews;
        // A new adapter is built on every response. Its boolean tells it whether to offer a
        // load-more entry, which is true only when a real next-page URL was stored.
        if (nextPageUrl.length() > 1) {
            adapterNews = new NewsAdapter(getActivity(), newsArrayList, true, this);

        } else {
            adapterNews = new NewsAdapter(getActivity(), newsArrayList, false, this);

        }
        listNews.setAdapter(adapterNews);
        // a next page keeps the list at the first row it added
        if (isNextPage) {
            listNews.scrollToPosition(oldsize);
        }


    }

    private void findView(View view) {

        newsNoInternetImageLay = (RelativeLayout) view.findViewById(R.id.news_no_internet_image_lay);
        newsNoInternetImageLayText = (TextView) view.findViewById(R.id.news_no_internet_image_lay_text);
        // Applies the custom font to the no-connection message.
        newsNoInternetImageLayText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        listNews = (RecyclerView) view.findViewById(R.id.list_news);
        listNews.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeMovieHits);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark),
                ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                ContextCompat.getColor(getActivity(), R.color.colorHighlight));

        // Pull-to-refresh calls back into onRefresh on this fragment.
        mSwipeRefreshLayout.setOnRefreshListener(this);

    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is hidden at once; progress is shown by the fragment's own loading
        // indicator, which getNews(false) makes visible.
        getNews(false);
        mSwipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onNewsItemSelect(String title, String data, String messange, String uri) {
        // The four values are passed as string extras under these exact keys, including the
        // spelling "messange", so NewsActivity must read the same keys.
        Intent intent = new Intent(getActivity().getApplicationContext(), NewsActivity.class);

        intent.putExtra("title", title);
        intent.putExtra("data", data);
        intent.putExtra("messange", messange);
        intent.putExtra("uri", uri);
        startActivity(intent);
    }

    @Override
    public void onNewsLoadMoreSelected() {
        // Called by the adapter's load-more entry; nextPageUrl must already hold a real URL, which
        // the adapter flag set in parseResponse ensures.
        getNews(true);
    }

    /**
     * Shows the loading indicator inside the inflated layout; it needs the view field set in
     * onCreateView.
     */
    void startAnim() {
        view.findViewById(R.id.news_list_avloadingIndicatorView).setVisibility(View.VISIBLE);
    }

    void stopAnim() {
        view.findViewById(R.id.news_list_avloadingIndicatorView).setVisibility(View.GONE);
    }


}
