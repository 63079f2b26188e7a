/*
 * Lets a signed-in user report an issue by sending a title and a message as a POST request. The
 * send button checks both fields, then sendMessange shows the loader, disables the button and
 * queues one Volley request; both callbacks hide the loader and re-enable the button. A reply
 * holding an "errors" object counts as failure, any other reply as success, and success clears the
 * form. An HTTP 401 error sends the user to LoginActivity after a two-second delay.
 */
package mobility.ge.lilomall.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.Map;

import mobility.ge.lilomall.CustomRequest;
import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ProblemsActivity extends BaseActivity {
    private static final String TAG = "ProblemsActivity" ;

    private Toolbar toolbar;
    private ImageView problemsLeftArrow;
    private TextView problemsHeaderText;
    private GridView gridView;
    private TextView  problemsTitleTitle;
    private EditText  problemsTitleText;

    private EditText  problemsText;
    private ImageView  problemsTakePhoto;
    private ImageView  problemsUploadPhoto;
    private Button  problemsSend;




    /**
     * The layout must be set before findViews, and findViews must run before addClicks, because
     * addClicks attaches listeners to the fields findViews fills.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problems);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViews();
        addClicks();
    }

    /**
     * Shows or hides the loading indicator, looking the view up again on each call.
     */
    void startAnim(){
        findViewById(R.id.problems_avloadingIndicatorView).setVisibility(View.VISIBLE);
    }
    void stopAnim(){
        findViewById(R.id.problems_avloadingIndicatorView).setVisibility(View.GONE);
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        problemsLeftArrow = (ImageView) findViewById(R.id.problems_left_arrow);
        problemsHeaderText = (TextView) findViewById(R.id.problems_header_text);
        gridView = (GridView) findViewById(R.id.problems_grid);
        // The header and send button use the capitals font, and the title label and both inputs
        // use the plain one.
        problemsHeaderText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",this));
        problemsTitleTitle = (TextView) findViewById(R.id.problems_title_title);
        problemsTitleText = (EditText) findViewById(R.id.problems_title_text);
        problemsText = (EditText) findViewById(R.id.problems_text);
        problemsTakePhoto = (ImageView) findViewById(R.id.problems_take_photo);
        problemsUploadPhoto = (ImageView) findViewById(R.id.problems_upload_photo);
        problemsSend = (Button) findViewById(R.id.problems_send);
        problemsTitleTitle.setTypeface(CustomFontHelper.getCustomFont("Geo",this));
        problemsTitleText.setTypeface(CustomFontHelper.getCustomFont("Geo",this));
        problemsText.setTypeface(CustomFontHelper.getCustomFont("Geo",this));
        problemsSend.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",this));
    }

    private void addClicks() {
        problemsSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyGlobals.hideKeyboard(ProblemsActivity.this);

                // A title that is empty, or only whitespace, fails this check: "   " becomes ""
                // after both replaceAll calls, giving length 0, so the no-title popup shows and
                // nothing is sent.
                if (problemsTitleText.getText().toString().matches("")
                        || problemsTitleText.getText().toString()
                        .replaceAll("^\\s+", "")
                        .replaceAll("\\s+$", "")
                        .length() <= 0
                        ){
                    MyGlobals.showCustomPopup(getString(R.string.no_messange_title),ProblemsActivity.this,true);

                }else if  (problemsText.getText().toString().matches("")
                || problemsText.getText().toString()
                        .replaceAll("^\\s+", "")
                        .replaceAll("\\s+$", "")
                        .length() <= 0
                ){
                    // The message is checked only after the title passes, so one click shows at
                    // most one popup.
                    MyGlobals.showCustomPopup(getString(R.string.no_message_text),ProblemsActivity.this,true);
                }else {
                    // Validation only rejects blank fields; the values sent are the untrimmed
                    // texts.
                    sendMessange();
                }

            }
        });

        // Installs the toolbar as the action bar, while the left arrow triggers the same back
        // navigation as the system back button.
        setSupportActionBar(toolbar);
        problemsLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void sendMessange() {
        startAnim();
        // Blocks further taps while the request is pending, so one send cannot be queued twice;
        // each callback makes the button clickable again.
        problemsSend.setClickable(false);

        // The path is built from the base URL, the saved language preference passed through
        // getLanguagePref, and the issue endpoint.
        String requestUrl = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG)) + "/api/profile/issue";

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        Map<String, String> params = new ArrayMap<String, String>();

        params.put("text", problemsText.getText().toString());
        params.put("title", problemsTitleText.getText().toString());


        // These headers go to the CustomRequest constructor, and the getHeaders override below
        // builds the same three entries again.
        Map<String, String> mHeaders = new ArrayMap<>();
        mHeaders.put("Api-Authorization", "API_KEY_PLACEHOLDER");
        mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
        mHeaders.put("Authorization", getStringPreference("token"));



        CustomRequest jsObjRequest = new CustomRequest(this, Request.Method.POST, requestUrl, params, mHeaders,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "onResponse: " + response);
                        stopAnim();
                        problemsSend.setClickable(true);
                        try {
                            // getJSONObject throws JSONException when "errors" is missing or not
                            // an object, so reaching the next line means the server reported
                            // errors.
                            response.getJSONObject("errors");

							MyGlobals.showCustomPopup(getString(R.string.message_dont_send), ProblemsActivity.this, true);
                        } catch (JSONException e) {
							// This catch is the success path: with no "errors" object the message
							// counts as sent and both inputs are cleared for a new report.
							MyGlobals.showCustomPopup(getString(R.string.message_send), ProblemsActivity.this, true);
                            e.printStackTrace();
                            problemsTitleText.setText("");
                            problemsText.setText("");


                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: ",error );
                stopAnim();
                problemsSend.setClickable(true);
                NetworkResponse response = error.networkResponse;
                // networkResponse is null when no HTTP reply arrived, such as on a timeout or with
                // no connection, so those cases take the generic no-connection branch.
                if(response != null && response.statusCode == 401){
                    MyGlobals.showCustomPopup(getString(R.string.error_login_again),ProblemsActivity.this,true);
                    // A 2000 ms timer with empty ticks keeps the popup visible before
                    // LoginActivity opens with start_with_login set, and finish removes this
                    // screen from the back stack.
                    new CountDownTimer(2000,100){
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            try {
                                Intent i = new Intent(ProblemsActivity.this, LoginActivity.class);
                                i.putExtra("start_with_login", true);
                                startActivity(i);
                                finish();
                            }catch (NullPointerException e){
                                Log.e(TAG, "onFinish: ",e );
                            }
                        }
                    }.start();
                }else {
                    // BadTokenException is caught because the popup can fail if this activity's
                    // window is gone by the time the error arrives.
                    try {
                        MyGlobals.showCustomPopup(getString(R.string.no_connect),ProblemsActivity.this,true);
                    }catch (WindowManager.BadTokenException e){
                        e.printStackTrace();
                    }

                }
            }



        }) /** passing some request headers* */
        {
            // Volley reads getHeaders when it sends the request, so this method sets the headers
            // actually sent, with the saved token as Authorization.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> mHeaders = new ArrayMap<>();
                mHeaders.put("Api-Authorization", "API_KEY_PLACEHOLDER");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
                mHeaders.put("Authorization", getStringPreference("token"));


                return mHeaders;
            }
        };

        // A 10 second timeout with 0 retries gives a single attempt, so the backoff multiplier has
        // no effect.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        // Caching is turned off so every POST goes to the server.
        jsObjRequest.setShouldCache(false);
        //add request to queue
        requestQueue.add(jsObjRequest);

    }
}
