/*
 * Splash screen that settles the saved language to "en_US" or "ka", shows a static image for three
 * seconds, then routes the user. Without the "auto_login" preference it opens LoginActivity. With
 * it, loginUser posts the stored credentials to api/login. parseResponse then stores "Bearer "
 * plus the returned token in preferences and in User, and opens MainActivity. A network error or a
 * reply without "token" falls back to LoginActivity. The slider methods build pages from a
 * "sliders" reply and swap the image for the slider once it is filled.
 */
package mobility.ge.lilomall.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.Map;

import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.customviews.MyTextSliderView;
import mobility.ge.lilomall.entity.User;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The slider click and page-change callbacks only log.
 */
public class FirstActivity extends BaseActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    private SliderLayout mDemoSlider;
    private ImageView imageView;
    /**
     * Held so onDestroy can cancel the pending routing.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Anything other than "en_US", including null, becomes "ka". For example, a saved "ru" is
        // rewritten to "ka".
        if (getLanguage() != null){
            if (getLanguage().equals("en_US")){
                setLanguage("en_US");
            } else {
                setLanguage("ka");
            }
        } else {
            setLanguage("ka");
        }

        mDemoSlider = (SliderLayout)findViewById(R.id.slider_first);
        imageView = (ImageView) findViewById(R.id.first_image);
        // The slider stays hidden, with the static image showing, until parseSliderResponse
        // completes.
        mDemoSlider.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is installed as the action bar and then hidden on this screen.
        getSupportActionBar().hide();

        // Runs 3000 ms in total. The 100 ms ticks do nothing; only onFinish routes.
        countDownTimer = new CountDownTimer(3000, 100) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The auto_login flag decides whether the stored username and password are sent.
                if (getBoolPreference("auto_login")){
                    loginUser();
                } else {
                    startActivity(new Intent(FirstActivity.this, LoginActivity.class));
                    finish();
                }
            }

        }.start();

    }

    @Override
    protected void onDestroy() {
        // a splash closed before its three seconds opens nothing
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void getSlider() {

        // The slider URL carries a language segment from getLanguagePref for the current language.
        String url = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG)) + "/api/slider";

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        JSONObject jsonBody = new JSONObject();

        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, jsonBody,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseSliderResponse(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, so the static image stays.
                        Log.e("ERROR","error => "+error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new ArrayMap<>();
                mHeaders.put("Api-Authorization", "YOUR_API_AUTHORIZATION_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");

                return mHeaders;
            }
        };

        // 3 s timeout with no retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);

    }


    private void parseSliderResponse(JSONObject response) {

        try {
            JSONArray array = response.getJSONArray("sliders");
            for (int i = 0; i < array.length(); i++){
                // Encodes every character outside the allowed set. For example, "a b.jpg" becomes
                // "a%20b.jpg". Because '%' is allowed, escapes already in the URL are not encoded
                // twice.
                String mUrl = array.getJSONObject(i).getString("file");
                try {
                    String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
                    mUrl = Uri.encode(mUrl, ALLOWED_URI_CHARS);
                } catch (Exception e){
                    e.printStackTrace();
                }

                MyTextSliderView textSliderView = new MyTextSliderView(this);
                textSliderView
                        .description(array.getJSONObject(i).getString("title"))
                        .image(mUrl)
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);

                // The title is stored under "extra" so onSliderClick can log which page was
                // tapped.
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra",array.getJSONObject(i).getString("title"));

                mDemoSlider.addSlider(textSliderView);
            }
            // Configured and shown only after all pages are added, with each page held for 3000
            // ms.
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Background2Foreground);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            mDemoSlider.setDuration(3000);
            mDemoSlider.addOnPageChangeListener(this);
            mDemoSlider.setVisibility(View.VISIBLE);
            // Reached only if every item parsed. A JSONException partway leaves the image showing
            // and the slider hidden.
            imageView.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Auto-cycling is tied to the lifecycle: it stops in onStop and restarts in onResume.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mDemoSlider.startAutoCycle();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        Log.d("Slider Demo", "" + slider.getBundle().get("extra"));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void loginUser() {
        String url = MyGlobals.BASE_URL + "api/login";

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        JSONObject jsonBody = new JSONObject();
        try {
            // The "username" preference is sent as pid. A JSONException here is only printed, and
            // the request is still sent.
            jsonBody.put("pid", getStringPreference("username"));
            jsonBody.put("password", getStringPreference("password"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any login failure, including timeout, sends the user to the manual login
                        // screen.
                        startActivity(new Intent(FirstActivity.this, LoginActivity.class));
                        finish();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new ArrayMap<>();
                mHeaders.put("Api-Authorization", "YOUR_API_AUTHORIZATION_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");

                return mHeaders;
            }
        };

        // 5 s timeout with no retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);

    }

    private void parseResponse(JSONObject response) {
        try {

            // Stored with the "Bearer " prefix so other screens can use it as the Authorization
            // header as-is.
            setStringPreference("token", "Bearer " + response.getString("token"));

            // getInstance is called before the static userSharedInstance field is read.
            User.getInstance();
            User.userSharedInstance.setToken("Bearer " + response.getString("token"));
            startActivity(new Intent(FirstActivity.this, MainActivity.class));
            finish();
        } catch (JSONException e) {
            // A reply without "token" falls back to manual login.
            startActivity(new Intent(FirstActivity.this, LoginActivity.class));
            e.printStackTrace();
            finish();
        }
    }

}
