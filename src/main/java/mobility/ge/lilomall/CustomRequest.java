/*
 * Volley request that sends the given params and headers and parses the response body as a JSON
 * object. While parsing, it records the HTTP status code on the shared User instance. When the
 * response carries an Authorization header, it stores that token both in the app's private
 * preference file and on the shared user. The parsed object then goes to the listener given at
 * construction.
 */
package mobility.ge.lilomall;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import mobility.ge.lilomall.entity.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<JSONObject> {

    private static final String TAG = "CustomRequest";
    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;
    private Map<String, String> headers;

    private static final String APP_PREFERENCE = "AppPreferenceFile";

    private Context context;

    /**
     * Builds a GET request; the other constructor takes the method explicitly.
     */
    public CustomRequest(Context context, String url, Map<String, String> params, Map<String, String> headers,
                         Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
        this.context = context;
        this.headers = headers;
    }

    public CustomRequest(Context context, int method, String url, Map<String, String> params, Map<String, String> headers,
                         Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
        this.context = context;
        this.headers = headers;
    }

    /**
     * Volley uses these params only to build a request body, so with GET they are not sent.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    /**
     * Returns the map passed in unchanged; the token saved in parseNetworkResponse is not added
     * here.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }


    /**
     * Opens the "AppPreferenceFile" preference file in private mode on each call.
     */
    private SharedPreferences getAppPreference(Context context) {
        SharedPreferences pref = null;

        if (pref == null) {
            pref = context.getSharedPreferences(
                    APP_PREFERENCE, Context.MODE_PRIVATE);
        }

        return pref;
    }


    /**
     * commit writes synchronously, so the calling thread waits until the value is saved.
     */
    private void setStringPreference(String key, String value, Context context) {
        SharedPreferences settings = getAppPreference(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }



    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Runs before the body is parsed, so the status is recorded even when parsing later
            // fails.
            User.userSharedInstance.setStatus_code(response.statusCode);

            try {
                Log.e(TAG, "parseNetworkResponse: " + response.statusCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "parseNetworkResponse: " + response.headers);
            // A missing or empty header leaves the previously stored token in place.
            String token = response.headers.get("Authorization");
            if (token != null && token.length() > 0) {
                setStringPreference("token", token, context);
                User.userSharedInstance.setToken(token);
            }
            // Decodes the bytes with the charset named in Content-Type; without one,
            // HttpHeaderParser uses its default.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // A body that is not a JSON object, such as "[1]" or an empty body, throws
            // JSONException and reaches the error listener as a ParseError.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));

        }

    }



    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
