/*
 * Shows the signed-in user's messages as a paged, searchable list and opens a detail screen when
 * one is tapped. Every resume, pull-to-refresh or retry tap calls getMessanges, which sends an
 * authorised GET through the shared Volley queue; on success parseResponse replaces or extends
 * messangesArrayList, records the next page URL and installs a new adapter. messangesArrayList
 * holds every loaded message, while messangesArrayListToClick holds whatever the adapter currently
 * shows, so a tapped position maps to the right item. nextPageUrl is "1" when there is no further
 * page and otherwise holds the next page URL, which also sets the adapter's last flag.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import mobility.ge.lilomall.adapters.MessangesAdapter;
import mobility.ge.lilomall.clicklistener.ClickListener;
import mobility.ge.lilomall.clicklistener.RecyclerTouchListener;
import mobility.ge.lilomall.entity.Messanges;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessangesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MessangesActivity";
    private Toolbar toolbar;
    private ImageView messangesLeftArrow;
    private RelativeLayout messangesListNoInternetImageLay;
    private EditText messangesEditText;
    private TextView messangesText;
    private TextView messangesListNoInternetImageLayText;
    private ImageView messangesSearch;
    private SwipeRefreshLayout messangesListSwipe;
    private AVLoadingIndicatorView avloadingIndicatorViewMessangesList;
    private RecyclerView recyclerView;
    private MessangesAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private TextWatcher myTextWatcher;
    /**
     * List behind the adapter now on screen, either the filtered search result or the full list;
     * click positions index into it.
     */
    private ArrayList<Messanges> messangesArrayListToClick = new ArrayList<>();
    private ArrayList<Messanges> messangesArrayList = new ArrayList<>();
    /**
     * Any value longer than one character means another page exists; "1" is the no-more-pages
     * marker.
     */
    private String nextPageUrl = "1";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messanges);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViews();
        addClicks();
    }

    /**
     * Case-insensitive substring match on titles only, in list order; a new list is returned each
     * call, so messangesArrayList is never changed by a search.
     */
    private ArrayList<Messanges> search(String query) {
        ArrayList<Messanges> mMessangesList = new ArrayList<>();
        for (int j = 0; j < messangesArrayList.size(); j++) {
            if (messangesArrayList.get(j).getTitle().toLowerCase().contains(query.toLowerCase()))
                mMessangesList.add(messangesArrayList.get(j));
        }

        return mMessangesList;
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        messangesLeftArrow = (ImageView) findViewById(R.id.messanges_left_arrow);
        messangesEditText = (EditText) findViewById(R.id.messanges_edit_text);
        messangesText = (TextView) findViewById(R.id.messanges_text);
        messangesSearch = (ImageView) findViewById(R.id.messanges_search);
        messangesListSwipe = (SwipeRefreshLayout) findViewById(R.id.messanges_list_swipe);
        avloadingIndicatorViewMessangesList = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView_messanges_list);
        messangesListNoInternetImageLay = (RelativeLayout) findViewById(R.id.messanges_list_no_internet_image_lay);
        messangesListNoInternetImageLayText = (TextView) findViewById(R.id.messanges_list_no_internet_image_lay_text);
        recyclerView = (RecyclerView) findViewById(R.id.messanges_list);

        messangesListNoInternetImageLayText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        messangesEditText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        messangesText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));

    }

    private void addClicks() {

        // Pull-to-refresh goes to onRefresh below, which reloads page one.
        messangesListSwipe.setColorSchemeColors(ContextCompat.getColor(MessangesActivity.this, R.color.colorPrimaryDark), ContextCompat.getColor(MessangesActivity.this, R.color.colorPrimary), ContextCompat.getColor(MessangesActivity.this, R.color.colorHighlight));
        messangesListSwipe.setOnRefreshListener(this);

        setSupportActionBar(toolbar);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A tapped position reads from messangesArrayListToClick, not messangesArrayList, so taps
        // stay correct while a search filter is shown.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(MessangesActivity.this, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                try {
                    Intent nextActivity = new Intent(MessangesActivity.this, DetileMessaneActivity.class);
                    // Extras are read before the list is reset on the next lines, because position
                    // still refers to the filtered list the user tapped.
                    nextActivity.putExtra("id", messangesArrayListToClick.get(position).getId());
                    nextActivity.putExtra("activity_title", messangesArrayListToClick.get(position).getTitle());
                    messangesArrayListToClick = messangesArrayList;
                    // The watcher is detached before the text is cleared, so setText("") does not
                    // fire onTextChanged and build a second adapter.
                    messangesEditText.removeTextChangedListener(myTextWatcher);
                    messangesEditText.setText("");
                    if (nextPageUrl.length() > 1) {
                        recyclerView.setAdapter(new MessangesAdapter(MessangesActivity.this, 0, messangesArrayList, true));
                    } else {
                        recyclerView.setAdapter(new MessangesAdapter(MessangesActivity.this, 0, messangesArrayList, false));
                    }
                    messangesEditText.setVisibility(View.GONE);
                    messangesText.setVisibility(View.VISIBLE);
                    startActivity(nextActivity);
                } catch (Exception e) {
                    // A position past the end of messangesArrayListToClick makes get throw; the
                    // catch then loads the next page. For example, with 15 rows shown, position 15
                    // lands here.
                    e.printStackTrace();
                    getMessanges(true);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Attached only while the search box is open, so typing filters live and closing the box
        // stops filtering.
        myTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query shows the whole list again, with its load-more row.
                if (s.length() != 0) {
                    recyclerView.setAdapter(new MessangesAdapter(MessangesActivity.this, 0, search(s.toString()), false));
                    // Kept in step with the adapter just set, so click positions index the
                    // filtered rows.
                    messangesArrayListToClick = search(s.toString());
                } else {
                    recyclerView.setAdapter(new MessangesAdapter(MessangesActivity.this, 0, messangesArrayList, nextPageUrl.length() > 1));
                    messangesArrayListToClick = messangesArrayList;
                }
            }

            public void afterTextChanged(Editable s) {
            }
        };


        // Toggles between the title text and the search box; either way the click list starts as
        // the full list.
        messangesSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (messangesEditText.getVisibility() == View.VISIBLE) {
                    messangesArrayListToClick = messangesArrayList;
                    messangesEditText.removeTextChangedListener(myTextWatcher);
                    // Cleared after the watcher is removed, so this reset does not rebuild the
                    // adapter a second time.
                    messangesEditText.setText("");
                    if (nextPageUrl.length() > 1) {
                        recyclerView.setAdapter(new MessangesAdapter(MessangesActivity.this, 0, messangesArrayList, true));
                    } else {
                        recyclerView.setAdapter(new MessangesAdapter(MessangesActivity.this, 0, messangesArrayList, false));
                    }
                    messangesEditText.setVisibility(View.GONE);
                    messangesText.setVisibility(View.VISIBLE);
                } else {
                    messangesArrayListToClick = messangesArrayList;
                    // Cleared before the watcher is attached, so any old text is dropped without a
                    // filter pass.
                    messangesEditText.setText("");
                    messangesEditText.addTextChangedListener(myTextWatcher);
                    messangesEditText.setVisibility(View.VISIBLE);
                    messangesText.setVisibility(View.GONE);
                    messangesEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Opens the soft keyboard for the box that just took focus.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });


        messangesLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onBackPressed();
            }
        });


        // Shown only when a load fails with nothing loaded; tapping retries page one.
        messangesListNoInternetImageLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessanges(false);
            }
        });

    }

    /**
     * Loads page one when isNextPage is false, or the stored next page when true; the outcome
     * reaches parseResponse on success or the error branch below.
     */
    private void getMessanges(final boolean isNextPage) {

        startAnim();
        messangesListNoInternetImageLay.setVisibility(View.GONE);
        // Page one is built from the base URL, the language segment taken from the saved language,
        // and a fixed page size of 15.
        String url = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG)) + "/api/profile/messages?perPage=" + "15";
        if (isNextPage)
            url = nextPageUrl + "&perPage=" + "15";
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        Map<String, String> mHeaders = new ArrayMap<>();
        mHeaders.put("Api-Authorization", "YOUR_API_AUTHORIZATION_KEY");
        mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
        mHeaders.put("Authorization", getStringPreference("token"));

        // The headers map is passed in, and getHeaders is also overridden below, so Volley gets
        // the three headers from the override, with the token read again when it asks.
        CustomRequest jsObjRequest = new CustomRequest(MessangesActivity.this,
                Request.Method.GET, url, mHeaders, mHeaders,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject myResponse) {

                        Log.d(TAG, "onResponse: " + myResponse);
                        stopAnim();
                        parseResponse(myResponse, isNextPage);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: ", error);

                stopAnim();

                NetworkResponse networkResponse = error.networkResponse;
                // A 401 shows the re-login popup, then after two seconds opens MainActivity with
                // start_with_login set and finishes this screen; the 100 ms ticks do nothing.
                if (networkResponse != null && networkResponse.statusCode == 401) {
                    MyGlobals.showCustomPopup(getString(R.string.error_login_again), MessangesActivity.this, false);
                    new CountDownTimer(2000, 100) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            try {
                                Intent nextActivity = new Intent(MessangesActivity.this, MainActivity.class);
                                nextActivity.putExtra("start_with_login", true);
                                startActivity(nextActivity);
                                finish();
                            } catch (NullPointerException e) {
                                Log.e(TAG, "onFinish: ", e);
                            }
                        }

                    }.start();
                } else {
                    try {
                        // Other failures keep an already filled list on screen and only show a
                        // popup, worded by whether a next page or a reload failed; with an empty
                        // list the retry layout appears instead.
                        if (messangesArrayList.size() > 0) {
                            if (isNextPage) {
                                MyGlobals.showCustomPopup(getString(R.string.no_connect), MessangesActivity.this, false);
                            } else {
                                MyGlobals.showCustomPopup(getString(R.string.cant_reload), MessangesActivity.this, false);
                            }
                        } else {
                            messangesListNoInternetImageLay.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        messangesListNoInternetImageLay.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> mHeaders = new ArrayMap<>();
                mHeaders.put("Api-Authorization", "YOUR_API_AUTHORIZATION_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
                mHeaders.put("Authorization", getStringPreference("token"));
                return mHeaders;
            }
        };

        // A 5000 ms timeout with zero retries, so one slow or failed attempt goes straight to the
        // error listener.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is off, so each reload gets fresh data from the server.
        jsObjRequest.setShouldCache(false);

        requestQueue.add(jsObjRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page one every time the screen returns to the foreground, including after the
        // detail screen closes.
        getMessanges(false);
    }

    private void parseResponse(JSONObject response, boolean isNextPage) {

        // Size before parsing marks where new rows begin. For example, 15 loaded rows plus a next
        // page of 15 scrolls to position 15.
        int preParseAdapterSize = messangesArrayList.size();
        if (!isNextPage) {
            // A reload swaps in a new list object; messangesArrayListToClick still points to the
            // old one until it is reassigned further down.
            messangesArrayList = new ArrayList<>();
        }
        JSONArray data_array;
        try {
            // A missing key, a JSON null (which getString returns as "null"), an empty string or
            // any exception all reset nextPageUrl to "1", which turns off the next page flag.
            if (response.getString("next_page_url").equals(null))
                nextPageUrl = "1";
            else if (response.getString("next_page_url").equals("null"))
                nextPageUrl = "1";
            else if (response.getString("next_page_url").equals("null"))
                nextPageUrl = "1";
            else if (response.getString("next_page_url").equals(""))
                nextPageUrl = "1";
            else nextPageUrl = response.getString("next_page_url");
        } catch (JSONException e) {
            e.printStackTrace();
            nextPageUrl = "1";
        } catch (RuntimeException e) {
            e.printStackTrace();
            nextPageUrl = "1";
        }
        try {
            data_array = response.getJSONArray("data");

            // id, complete and title are required: if any is missing, parsing returns early,
            // keeping rows already added but leaving the adapter unchanged. updated_at and
            // seen_user are optional and left unset when absent.
            Messanges messanges = null;
            try {
                for (int i = 0; i < data_array.length(); ++i) {
                    JSONObject rec = data_array.getJSONObject(i);
                    messanges = new Messanges();
                    messanges.setId(rec.getInt("id"));
                    messanges.setComplete(rec.getString("complete"));
                    messanges.setTitle(rec.getString("title"));
                    try {
                        messanges.setDate(rec.getString("updated_at"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        messanges.setSeen(rec.getString("seen_user"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    messangesArrayList.add(messanges);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The last adapter argument is true only when another page exists.
        if (nextPageUrl.length() > 1) {
            adapter = new MessangesAdapter(this, 0, messangesArrayList, true);
        } else {
            adapter = new MessangesAdapter(this, 0, messangesArrayList, false);
        }

        // Points taps at the freshly parsed full list; any search text still in the box is not
        // applied here.
        messangesArrayListToClick = messangesArrayList;
        recyclerView.setAdapter(adapter);
        // a next page keeps the list at the first row it added
        if (isNextPage) {
            recyclerView.scrollToPosition(preParseAdapterSize);
        }
        // A response with no messages at all, on page one, shows a popup instead of an empty
        // screen.
        if (messangesArrayList.size() < 1) {
            MyGlobals.showCustomPopup(getString(R.string.no_messages), MessangesActivity.this, true);
        }
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
    }

    /**
     * Looks the indicator up by id each call rather than using the field set in findViews.
     */
    void startAnim() {

        findViewById(R.id.avloadingIndicatorView_messanges_list).setVisibility(View.VISIBLE);
    }

    void stopAnim() {

        findViewById(R.id.avloadingIndicatorView_messanges_list).setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        getMessanges(false);
        messangesListSwipe.setRefreshing(false);
    }
}
