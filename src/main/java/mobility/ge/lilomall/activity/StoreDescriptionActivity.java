/*
 * Shows one shop's details: it fetches the shop's JSON record by slug through Volley, fills a set
 * of labelled rows and builds an image slider from the result. onCreate binds the views, wires the
 * back and retry taps, reads title, id and slug from the launching intent, then starts the
 * request. A successful reply hides the retry panel and passes the JSON to parseResponse, which
 * fills or hides each row and adds slides. A network error shows the retry panel, whose tap
 * repeats the request. A loading indicator is shown when a request starts and hidden in both
 * callbacks.
 */
package mobility.ge.lilomall.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.customviews.MyTextSliderView;
import mobility.ge.lilomall.entity.ShopsCategoryByIDescription;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The slider click and page-change callbacks below are all empty, so registering this activity as
 * a listener has no visible effect. onRefresh is also empty.
 */
public class StoreDescriptionActivity extends BaseActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "StoreDescriptionAc";

    private Toolbar toolbar;
    private ImageView storeDescreptionLeftArrow;
    private TextView storeDescreptionHeaderText;
    private SliderLayout storeSlider;
    private PagerIndicator storeCustomIndicator;


    /**
     * Hidden in findViews and made visible only at the end of a parse that found all required
     * keys, so a failed load never shows an empty detail layout.
     */
    private LinearLayout storeMainLay;

    /**
     * Each detail row below follows the same pattern: a container that parseResponse hides when
     * its field is empty, a title label, and a text view that receives the value.
     */
    private LinearLayout storeShop;
    private TextView storeShopTitle;
    private TextView storeShopText;

    private LinearLayout storeQueue;
    private TextView storeQueueTitle;
    private TextView storeQueueText;

    private LinearLayout storePlace;
    private TextView storePlaceTitle;
    private TextView storePlaceText;

    private LinearLayout storeLtd;
    private TextView storeLtdTitle;
    private TextView storeLtdText;

    private LinearLayout storeArea;
    private TextView storeAreaTitle;
    private TextView storeAreaText;

    private LinearLayout storeCode;
    private TextView storeCodeTitle;
    private TextView storeCodeText;

    private LinearLayout storePhone;
    private TextView storePhoneTitle;
    private TextView storePhoneText;

    private LinearLayout storeEmail;
    private TextView storeEmailTitle;
    private TextView storeEmailText;

    private ShopsCategoryByIDescription description;

    /**
     * Retry panel: made visible on a network error or a required-key failure; tapping it calls
     * getShopDescription again.
     */
    private LinearLayout offlineImage;
    private TextView offlineImageText;

    private int shop_id = 0;
    /**
     * Appended as the final path segment of the request URL.
     */
    private String shop_slug = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. findViews binds the views that addClicks attaches listeners to, and
        // addClicks reads the slug that getShopDescription uses.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_description);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViews();
        addClicks();
        getShopDescription();
    }

    /**
     * Besides the two tap handlers, this installs the toolbar as the action bar and copies the
     * launch extras into the header text and the shop fields.
     */
    private void addClicks() {
        storeDescreptionLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        offlineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShopDescription();
            }
        });
        setSupportActionBar(toolbar);

        // This must run before getShopDescription, because the request URL ends with
        // shop_slug. Without extras the slug stays "" and the URL ends at "/api/shops/show/".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String titleValue = bundle.getString("title");

            storeDescreptionHeaderText.setText(titleValue);

            // Bundle.getInt returns 0 when the key is missing, which matches the field's initial
            // value.
            shop_id = bundle.getInt("id");
            shop_slug = bundle.getString("slug");

        }
    }

    @Override
    public void onStop() {
        // Auto-cycling is stopped while the activity is not visible, and onRestart starts it again
        // when the activity returns.
        storeSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the slide rotation that onStop paused.
        storeSlider.startAutoCycle();
    }

    /**
     * Builds the URL as BASE_URL, then the segment MyGlobals derives from the stored language
     * preference, then "/api/shops/show/" and the slug. A slug "abc" ends the URL with
     * "/api/shops/show/abc". The indicator is shown first, and each callback hides it again.
     */
    private void getShopDescription() {
        startAnim();
        String url = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference(CURRENT_LANG)) + "/api/shops/show/" + shop_slug;
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // An empty JSON object is passed as the body argument while the method is GET.
        JSONObject requestParams = new JSONObject();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, requestParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The offline view and the spinner are cleared before parsing; a parse
                        // failure shows the offline view again.
                        offlineImage.setVisibility(View.GONE);
                        stopAnim();
                        Log.d(TAG, "response" + response);
                        parseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse: ", error);
                        Log.e("ERROR", "error => " + error.toString());
                        offlineImage.setVisibility(View.VISIBLE);
                        stopAnim();
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The server is sent an authorization header and a versioned Accept media type on
                // every request made through this method.
                Map<String, String> mHeaders = new ArrayMap<String, String>();
                mHeaders.put("Api-Authorization", "YOUR_API_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");

                return mHeaders;
            }
        };
        // Timeout 5000 ms with zero retries, so there is exactly one attempt. If no reply arrives
        // within 5 s, the error listener runs and the retry panel appears. The backoff multiplier
        // has no effect when retries are zero.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes onto the app-wide queue from VolleySingleton. Volley delivers both
        // callbacks on the main thread, which lets them touch views directly.
        requestQueue.add(jsonObjReq);
    }

    private void parseResponse(JSONObject response) {
        try {
            ArrayList<ShopsCategoryByIDescription> descriptionArrayList = new ArrayList<>();
            ShopsCategoryByIDescription description = new ShopsCategoryByIDescription();
            // "files", "images" and "catalog" are required. If any is missing, the outer catch
            // skips all display work, storeMainLay stays hidden as set in findViews and the retry
            // view shows.
            JSONObject files = response.getJSONObject("files");
            JSONArray jsonArray = files.getJSONArray("images");
            JSONObject object = response.getJSONObject("catalog");
            // The catalog "id" is also required: a missing or non-numeric id throws JSONException
            // into the outer catch, just like the three keys above.
            description.setId(object.getInt("id"));
            // Each field has its own try so a missing key hides only its row and the remaining
            // fields still fill in. getString throws JSONException when the key is absent, and a
            // JSON null hides the row too.
            try {
                // JSONObject.isNull is true both for an absent key and for a JSON null, so either
                // case takes the else branch. Example: "title": "" has length 0 and also hides the
                // row; "title": "Shop" fills storeShopText.
                if (!object.isNull("title") && object.getString("title").length() > 0) {
                    description.setTitle(object.getString("title"));
                    storeShopText.setText(object.getString("title"));
                } else {
                    storeShop.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                storeShop.setVisibility(View.GONE);
            }
            try {
                if (!object.isNull("phone") && object.getString("phone").length() > 0) {
                    description.setPhone(object.getString("phone"));
                    storePhoneText.setText(object.getString("phone"));
                } else {
                    storePhone.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                storePhone.setVisibility(View.GONE);
            }
            try {
                if (!object.isNull("place") && object.getString("place").length() > 0) {
                    description.setPlace(object.getString("place"));
                    storePlaceText.setText(object.getString("place"));
                } else {
                    storePlace.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                storePlace.setVisibility(View.GONE);
            }
            try {
                if (!object.isNull("row") && object.getString("row").length() > 0) {
                    description.setRow(object.getString("row"));
                    storeQueueText.setText(object.getString("row"));
                } else {
                    storeQueue.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                storeQueue.setVisibility(View.GONE);
            }
            try {
                // legal_form goes into storeLtdTitle and legal_name (below) into storeLtdText, and
                // both share the storeLtd row. If either one is empty or missing, the whole row is
                // hidden even when the other has a value.
                if (!object.isNull("legal_form") && object.getString("legal_form").length() > 0) {
                    description.setLegal_form(object.getString("legal_form"));
                    storeLtdTitle.setText(description.getLegal_form());
                } else {
                    storeLtd.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                storeLtd.setVisibility(View.GONE);
            }
            try {
                if (!object.isNull("email") && object.getString("email").length() > 0) {
                    description.setEmail(object.getString("email"));
                    storeEmailText.setText(object.getString("email"));
                } else {
                    storeEmail.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                storeEmail.setVisibility(View.GONE);
            }
            try {
                if (!object.isNull("legal_name") && object.getString("legal_name").length() > 0) {
                    description.setLegal_name(object.getString("legal_name"));
                    storeLtdText.setText(object.getString("legal_name"));
                } else {
                    storeLtd.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                storeLtd.setVisibility(View.GONE);
            }
            try {
                // org.json's getString turns a numeric value into its text form, so
                // "square_metre": 120 is shown as "120".
                if (!object.isNull("square_metre") && object.getString("square_metre").length() > 0) {
                    description.setSquare_metre(object.getString("square_metre"));
                    storeAreaText.setText(object.getString("square_metre"));
                } else {
                    storeArea.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                storeArea.setVisibility(View.GONE);
            }
            try {
                if (!object.isNull("ident_code") && object.getString("ident_code").length() > 0) {
                    description.setIdent_code(object.getString("ident_code"));
                    storeCodeText.setText(object.getString("ident_code"));
                } else {
                    storeCode.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                storeCode.setVisibility(View.GONE);
            }
            try {
                // The first slide is the catalog's main "image", scaled with Fit and given an
                // empty caption. If "image" is missing, only this slide is skipped and the gallery
                // slides below are still added.
                MyTextSliderView textSliderView = new MyTextSliderView(this);
                // main store image as the first slide
                textSliderView
                        .description("")
                        .image(object.getString("image"))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", "");

                storeSlider.addSlider(textSliderView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Each entry of files.images needs "file" and "title". If any entry lacks one, the
                // loop stops there: slides already added stay, and the placeholder slide from the
                // catch is appended after them.
                for (int count = 0; count < jsonArray.length(); count++) {
                    JSONObject objectImage = jsonArray.getJSONObject(count);
                    String mUrl = objectImage.getString("file");
                    try {
                        // Uri.encode keeps letters, digits and these characters and
                        // percent-encodes everything else. For example, "shop photo.jpg" becomes
                        // "shop%20photo.jpg". Because '%' is in the allowed set, an existing "%20"
                        // is not encoded a second time.
                        String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
                        mUrl = Uri.encode(mUrl, ALLOWED_URI_CHARS);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "parseResponse: mUrl" + mUrl);
                    MyTextSliderView textSliderView = new MyTextSliderView(this);
                    textSliderView
                            .description(objectImage.getString("title"))
                            .image(mUrl)
                            .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                            .setOnSliderClickListener(this);

                    //add your extra information
                    textSliderView.bundle(new Bundle());
                    textSliderView.getBundle()
                            .putString("extra", objectImage.getString("title"));

                    storeSlider.addSlider(textSliderView);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // fall back to a bundled placeholder image
                HashMap<String, Integer> file_maps = new HashMap();
                file_maps.put(" ", R.drawable.shopping_1);
                for (String name : file_maps.keySet()) {
                    MyTextSliderView textSliderView = new MyTextSliderView(this);
                    textSliderView
                            .description(name)
                            .image(file_maps.get(name))
                            .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                            .setOnSliderClickListener(this);

                    //add your extra information
                    textSliderView.bundle(new Bundle());
                    textSliderView.getBundle()
                            .putString("extra", name);

                    storeSlider.addSlider(textSliderView);
                }
            }

            // This line is reached only when "files", "images", "catalog" and "id" all parsed,
            // whatever happened to the individual rows and slides.
            storeMainLay.setVisibility(View.VISIBLE);

            // The slider's transformer, bottom-centre indicator, caption animation and an 8000 ms
            // interval between auto-cycled slides are set here, after the slides have been added.
            storeSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            storeSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            storeSlider.setCustomAnimation(new DescriptionAnimation());
            storeSlider.setDuration(8000);
            storeSlider.addOnPageChangeListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            offlineImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds every view, hides the main layout until data arrives, and sets fonts. The header and
     * the retry text use "Geo_Caps"; each row's title and value use "Geo". This must run before
     * addClicks and any parse, since both use these fields.
     */
    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        storeDescreptionLeftArrow = (ImageView) findViewById(R.id.store_descreption_left_arrow);
        storeDescreptionHeaderText = (TextView) findViewById(R.id.store_descreption_header_text);
        storeSlider = (SliderLayout) findViewById(R.id.store_slider);
        storeCustomIndicator = (PagerIndicator) findViewById(R.id.store_custom_indicator);
        storeDescreptionHeaderText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));

        /*--------------main  lay-----------------------*/
        storeMainLay = (LinearLayout) findViewById(R.id.store_main_lay);
        storeMainLay.setVisibility(View.GONE);

        storeShop = (LinearLayout) findViewById(R.id.store_shop);
        storeShopTitle = (TextView) findViewById(R.id.store_shop_title);
        storeShopText = (TextView) findViewById(R.id.store_shop_text);

        storeQueue = (LinearLayout) findViewById(R.id.store_queue);
        storeQueueTitle = (TextView) findViewById(R.id.store_queue_title);
        storeQueueText = (TextView) findViewById(R.id.store_queue_text);

        storePlace = (LinearLayout) findViewById(R.id.store_place);
        storePlaceTitle = (TextView) findViewById(R.id.store_place_title);
        storePlaceText = (TextView) findViewById(R.id.store_place_text);

        storeLtd = (LinearLayout) findViewById(R.id.store_ltd);
        storeLtdTitle = (TextView) findViewById(R.id.store_ltd_title);
        storeLtdText = (TextView) findViewById(R.id.store_ltd_text);

        storeArea = (LinearLayout) findViewById(R.id.store_area);
        storeAreaTitle = (TextView) findViewById(R.id.store_area_title);
        storeAreaText = (TextView) findViewById(R.id.store_area_text);

        storeCode = (LinearLayout) findViewById(R.id.store_code);
        storeCodeTitle = (TextView) findViewById(R.id.store_code_title);
        storeCodeText = (TextView) findViewById(R.id.store_code_text);

        storePhone = (LinearLayout) findViewById(R.id.store_phone);
        storePhoneTitle = (TextView) findViewById(R.id.store_phone_title);
        storePhoneText = (TextView) findViewById(R.id.store_phone_text);

        storeEmail = (LinearLayout) findViewById(R.id.store_email);
        storeEmailTitle = (TextView) findViewById(R.id.store_email_title);
        storeEmailText = (TextView) findViewById(R.id.store_email_text);

        offlineImage = (LinearLayout) findViewById(R.id.detale_shop_no_internet_image_lay);
        offlineImageText = (TextView) findViewById(R.id.detale_shop_no_internet_image_lay_text);
        offlineImageText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));

        storeShopTitle.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
        storeShopText.setTypeface(CustomFontHelper.getCustomFont("Geo", this));

        storeQueueTitle.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
        storeQueueText.setTypeface(CustomFontHelper.getCustomFont("Geo", this));

        storePlaceTitle.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
        storePlaceText.setTypeface(CustomFontHelper.getCustomFont("Geo", this));

        storeLtdTitle.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
        storeLtdText.setTypeface(CustomFontHelper.getCustomFont("Geo", this));

        storeAreaTitle.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
        storeAreaText.setTypeface(CustomFontHelper.getCustomFont("Geo", this));

        storeCodeTitle.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
        storeCodeText.setTypeface(CustomFontHelper.getCustomFont("Geo", this));

        storePhoneTitle.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
        storePhoneText.setTypeface(CustomFontHelper.getCustomFont("Geo", this));

        storeEmailTitle.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
        storeEmailText.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
    }

    /**
     * This method and the two page callbacks below satisfy ViewPagerEx.OnPageChangeListener, which
     * parseResponse registers on the slider.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each slide registers this activity as its click listener, but taps on a slide do nothing.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * The indicator is looked up by id on every call rather than cached. startAnim runs at the
     * start of each request, and stopAnim runs from both the success and the error callback.
     */
    void startAnim() {
        View view = findViewById(R.id.detale_shop_avloadingIndicatorView);
        view.setVisibility(View.VISIBLE);
      }

    void stopAnim() {
        View view = findViewById(R.id.detale_shop_avloadingIndicatorView);
        view.setVisibility(View.GONE);

    }
}
