/*
 * Applies a custom font from assets to a span of text, for both measuring and drawing. Fonts are
 * loaded once per file name into a static map that every span shares.
 */
package mobility.ge.lilomall.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Span that draws its text in a font file from assets/fonts/ (file name with extension).
 */
public class TypefaceSpan extends MetricAffectingSpan {
    /**
     * Also caches failed loads as null, so a missing file is looked up only once.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();
    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String typefaceName) {
        mTypeface = load(context, typefaceName);
    }

    /**
     * Synchronized on the class so that concurrent constructors do not race on the unsynchronized
     * HashMap.
     */
    private static synchronized Typeface load(Context context, String typefaceName) {
        if (!TYPEFACES.containsKey(typefaceName)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            TYPEFACES.put(typefaceName, typeface);
        }
        return TYPEFACES.get(typefaceName);
    }

    /**
     * Measuring and drawing must use the same font, or the text's measured width would not match
     * the drawn glyphs.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        apply(p);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    private void apply(TextPaint paint) {
        // If the font failed to load, the paint keeps its existing typeface.
        if (mTypeface != null) {
            paint.setTypeface(mTypeface);
        }
        // Subpixel positioning keeps the custom font's glyph spacing even.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
