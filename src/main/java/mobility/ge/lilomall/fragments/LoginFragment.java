/*
 * Collects a username and password, posts them as JSON to the login endpoint with Volley, and on
 * success stores the returned bearer token and replaces the host activity with MainActivity. The
 * login button's click handler checks that both fields are non-empty, disables itself, shows a
 * rotating loader and calls loginUser. The response listener hands the body to parseResponse, and
 * the error listener maps HTTP status codes to popup messages. The button is re-enabled on every
 * path that keeps the user on this screen. findViews binds every view field and resets the
 * auto_login preference, so it runs before any listener is attached.
 */
package mobility.ge.lilomall.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.activity.MainActivity;
import mobility.ge.lilomall.entity.User;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.network.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
    private static final String TAG = "LoginFragment";
    private ScrollView loginScrollview;
    private RelativeLayout loginUsernameLayout;
    private EditText loginUsername;
    private ImageView loginUsernameImage;
    private RelativeLayout loginPasswordLayout;
    private EditText loginPassword;
    private ImageView loginPasswordImage;
    private LinearLayout autoLogin;
    private ImageView autoLoginImage;
    private ImageView noAutoLoginImage;
    private TextView autoLoginText;
    private RelativeLayout loginRelativeLayout;
    private TextView loginRelativeLayoutText;
    /**
     * Hidden when the view is built, shown and rotated by a timer while a login is pending, and
     * hidden again by either Volley listener.
     */
    private ImageView loginLoaderImage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Binds the view fields first, because every listener attached below dereferences them.
        findViews(view);
        loginLoaderImage.setVisibility(View.INVISIBLE);
        loginRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyGlobals.hideKeyboard(getActivity());
                // Disabled before validation so a second tap cannot send a second request. Each
                // failure path below re-enables it, while success leaves it disabled because the
                // activity is finished.
                loginRelativeLayout.setClickable(false);

                // matches("") is a regex test that is true only for empty text, so input made only
                // of spaces passes this check.
                if (!loginUsername.getText().toString().matches("")) {
                    if (!loginPassword.getText().toString().matches("")) {
                        loginLoaderImage.setVisibility(View.VISIBLE);
                        loginUser();


                        // spins the loader while the request is running
                        new CountDownTimer(10000, 100) {

                            // Fires every 100 ms for 10 s, whenever the reply arrives. The angle
                            // is the remaining time modulo 360, so it steps 100 degrees backward
                            // per tick: 9900 gives 180, 9800 gives 80, 9700 gives 340.
                            public void onTick(long millisUntilFinished) {
                                loginLoaderImage.setRotation(millisUntilFinished % 360);

                            }

                            // Does nothing, because the loader is hidden by the request listeners
                            // and not by the timer.
                            public void onFinish() {

                            }

                        }.start();

                    } else {
                        loginRelativeLayout.setClickable(true);
                        MyGlobals.showCustomPopup(getString(R.string.enter_password), getActivity(), true);
                    }
                } else {
                    loginRelativeLayout.setClickable(true);
                    MyGlobals.showCustomPopup(getString(R.string.enter_username), getActivity(), true);
                }

            }
        });
        // Clear button for the username. Clearing fires onTextChanged below, which hides this same
        // button.
        loginUsernameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginUsername.setText("");
            }
        });
        loginUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the clear button only while the field has text, reading the field itself
                // rather than the callback's arguments.
                if (loginUsername.getText().toString().matches("")) {
                    loginUsernameImage.setVisibility(View.GONE);
                } else {
                    loginUsernameImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.e("TextWatcherTest", "afterTextChanged:\t" + editable.toString());
            }
        });
        loginPasswordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginPassword.setText("");
            }
        });
        loginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (loginPassword.getText().toString().matches("")) {
                    loginPasswordImage.setVisibility(View.GONE);
                } else {
                    loginPasswordImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.e("TextWatcherTest", "afterTextChanged");
            }
        });


        return view;
    }

    /**
     * Sends one POST to BASE_URL plus api/login. The entered username and password are written to
     * User.userSharedInstance before the request is sent, so they are set even when the login
     * fails.
     */
    private void loginUser() {
        String url = MyGlobals.BASE_URL + "api/login";
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();


        JSONObject parameters = new JSONObject();
        try {
            User.userSharedInstance.setUsername(loginUsername.getText().toString());
            // The username goes in the body under the key pid.
            parameters.put("pid", loginUsername.getText().toString());
            User.userSharedInstance.setPassword(loginPassword.getText().toString());
            parameters.put("password", loginPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply can arrive after the fragment is detached, and getString then throws, so
                // the whole handler is skipped in that case.
                if (getActivity() != null) {
                    loginLoaderImage.setVisibility(View.GONE);

                    Log.e(TAG, "login reply received");
                    parseResponse(response);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    loginLoaderImage.setVisibility(View.GONE);
                    loginRelativeLayout.setClickable(true);
                    Log.e("ERROR", "error => " + error.toString());
                    // networkResponse is null when no HTTP response came back, as on a timeout or
                    // with no connection. Both cases get the no_connect message, as does any
                    // status other than 422 or 401.
                    if (error.networkResponse != null) {
                        Log.e(TAG, "onErrorResponse:" + error.networkResponse.statusCode);
                        if (error.networkResponse.statusCode == 422) {
                            MyGlobals.showCustomPopup(getString(R.string.wrong_info), getActivity(), false);
                        } else if (error.networkResponse.statusCode == 401) {
                            MyGlobals.showCustomPopup(getString(R.string.blocked_user), getActivity(), false);
                        } else
                            MyGlobals.showCustomPopup(getString(R.string.no_connect), getActivity(), false);
                    } else
                        MyGlobals.showCustomPopup(getString(R.string.no_connect), getActivity(), false);

                }
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Both headers go with the request: an API authorization key and an Accept value
                // asking for the vendor v1 JSON media type.
                Map<String, String> mHeaders = new ArrayMap<String, String>();
                mHeaders.put("Api-Authorization", "YOUR_API_AUTHORIZATION_KEY");
                mHeaders.put("Accept", "application/vnd.lilomall.v1+json");
                return mHeaders;
            }
        };
        // Ten-second timeout with zero retries, so a slow server gets exactly one attempt before
        // the error listener runs. This matches the loader timer's ten seconds.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * The token is read before anything is stored, so a reply without a string token field throws
     * JSONException and leaves no partial state.
     */
    private void parseResponse(JSONObject response) {
        try {
            // The Bearer prefix is added here, so the stored preference and the shared User both
            // already carry the scheme prefix.
            setStringPreference("token", "Bearer " + response.getString("token"), getActivity());
            User.getInstance().userSharedInstance.setToken("Bearer " + response.getString("token"));
            // Finishing the host activity after starting MainActivity keeps Back from returning to
            // the login screen.
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        } catch (JSONException e) {
            // Shows a fixed message when the token is missing, and re-enables the button so the
            // user can retry.
            MyGlobals.showCustomPopup("არასწორი პირადი ნომერი ან პაროლი ", getActivity(), true);
            loginRelativeLayout.setClickable(true);
            e.printStackTrace();
        }
    }

    /**
     * Binds every view field and sets the fonts. It also writes auto_login as false each time the
     * view is created, so the preference starts off on every visit, whatever was chosen before.
     */
    private void findViews(View view) {
        loginScrollview = (ScrollView) view.findViewById(R.id.login_scrollview);
        loginUsernameLayout = (RelativeLayout) view.findViewById(R.id.login_username_layout);
        loginUsername = (EditText) view.findViewById(R.id.login_username);
        loginUsernameImage = (ImageView) view.findViewById(R.id.login_username_image);
        loginPasswordLayout = (RelativeLayout) view.findViewById(R.id.login_password_layout);
        loginPassword = (EditText) view.findViewById(R.id.login_password);
        loginPasswordImage = (ImageView) view.findViewById(R.id.login_password_image);
        autoLogin = (LinearLayout) view.findViewById(R.id.auto_login);
        setBoolPreference("auto_login", false, getActivity());
        autoLoginImage = (ImageView) view.findViewById(R.id.auto_login_image);
        noAutoLoginImage = (ImageView) view.findViewById(R.id.no_auto_login_image);
        autoLoginText = (TextView) view.findViewById(R.id.auto_login_text);
        loginRelativeLayout = (RelativeLayout) view.findViewById(R.id.login_relative_layout);
        loginRelativeLayoutText = (TextView) view.findViewById(R.id.login_relative_layout_text);
        loginLoaderImage = (ImageView) view.findViewById(R.id.login_loader_image);
        loginUsername.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        loginPassword.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        autoLoginText.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
        loginRelativeLayoutText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));

        autoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle state is read from which check image is visible, not from the
                // preference. Each tap swaps the two images and writes the matching boolean.
                if (autoLoginImage.getVisibility() == View.VISIBLE) {
                    autoLoginImage.setVisibility(View.GONE);
                    noAutoLoginImage.setVisibility(View.VISIBLE);
                    setBoolPreference("auto_login", false, getActivity());
                } else {
                    setBoolPreference("auto_login", true, getActivity());
                    autoLoginImage.setVisibility(View.VISIBLE);
                    noAutoLoginImage.setVisibility(View.GONE);

                }
            }
        });
    }


}
