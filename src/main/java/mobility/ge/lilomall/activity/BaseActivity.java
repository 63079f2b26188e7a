package mobility.ge.lilomall.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of every activity: preference helpers on the shared AppPreferenceFile and the app language.
 * A missing string preference reads as "", never null.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Preference key of the language; the same string as BaseFragment.CURRENT_LANG.
     */
    public static final String CURRENT_LANG = "CURRENT_LANG";
    private static final String APP_PREFERENCE = "AppPreferenceFile";

    private SharedPreferences getAppPreference() {
        return getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
    }

    public String getStringPreference(String key) {
        return getAppPreference().getString(key, "");
    }

    public void setStringPreference(String key, String value) {
        getAppPreference().edit().putString(key, value).apply();
    }

    public boolean getBoolPreference(String key) {
        return getAppPreference().getBoolean(key, false);
    }

    public void setBoolPreference(String key, boolean value) {
        getAppPreference().edit().putBoolean(key, value).apply();
    }

    /**
     * The device's current locale, e.g. "en_US".
     */
    public String getLanguage() {
        return Locale.getDefault().toString();
    }

    /**
     * Stores lang ("en_US" or "ka") under CURRENT_LANG and applies it to the app's resources.
     */
    public void setLanguage(String lang) {
        setStringPreference(CURRENT_LANG, lang);
        Locale locale = "en_US".equals(lang) ? Locale.ENGLISH : new Locale(lang);
        applyLocale(getApplicationContext().getResources(), locale);
        applyLocale(getResources(), locale);
    }

    private void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
