// Stand-in for FunDapter's BindDictionary (com.ami.fundapter, not served): which view id of a row
// shows which field of an item.
package com.ami.fundapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ami.fundapter.extractors.BooleanExtractor;
import com.ami.fundapter.extractors.StringExtractor;
import com.ami.fundapter.interfaces.DynamicImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps row view ids to the extractors that fill them; {@link FunDapter} applies it to each row.
 */
public class BindDictionary<T> {

    private final List<StringField<T>> mStringFields = new ArrayList<>();
    private final List<ImageField<T>> mImageFields = new ArrayList<>();

    /** Shows the extracted text in the TextView with viewId. */
    public StringField<T> addStringField(int viewId, StringExtractor<T> extractor) {
        StringField<T> field = new StringField<>(viewId, extractor);
        mStringFields.add(field);
        return field;
    }

    /** Loads the extracted URL into the ImageView with viewId through loader. */
    public void addDynamicImageField(int viewId, StringExtractor<T> urlExtractor, DynamicImageLoader loader) {
        mImageFields.add(new ImageField<>(viewId, urlExtractor, loader));
    }

    /** Fills the views of row with the fields of item. */
    void bind(View row, T item, int position) {
        for (StringField<T> field : mStringFields) {
            TextView view = (TextView) row.findViewById(field.mViewId);
            view.setText(field.mExtractor.getStringValue(item, position));
            if (field.mColorCondition != null) {
                boolean on = field.mColorCondition.getBooleanValue(item, position);
                view.setTextColor(on ? field.mTrueColor : field.mFalseColor);
            }
        }
        for (ImageField<T> field : mImageFields) {
            ImageView view = (ImageView) row.findViewById(field.mViewId);
            field.mLoader.loadImage(field.mExtractor.getStringValue(item, position), view);
        }
    }

    /** A text field; may color its text by a condition. */
    public static class StringField<T> {
        private final int mViewId;
        private final StringExtractor<T> mExtractor;
        private BooleanExtractor<T> mColorCondition;
        private int mTrueColor;
        private int mFalseColor;

        StringField(int viewId, StringExtractor<T> extractor) {
            mViewId = viewId;
            mExtractor = extractor;
        }

        /** Colors the text trueColor when condition holds for the item, else falseColor. */
        public StringField<T> conditionalTextColor(BooleanExtractor<T> condition, int trueColor, int falseColor) {
            mColorCondition = condition;
            mTrueColor = trueColor;
            mFalseColor = falseColor;
            return this;
        }
    }

    private static final class ImageField<T> {
        private final int mViewId;
        private final StringExtractor<T> mExtractor;
        private final DynamicImageLoader mLoader;

        ImageField(int viewId, StringExtractor<T> extractor, DynamicImageLoader loader) {
            mViewId = viewId;
            mExtractor = extractor;
            mLoader = loader;
        }
    }
}
