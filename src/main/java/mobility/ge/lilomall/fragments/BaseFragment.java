package mobility.ge.lilomall.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

/**
 * Base of the fragments: static preference helpers on the shared AppPreferenceFile. A null context
 * reads defaults ("" / false) and writes nothing.
 */
public class BaseFragment extends Fragment {
    /**
     * Preference key of the language; the same string as BaseActivity.CURRENT_LANG.
     */
    public static final String CURRENT_LANG = "CURRENT_LANG";
    private static final String APP_PREFERENCE = "AppPreferenceFile";

    private static SharedPreferences getAppPreference(Context context) {
        return context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static String getStringPreference(String key, Context context) {
        if (context == null) {
            return "";
        }
        return getAppPreference(context).getString(key, "");
    }

    public static void setStringPreference(String key, String value, Context context) {
        if (context != null) {
            getAppPreference(context).edit().putString(key, value).apply();
        }
    }

    public static boolean getBoolPreference(String key, Context context) {
        return context != null && getAppPreference(context).getBoolean(key, false);
    }

    public static void setBoolPreference(String key, boolean value, Context context) {
        if (context != null) {
            getAppPreference(context).edit().putBoolean(key, value).apply();
        }
    }
}
