/*
 * Builds one tutorial page from resource ids and flags stored in its arguments. newInstance packs
 * the drawable, title and description ids plus two layout flags into a Bundle, and onCreateView
 * reads them back to fill the views. A resource id of 0 means that item was not given. The image
 * is either centered in its RelativeLayout parent or pinned to its bottom, and the background can
 * be made transparent with white description text.
 */
package com.callerix.now.fragments.tutorial;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.fragments.base.BaseFragment;

public class TutorialScreenFragment extends BaseFragment {
    /**
     * newInstance and onCreateView share these argument keys; if only one side changes a key, the
     * other reads back the default instead.
     */
    private static final String ARG_PIC = "Pic";
    private static final String ARG_TITLE = "Title";
    private static final String ARG_TEXT = "Text";
    private static final String ARG_CENTER = "Center";
    private static final String ARG_HIDE_BACKGROUND = "Background";

    /**
     * Create a new Fragment to be placed in the adapter.
     *
     * @param picResId   the resId of the drawable to be displayed
     * @param titleResId the resId of the string for this page title
     * @param textResId  the resId of the string for this page description
     * @return a new TutorialScreenFragment with the given values
     */
    public static TutorialScreenFragment newInstance(int picResId, int titleResId, int textResId, boolean centerInParent, boolean hideBackground) {
        // Create fragment
        TutorialScreenFragment fragment = new TutorialScreenFragment();

        // Add data as arguments to the fragment
        Bundle args = new Bundle();
        // The values are stored in arguments rather than fields so they survive when the system
        // recreates the fragment.
        args.putInt(ARG_PIC, picResId);
        args.putInt(ARG_TITLE, titleResId);
        args.putInt(ARG_TEXT, textResId);
        args.putBoolean(ARG_CENTER, centerInParent);
        args.putBoolean(ARG_HIDE_BACKGROUND, hideBackground);
        fragment.setArguments(args);

        // Return the Fragment
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);

        ImageView picImageView = (ImageView) rootView.findViewById(R.id.image);
        TextView titleText = (TextView) rootView.findViewById(R.id.title);
        TextView descriptionText = (TextView) rootView.findViewById(R.id.description);
        final View mainView = rootView.findViewById(R.id.root);
        final View picBackground = rootView.findViewById(R.id.image_host);

        // Without arguments, the layout is shown exactly as inflated.
        if (getArguments() != null) {
            int picResId = getArguments().getInt(ARG_PIC, 0);

            // Zero is never a valid resource id, so it marks an absent image and the image view is
            // left as inflated.
            if (picResId != 0)
                picImageView.setImageDrawable(getActivity().getResources().getDrawable(picResId));

            int titleResId = getArguments().getInt(ARG_TITLE, 0);

            // A missing title hides its view entirely, while a missing description below only
            // keeps the inflated text.
            if (titleResId != 0)
                titleText.setText(titleResId);
            else
                titleText.setVisibility(View.GONE);

            int textResId = getArguments().getInt(ARG_TEXT, 0);

            if (textResId != 0)
                descriptionText.setText(textResId);

            boolean centerInParent = getArguments().getBoolean(ARG_CENTER, false);
            // The cast requires the image's parent to be a RelativeLayout. The rule is added to
            // the existing params, and setLayoutParams is called again so the change takes effect
            // in layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picImageView.getLayoutParams();

            if (centerInParent){
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                picImageView.setLayoutParams(params);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                picImageView.setLayoutParams(params);
            }

            boolean hideBackground = getArguments().getBoolean(ARG_HIDE_BACKGROUND, false);

            // Clearing both backgrounds lets whatever lies behind the page show through; in that
            // mode the description text is switched to white.
            if (hideBackground){
                mainView.setBackgroundColor(Color.TRANSPARENT);
                picBackground.setBackgroundColor(Color.TRANSPARENT);
                descriptionText.setTextColor(Color.WHITE);
            }
        }
        return rootView;
    }
}
