package mobility.ge.lilomall.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app fonts from assets/fonts/<name>.ttf ("Geo", "Geo_Caps"), once per name. A missing
 * font gives null, which setTypeface treats as the default font.
 */
public class CustomFontHelper {
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    public static synchronized Typeface getCustomFont(String fontName, Context context) {
        if (!FONTS.containsKey(fontName)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            FONTS.put(fontName, typeface);
        }
        return FONTS.get(fontName);
    }
}
