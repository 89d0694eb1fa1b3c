/*
 * A TextView that, when inflated from XML, applies the font named by its typeface attribute
 * through TypefaceCache. It mirrors TypefaceButton, except that setTypeFaceResource also skips the
 * lookup when getContext() returns null.
 */
package com.callerix.now.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.common.TypefaceCache;

public class TypefaceTextView extends TextView {

    public TypefaceTextView(final Context context) {
        super(context);
    }

    public TypefaceTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        String fontface = null;
        if (attributes != null) {
            fontface = attributes.getString(R.styleable.TypefaceTextView_typeface);
            attributes.recycle();
        }

        if (fontface != null) {
            // Runs only when the attribute was set, so views without it keep the typeface chosen
            // by the super constructor.
            setTypeFaceResource(fontface);
        }
    }

    public TypefaceTextView(final Context context, final AttributeSet attrs, final int defaultStyle) {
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
        // Can be called any time after construction to switch fonts. In edit mode, or with no
        // context, the call does nothing.
        if (!isInEditMode() && getContext() != null) {
            setTypeface(TypefaceCache.get(getContext().getAssets(), name));
        }
    }
}
