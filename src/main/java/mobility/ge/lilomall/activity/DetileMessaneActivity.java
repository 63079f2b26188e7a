/*
 * Shows one message thread loaded from the server for the id passed in the intent, lets the user
 * filter it on the device and post a reply. onCreate binds the views and then the listeners.
 * onResume, pull-to-refresh, the no-connection panel and a successful send each call
 * getMessanges(false), which GETs the thread and hands the JSON to parseResponse; that method
 * rebuilds messangesArrayList and sets a fresh adapter. getMessanges(true) POSTs the typed text to
 * the same URL and, when the reply has no "errors" object, clears the field and reloads. The
 * filter reads messangesArrayList, so it only sees the thread as last loaded.
 */
package mobility.ge.lilomall.activity;

import android.content.Context;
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
import mobility.ge.lilomall.adapters.DetailMessangesAdapter;
import mobility.ge.lilomall.entity.Messanges;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe layout can call onRefresh directly.
 */
public class DetileMessaneActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final  String TAG = "DetileMessaneActivity";
    private RecyclerView deileMessangeList;
    private ImageView deileMessangeUploadImage;
    private ImageView deileMessangeChooseImage;
    private EditText deileMessangeSendMesangeText;
    private ImageView deileMessangeSendMesangeArrow;
    /**
     * Thread id from the "id" extra; it stays 0 when the intent has no extras. It is appended to
     * the request URL and copied into every parsed message.
     */
    private int id = 0;
    /**
     * The full thread as last parsed. parseResponse replaces it with a new list rather than
     * clearing it, and search and the "show all" paths read it.
     */
    private ArrayList<Messanges> messangesArrayList = new ArrayList<>();
    private RelativeLayout messangesListNoInternetImageLay;
    private Toolbar toolbar;
    private EditText detailMessangesEditText;
    private ImageView detailMessangesLeftArrow;
    private ImageView detailMessangesSearch;
    /**
     * Only attached while the search field is open, so the list is filtered on each keystroke
     * there and nowhere else.
     */
    private TextWatcher myTextWatcher;
    /**
     * Kept as a field so parseResponse can scroll to the newest message after each load.
     */
    private LinearLayoutManager linearLayoutManager;
    private TextView detailMessangesText;
    private SwipeRefreshLayout deileMessangeListSwipe;
    private TextView deileMessangeListNoInternetImageLayText;
    private AVLoadingIndicatorView avloadingIndicatorViewDeileMessangeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_messane);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // findViews must run first, because addClicks reads the view fields it fills.
        findViews();
        addClicks();
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        detailMessangesLeftArrow = (ImageView) findViewById(R.id.detail_messanges_left_arrow);
        detailMessangesEditText = (EditText) findViewById(R.id.detail_messanges_edit_text);
        detailMessangesText = (TextView) findViewById(R.id.detail_messanges_text);
        detailMessangesSearch = (ImageView) findViewById(R.id.detail_messanges_search);
        deileMessangeList = (RecyclerView) findViewById(R.id.deile_messange_list);
        deileMessangeUploadImage = (ImageView) findViewById(R.id.deile_messange_upload_image);
        deileMessangeChooseImage = (ImageView) findViewById(R.id.deile_messange_choose_image);
        deileMessangeSendMesangeText = (EditText) findViewById(R.id.deile_messange_send_mesange_text);
        deileMessangeSendMesangeArrow = (ImageView) findViewById(R.id.deile_messange_send_mesange_arrow);
        deileMessangeListSwipe = (SwipeRefreshLayout) findViewById(R.id.deile_messange_list_swipe);
        messangesListNoInternetImageLay = (RelativeLayout) findViewById(R.id.deile_messange_list_no_internet_image_lay);
        deileMessangeListNoInternetImageLayText = (TextView) findViewById(R.id.deile_messange_list_no_internet_image_lay_text);
        deileMessangeListNoInternetImageLayText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",this));
        deileMessangeSendMesangeText.setTypeface(CustomFontHelper.getCustomFont("Geo",this));
        detailMessangesEditText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",this));
        detailMessangesText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",this));

    }

    private void addClicks() {
        // The id must be read before onResume fires the first getMessanges, and it is, since
        // onCreate runs first.
        Bundle extras = getIntent().getExtras();
        if (extras != null){

            // getInt returns 0 when the key is missing.
            id = extras.getInt("id");
            detailMessangesText.setText(extras.getString("activity_title"));
        }

        setSupportActionBar(toolbar);

        linearLayoutManager = new LinearLayoutManager(this);
        deileMessangeList.setLayoutManager(linearLayoutManager);
        deileMessangeListSwipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark), ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorHighlight));
        // A pull gesture calls onRefresh, which reloads the thread.
        deileMessangeListSwipe.setOnRefreshListener(this);


        detailMessangesLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyGlobals.hideKeyboard(DetileMessaneActivity.this);
                onBackPressed();
            }
        });


        detailMessangesSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailMessangesEditText.getVisibility() == View.VISIBLE){
                    detailMessangesEditText.setVisibility(View.GONE);
                    detailMessangesText.setVisibility(View.VISIBLE);
                    MyGlobals.hideKeyboard(DetileMessaneActivity.this);
                } else {
                    detailMessangesEditText.setVisibility(View.VISIBLE);
                    detailMessangesText.setVisibility(View.GONE);

                }
            }
        });

        deileMessangeSendMesangeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends only when the text has something besides whitespace. For example, "   "
                // has length 3 but is empty after stripping leading and trailing whitespace, so
                // nothing is sent. The untrimmed text is what goes in the request.
                if (deileMessangeSendMesangeText.getText().toString().length() > 0 && deileMessangeSendMesangeText.getText().toString().replaceAll("^\\s+", "").replaceAll("\\s+$", "").length() > 0){
                    MyGlobals.hideKeyboard(DetileMessaneActivity.this);
                    // true selects POST and the send-result handling in getMessanges.
                    getMessanges(true);
                }
            }
        });

        // Tapping the no-connection panel retries the GET.
        messangesListNoInternetImageLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMessanges(false);
            }
        });

        myTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke builds a new adapter over a filtered copy, so the full list in
                // messangesArrayList is never changed by filtering.
                if (s.length() != 0) {

                    deileMessangeList.setAdapter(new DetailMessangesAdapter(DetileMessaneActivity.this,search(s.toString())));

                } else {
                    // an emptied query shows the whole thread again
                    deileMessangeList.setAdapter(new DetailMessangesAdapter(DetileMessaneActivity.this,messangesArrayList));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };


        // Opening clears the field before adding the watcher, so the clear triggers no filter.
        // Closing removes the watcher before clearing, then restores the full list itself.
        detailMessangesSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyGlobals.hideKeyboard(DetileMessaneActivity.this);
                if (detailMessangesEditText.getVisibility() == View.VISIBLE){
                    detailMessangesEditText.removeTextChangedListener(myTextWatcher);
                    detailMessangesEditText.setText("");
                    deileMessangeList.setAdapter(new DetailMessangesAdapter(DetileMessaneActivity.this,messangesArrayList));
                    detailMessangesEditText.setVisibility(View.GONE);
                    detailMessangesText.setVisibility(View.VISIBLE);

                } else {
                    detailMessangesEditText.setText("");
                    detailMessangesEditText.addTextChangedListener(myTextWatcher);
                    detailMessangesEditText.setVisibility(View.VISIBLE);
                    detailMessangesText.setVisibility(View.GONE);
                    detailMessangesEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Raises the soft keyboard for the field that just took focus.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);


                }
            }
        });

    }


    /**
     * Case-insensitive substring match on each message's text. For example, "ELL" matches "Hello".
     * The result is a new list, empty when nothing matches. The local list shadows the field, so
     * the field is reached through this.
     */
    private ArrayList<Messanges> search(String s){

        ArrayList<Messanges> messangesArrayList = new ArrayList<>();
        for (int i=0;i<this.messangesArrayList.size();i++){
            if (this.messangesArrayList.get(i).getText().toLowerCase().contains(s.toLowerCase())){
                messangesArrayList.add(this.messangesArrayList.get(i));
            }
        }

        return messangesArrayList;
    }


    /**
     * Handles both loading (isSend false, GET) and sending (isSend true, POST) against the same
     * thread URL. It hides the no-connection panel and shows the loader until a callback runs.
     */
    private void getMessanges(final boolean isSend) {

        startAnim();
        messangesListNoInternetImageLay.setVisibility(View.GONE);

        String url = MyGlobals.BASE_URL + "api/profile/messages/" + id;

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        Map<String, String> params = new ArrayMap<>();
        // The text field's current content is put into params for both methods.
        params.put("text", deileMessangeSendMesangeText.getText().toString());

        final Map<String, String> mHeaders = new ArrayMap<>();
        mHeaders.put("Api-Authorization", "YOUR_API_AUTHORIZATION_KEY");
        mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
        // The stored token already carries the "Bearer " prefix added at login.
        mHeaders.put("Authorization", getStringPreference("token"));

        int method = Request.Method.POST;
        if (!isSend){
            method = Request.Method.GET;
        }

        CustomRequest jsObjRequest = new CustomRequest(this, method, url, params, mHeaders, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "onResponse: " + response);
                stopAnim();
                // A GET reply is the thread itself.
                if (!isSend){
                    parseResponse(response);
                } else {
                    // The send outcome depends on whether the reply has an "errors" object.
                    // getJSONObject throws JSONException when it is missing, so the catch branch
                    // is the success path: it shows the sent popup, clears the field and reloads
                    // the thread.
                    try {
                        JSONObject errors = response.getJSONObject("errors");
                        MyGlobals.showCustomPopup(getString(R.string.message_dont_send),DetileMessaneActivity.this,true);
                    } catch (JSONException e) {
                        MyGlobals.showCustomPopup(getString(R.string.message_send),DetileMessaneActivity.this,true);
                        e.printStackTrace();
                        deileMessangeSendMesangeText.setText("");
                        getMessanges(false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: ", error);
                stopAnim();
                NetworkResponse response = error.networkResponse;
                // On 401 the user is told to log in again, and after a 1000 ms timer the login
                // screen opens with start_with_login set and this screen finishes.
                if (response != null && response.statusCode == 401){
                    MyGlobals.showCustomPopup(getString(R.string.error_login_again),DetileMessaneActivity.this,true);
                    CountDownTimer countDownTimer = new CountDownTimer(1000, 100) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {

                            try {
                                Intent intent = new Intent(DetileMessaneActivity.this, LoginActivity.class);
                                intent.putExtra("start_with_login",true);
                                startActivity(intent);
                                finish();
                            } catch (NullPointerException e){
                                Log.e(TAG, "onFinish: ",e );
                            }
                        }

                    }.start();
                } else {

                    try {
                        // For any other failure, a thread already on screen is kept and a
                        // cant_reload popup appears. With nothing loaded, the no-connection panel
                        // is shown instead.
                        if (messangesArrayList.size() > 0){
                            MyGlobals.showCustomPopup(getString(R.string.cant_reload),DetileMessaneActivity.this,false);
                        } else {
                            messangesListNoInternetImageLay.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        messangesListNoInternetImageLay.setVisibility(View.VISIBLE);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> mHeaders = new ArrayMap<>();
                mHeaders.put("Api-Authorization", "YOUR_API_AUTHORIZATION_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
                mHeaders.put("Authorization", getStringPreference("token"));

                return mHeaders;
            }
        };

        // 10 s timeout and zero retries, so a timed-out POST is not re-sent. Caching is off, so
        // every reload reaches the server.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, including right after onCreate.
        getMessanges(false);
    }

    private void parseResponse(JSONObject response) {

        // A fresh list replaces the old one before parsing. Adapters built earlier keep pointing
        // at the previous list.
        messangesArrayList = new ArrayList<>();

        try {
            JSONArray items = response.getJSONArray("items");
            for (int i = 0; i < items.length(); i++){
                JSONObject object = items.getJSONObject(i);
                Messanges messanges = new Messanges();
                // Every message gets the thread id. Its own id is kept separately in message_id.
                messanges.setId(id);
                messanges.setFrom_admin(object.getString("from_admin"));
                messanges.setText(object.getString("text"));
                messanges.setDate(object.getString("created_at"));
                messanges.setMessage_id(object.getString("message_id"));

                messangesArrayList.add(messanges);
            }
            deileMessangeList.setLayoutManager(linearLayoutManager);
            // Scrolls to the last index so the newest message is in view. For 5 messages that is
            // index 4.
            linearLayoutManager.scrollToPositionWithOffset(messangesArrayList.size()-1,0);
            DetailMessangesAdapter detailMessangesAdapter = new DetailMessangesAdapter(DetileMessaneActivity.this,messangesArrayList);
            deileMessangeList.setAdapter(detailMessangesAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after the back navigation has been handled.
        MyGlobals.hideKeyboard(this);
    }

    /**
     * startAnim and stopAnim look the loading indicator up by id on each call. stopAnim runs first
     * in both request callbacks.
     */
    void startAnim(){
        findViewById(R.id.avloadingIndicatorView_deile_messange_list).setVisibility(View.VISIBLE);
    }

    void stopAnim(){
        findViewById(R.id.avloadingIndicatorView_deile_messange_list).setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        getMessanges(false);
        // The swipe spinner is stopped at once. Progress is shown by the indicator that startAnim
        // turns on.
        deileMessangeListSwipe.setRefreshing(false);
    }
}
