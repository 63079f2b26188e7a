/*
 * Home screen fragment that inflates its layout, fills an auto-cycling image slider from the
 * server's slider endpoint and opens a zoomable map dialog when the home image is tapped.
 * getSlides shows a loading indicator, sends one Volley GET request, and on success hands the JSON
 * to parseResponse, which builds one slide per entry. If the request fails or the JSON cannot be
 * read, two bundled drawables are used as slides instead. The slider and the root view are shared
 * fields, set in onCreateView and needed by every later method, and the lifecycle callbacks pause
 * and resume the slider's auto cycle.
 */
package mobility.ge.lilomall.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.HashMap;
import java.util.Map;

import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.customviews.MyTextSliderView;
import mobility.ge.lilomall.customviews.ZoomableImageView;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for Home Screen
 */
public class HomeFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {

    private static final String TAG = "HomeFragment";

    /**
     * Slider set in onCreateView; the network callbacks, parseResponse and the lifecycle methods
     * all add to or control it, so none of them may run before onCreateView.
     */
    private SliderLayout mDemoSlider;

    /**
     * Root of the inflated layout, kept so startAnim and stopAnim can find the loading indicator
     * after onCreateView returns.
     */
    private View view;


    /**
     * Wires both click handlers and starts the slide request; the slider field must be assigned
     * before getSlides runs, because its callbacks add slides to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);
        ImageView img = (ImageView) view.findViewById(R.id.home_image_view);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopUp();
            }
        });

        // Runs on every view creation, so the request is sent again whenever the fragment's view
        // is rebuilt.
        getSlides();

        LinearLayout openWeb = (LinearLayout) view.findViewById(R.id.home_open_web);
        openWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // ACTION_VIEW with the browsable category lets a browser open the site's base
                    // URL; failures such as no matching activity are caught and only printed.
                    intent.setData(Uri.parse(MyGlobals.BASE_URL));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Shows the loading indicator; it depends on the root view being inflated.
     */
    void startAnim() {
        view.findViewById(R.id.home_indicator).setVisibility(View.VISIBLE);
    }

    void stopAnim() {
        view.findViewById(R.id.home_indicator).setVisibility(View.GONE);
    }

    /**
     * Builds the URL as base URL, then the language segment derived from the stored
     * current-language preference, then "/api/slider", and queues a single JSON GET request whose
     * callbacks fill the slider.
     */
    private void getSlides() {
        startAnim();
        final String requestUrl
                = MyGlobals.BASE_URL + MyGlobals.getLanguagePref(getStringPreference
                (CURRENT_LANG, getActivity())) + "/api/slider";

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        JSONObject params = new JSONObject();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response can arrive after the fragment has been detached, when getActivity()
                // is null; the UI work is then skipped so no slide is built without a context.
                if (getActivity() != null) {
                    Log.d(TAG, "onResponse: " + response);
                    stopAnim();
                    parseResponse(response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Log.e("ERROR", "error => " + error.toString());
                    stopAnim();
                    // Fallback slides: the keys are one space and two spaces so that both entries
                    // survive in the map and each slide gets a blank description. HashMap
                    // iteration order is not fixed, so the two images may appear in either order.
                    HashMap<String, Integer> file_maps = new HashMap<>();
                    file_maps.put(" ", R.drawable.shopping_1);
                    file_maps.put("  ", R.drawable.shopping_3);

                    for (String name : file_maps.keySet()) {
                        MyTextSliderView textSliderView = new MyTextSliderView(getActivity());
                        // configure the slide
                        textSliderView
                                .description(name)
                                .image(file_maps.get(name))
                                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                .setOnSliderClickListener(HomeFragment.this);

                        //add your extra information
                        textSliderView.bundle(new Bundle());
                        // The key is stored under "extra" so onSliderClick can log which slide was
                        // tapped.
                        textSliderView.getBundle()
                                .putString("extra", name);

                        mDemoSlider.addSlider(textSliderView);
                    }

                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Background2Foreground);
                    mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                    // Fallback slides cycle every 4000 ms, while server slides use 6000 ms.
                    mDemoSlider.setDuration(4000);
                    mDemoSlider.addOnPageChangeListener(HomeFragment.this);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new ArrayMap<String, String>();
                // Every request carries an authorization header and an Accept header naming the
                // vendor media type and its v1 version.
                mHeaders.put("Api-Authorization", "YOUR_API_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
                return mHeaders;
            }
        };
        // A 10000 ms timeout with zero retries means one attempt only; after 10 seconds without a
        // reply the error listener runs and shows the fallback slides.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Reads the "sliders" array and adds one slide per element, using its "file" as image URL and
     * its "title" as both description and click extra.
     */
    private void parseResponse(JSONObject response) {
        try {
            JSONArray jsonArray = response.getJSONArray("sliders");
            for (int i = 0; i < jsonArray.length(); i++) {
                // A missing "file" or "title" key throws JSONException and jumps to the catch
                // block; slides already added earlier in the loop stay in the slider, and the two
                // fallback slides are added after them.
                String mUrl = jsonArray.getJSONObject(i).getString("file");
                try {
                    final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
                    // Percent-encodes every character that is neither alphanumeric nor in the
                    // allowed set. For "a b.jpg" the space becomes "%20", giving "a%20b.jpg",
                    // while ':', '/' and '%' pass through, so the scheme, path and existing
                    // escapes stay intact.
                    mUrl = Uri.encode(mUrl, ALLOWED_URI_CHARS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "parseResponse: mUrl" + mUrl);
                MyTextSliderView textSliderView = new MyTextSliderView(getActivity());
                // configure the slide

                textSliderView
                        .description(jsonArray.getJSONObject(i).getString("title"))
                        .image(mUrl)
                        .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                        .setOnSliderClickListener(this);
                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", jsonArray.getJSONObject(i).getString("title"));

                mDemoSlider.addSlider(textSliderView);
            }

            // Transformer, indicator, description animation, interval and page listener are set
            // once, after all slides are added.
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Background2Foreground);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            mDemoSlider.setDuration(6000);
            mDemoSlider.addOnPageChangeListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            // Same two blank-description fallback slides as in the network error path, but scaled
            // with FitCenterCrop as the server slides are.
            HashMap<String, Integer> file_maps = new HashMap<>();
            file_maps.put(" ", R.drawable.shopping_1);
            file_maps.put("  ", R.drawable.shopping_3);
            for (String name : file_maps.keySet()) {
                MyTextSliderView textSliderView = new MyTextSliderView(getActivity());
                // configure the slide
                textSliderView
                        .description(name)
                        .image(file_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", name);

                mDemoSlider.addSlider(textSliderView);
            }

            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Background2Foreground);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            mDemoSlider.setDuration(4000);
            mDemoSlider.addOnPageChangeListener(this);
        }

    }

    /**
     * Auto cycling is stopped while the fragment is not visible; the slider is stopped before
     * super.onStop runs.
     */
    @Override
    public void onStop() {
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onResume() {
        // Restarts cycling whenever the fragment returns to the foreground, including the first
        // time it is shown.
        super.onResume();
        mDemoSlider.startAutoCycle();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        Log.d("Slider Demo", slider.getBundle().get("extra") + "");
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

    /**
     * Builds a full-screen dialog with the mall map: it sets custom fonts on the sector labels,
     * loads the map bitmap into the zoomable view and adds two ways to dismiss it.
     */
    private void setPopUp() {
        final Dialog d = new Dialog(getActivity(), R.style.CustomDialogTheme);
        d.setContentView(R.layout.fragemt_home_popup);
        // The dialog is shown before its views are looked up; the lookups work because
        // setContentView has already inflated the layout.
        d.show();

        ZoomableImageView homePopupZoomableImage = (ZoomableImageView)
                d.findViewById(R.id.home_popup_zoomable_image);
        ImageView homePopupRemove = (ImageView) d.findViewById(R.id.home_popup_remove);
        TextView sectorA = (TextView) d.findViewById(R.id.sector_a);
        TextView sectorA_title = (TextView) d.findViewById(R.id.sector_a_title);
        TextView sectorB = (TextView) d.findViewById(R.id.sector_b);
        TextView sectorB_title = (TextView) d.findViewById(R.id.sector_b_title);
        TextView sectorC = (TextView) d.findViewById(R.id.sector_c);
        TextView sectorC_title = (TextView) d.findViewById(R.id.sector_c_title);
        TextView sectorD = (TextView) d.findViewById(R.id.sector_d);
        TextView sectorD_title = (TextView) d.findViewById(R.id.sector_d_title);
        TextView sectorE = (TextView) d.findViewById(R.id.sector_e);
        TextView sectorE_title = (TextView) d.findViewById(R.id.sector_e_title);
        TextView sectorF = (TextView) d.findViewById(R.id.sector_f);
        TextView sectorF_title = (TextView) d.findViewById(R.id.sector_f_title);
        TextView sectorG = (TextView) d.findViewById(R.id.sector_g);
        TextView sectorG_title = (TextView) d.findViewById(R.id.sector_g_title);
        TextView sectorH = (TextView) d.findViewById(R.id.sector_h);
        TextView sectorH_title = (TextView) d.findViewById(R.id.sector_h_title);
        TextView sectorT = (TextView) d.findViewById(R.id.sector_t);
        TextView sectorT_title = (TextView) d.findViewById(R.id.sector_t_title);

        // Sector codes use the "Geo_Caps" font and their titles the "Geo" font, each pair set the
        // same way for sectors A to H and T.
        sectorA.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        sectorA_title.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
        sectorB.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        sectorB_title.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
        sectorC.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        sectorC_title.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
        sectorD.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        sectorD_title.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
        sectorE.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        sectorE_title.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
        sectorF.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        sectorF_title.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
        sectorG.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        sectorG_title.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
        sectorH.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        sectorH_title.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
        sectorT.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        sectorT_title.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));

        // The full map resource is decoded at its native size on the main thread each time the
        // popup opens.
        homePopupZoomableImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.home_map_lilo_bmp));

        RelativeLayout dialogLayout = (RelativeLayout) d.findViewById(R.id.home_popup_lay);
        // A tap on the background layout closes the dialog, as does the remove icon below.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        homePopupRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        try {
            Window window = d.getWindow();
            // Clearing the translucent flag and asking the window to draw system bar backgrounds
            // is required for the status bar color set below to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            // Window.setStatusBarColor exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            }
        } catch (Exception e) {
            // Any failure while styling the window, such as a null window, is logged and the
            // dialog stays open.
            Log.e(TAG, "Show popup: ", e);
        }
    }

}
