/*
 * Maps a typeface code, ignoring case, to a font asset path, creates each Typeface from assets at
 * most once, and keeps it in a static table. get resolves the code and loads the font on the first
 * request while holding the table's lock, then returns the cached instance. The two
 * getTypefaceSpan overloads differ only in taking a string resource id or literal text; both
 * upper-case the text and cover all of it with a span that applies the font.
 */
package com.callerix.now.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.Hashtable;

/**
 * Typeface Cache
 * <p>Provides a cache for loading typeface objects. The typeface codes are the same as used in the
 * xml, and are: <i>roboto_light</i>, <i>roboto_thin</i>, <i>endzone</i>, <i>endzone_light</i>,
 * <i>endzone_bold</i>, <i>endzonecond_light</i> and <i>endzonesanscond_light</i>.</p>
 *
 */
@SuppressWarnings({"WeakerAccess"})
public final class TypefaceCache {

    private static final String ROBOTO_LIGHT = "fonts/roboto_light.ttf";
    private static final String ROBOTO_THIN = "fonts/roboto_thin.ttf";
    private static final String ENDZONE = "fonts/endzonetech_medium.otf";
    private static final String ENDZONE_LIGHT = "fonts/endzonetech_light.otf";
    private static final String ENDZONE_BOLD = "fonts/endzonetech_bold.otf";
    private static final String ENDZONECOND_LIGHT = "fonts/endzonetechcond_light.otf";
    private static final String ENDZONESANSCOND_LIGHT = "fonts/endzonesanscond_light.otf";

    private TypefaceCache() { }

    // Hashtable grows on its own past its initial capacity of 6, so all seven font paths can be
    // stored. It rejects null keys.
    private static final Hashtable<String, Typeface> CACHE = new Hashtable<>(6);

    public static Typeface get(AssetManager assetManager, String typefaceCode) {
        // The check-then-create sequence runs under one lock so that two threads asking for the
        // same font never both create it.
        synchronized (CACHE) {
            String name = getTypefaceName(typefaceCode);
            // An unknown code yields a null name, and Hashtable.containsKey throws
            // NullPointerException for a null key.
            if (!CACHE.containsKey(name)) {
                Typeface t = Typeface.createFromAsset(assetManager, name);
                CACHE.put(name, t);
            }
            return CACHE.get(name);
        }
    }


    public static SpannableString getTypefaceSpan(Context context, String typefaceCode,
                                                  int stringId) {
        // The application context's assets are used, so the cached Typeface never ties up an
        // Activity.
        Typeface typeface = TypefaceCache.get(context.getApplicationContext().getAssets(), typefaceCode);
        String title = context.getResources().getString(stringId);
        // toUpperCase uses the default locale. For example, "Scores" becomes "SCORES" and the span
        // covers positions 0 to 6.
        SpannableString styledTitle = new SpannableString(title.toUpperCase());
        // SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at either edge is not covered by the
        // typeface.
        styledTitle.setSpan(new TypefaceSpan(typeface), 0, styledTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledTitle;
    }

    public static SpannableString getTypefaceSpan(Context context, String typefaceCode,
                                                  String title) {
        Typeface typeface = TypefaceCache.get(context.getApplicationContext().getAssets(), typefaceCode);
        SpannableString styledTitle = new SpannableString(title.toUpperCase());
        styledTitle.setSpan(new TypefaceSpan(typeface), 0, styledTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledTitle;
    }

    /**
     * Determines the typeface asset for use.
     *
     * @param code The typeface code
     * @return The typeface asset path, or null for an unknown code
     */
    private static String getTypefaceName(String code) {
        String name;
        // Lower-casing lets codes such as "Roboto_Light" match; a null code throws here.
        String lc = code.toLowerCase();
        if ("roboto_light".equals(lc)) {
            name = ROBOTO_LIGHT;
        } else if ("roboto_thin".equals(lc)) {
            name = ROBOTO_THIN;
        } else if ("endzone".equals(lc)) {
            name = ENDZONE;
        } else if ("endzone_light".equals(lc)) {
            name = ENDZONE_LIGHT;
        } else if ("endzone_bold".equals(lc)) {
            name = ENDZONE_BOLD;
        } else if ("endzonecond_light".equals(lc)) {
            name = ENDZONECOND_LIGHT;
        } else if ("endzonesanscond_light".equals(lc)) {
            name = ENDZONESANSCOND_LIGHT;
        } else {
            name = null;
        }

        return name;
    }

    /**
     * Span that applies a typeface to the text it covers.
     */
    public static final class TypefaceSpan extends MetricAffectingSpan {

        private Typeface mTypeface;

        /**
         * Constructor
         *
         * @param typeface The typeface
         */
        public TypefaceSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        /**
         * Measurement and drawing both set the same typeface and flags, so measured widths match
         * what is drawn. The OR keeps any flags already on the paint.
         */
        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);

            // Enable subpixel text rendering
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);

            // Enable subpixel text rendering
            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

}
