/*
 * A Button that, in its XML constructors, reads the typeface attribute from the TypefaceTextView
 * styleable and applies the named font, loaded through TypefaceCache from the app's assets. The
 * code-only constructor applies no font; callers set one with setTypeFaceResource.
 */
package com.callerix.now.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.callerix.now.R;
import com.callerix.now.common.TypefaceCache;

/**
 * Button which also supports setting the typeface by placing a {@link com.callerix.now.R.styleable#TypefaceTextView} style.
 * All other Button functionality is the same.
 */
public class TypefaceButton extends Button {

    public TypefaceButton(final Context context) {
        super(context);
    }

    public TypefaceButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        String fontface = null;
        if (attributes != null) {
            fontface = attributes.getString(R.styleable.TypefaceTextView_typeface);
            // Recycled right after reading because TypedArray instances are pooled and must be
            // handed back; the string has already been copied out.
            attributes.recycle();
        }

        if (fontface != null) {
            setTypeFaceResource(fontface);
        }
    }

    public TypefaceButton(final Context context, final AttributeSet attrs, final int defaultStyle) {
        super(context, attrs, defaultStyle);
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        String fontface = null;
        if (attributes != null) {
            fontface = attributes.getString(R.styleable.TypefaceTextView_typeface);
            attributes.recycle();
        }

        if (fontface != null) {
            setTypeFaceResource(fontface);
        }
    }

    public final void setTypeFaceResource(final String name) {
        // Skipped in edit mode, so the layout preview keeps the default typeface; the name is
        // passed to TypefaceCache unchanged.
        if (!isInEditMode()) {
            assert getContext() != null;
            setTypeface(TypefaceCache.get(getContext().getAssets(), name));
        }
    }
}
