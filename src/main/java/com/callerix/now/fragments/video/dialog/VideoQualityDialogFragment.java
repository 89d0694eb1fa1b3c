/*
 * Lets the user pick a video quality from five radio buttons and saves the choice when the dialog
 * is closed. The chosen option is kept as the radio button's view id in mCurrentQuality.
 * onCreateView restores it from SharedPreferences, each radio click updates it and logs the
 * choice, and either close button calls updateQuality before dismissing. Only a changed value is
 * written back and announced with a VideoQualityChangeEvent on CommBus, so choosing an option and
 * leaving without a close button stores nothing.
 */
package com.callerix.now.fragments.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.video.VideoQualityChangeEvent;

public class VideoQualityDialogFragment
        extends DialogFragment
        implements View.OnClickListener {
    /**
     * These are the preference file name and key. The stored int is a radio button view id, with
     * the auto button's id as the default.
     */
    public static final String VIDEO_QUALITY_PREFS = "video_quality_prefs";
    public static final String VIDEO_QUALITY = "video_quality";
    private RadioButton mAutoRadioButton;
    private RadioButton m1080pRadioButton;
    private RadioButton m720pRadioButton;
    private RadioButton m360pRadioButton;
    private RadioButton m240RadioButton;
    /**
     * The view id of the checked radio button; this is the pending choice that updateQuality
     * persists.
     */
    private int mCurrentQuality;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog so the frameless theme applies. The window
        // is then sized to its content, centered and given a transparent background.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NFLNow_DialogFragment);
        Dialog result = super.onCreateDialog(savedInstanceState);

        Window window = result.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.drawable.transparent);

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.fragment_video_quality, container, false);

        if (result != null) {

            mAutoRadioButton = (RadioButton)result.findViewById(R.id.video_quality_auto);
            mAutoRadioButton.setOnClickListener(this);

            m1080pRadioButton = (RadioButton)result.findViewById(R.id.video_quality_1080p);
            m1080pRadioButton.setOnClickListener(this);

            m720pRadioButton = (RadioButton)result.findViewById(R.id.video_quality_720p);
            m720pRadioButton.setOnClickListener(this);

            m360pRadioButton = (RadioButton)result.findViewById(R.id.video_quality_360p);
            m360pRadioButton.setOnClickListener(this);

            m240RadioButton = (RadioButton)result.findViewById(R.id.video_quality_240p);
            m240RadioButton.setOnClickListener(this);

            View closeX = result.findViewById(R.id.video_quality_close_x_button);
            closeX.setOnClickListener(this);

            View close = result.findViewById(R.id.video_quality_close_button);
            close.setOnClickListener(this);

            SharedPreferences videoQualityPrefs = getActivity().getSharedPreferences(VIDEO_QUALITY_PREFS, Context.MODE_PRIVATE);
            // Falls back to auto when no quality has been saved yet.
            int initialQuality = videoQualityPrefs.getInt(VIDEO_QUALITY, R.id.video_quality_auto);
            syncRadioButtons(initialQuality);
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        String analyticsValue = null;
        // The quality cases fall through one into the next. The first matching case sets the
        // label, the later null checks skip, and every quality case reaches the shared sync and
        // log. For example, a tap on 720p sets "720p", passes the 360p, 240p and auto checks
        // unchanged, then syncs and logs "720p".
        switch(view.getId())
        {
            case R.id.video_quality_1080p:
                if (analyticsValue == null)
                {
                    analyticsValue = "1080p";
                }
            case R.id.video_quality_720p:
                if (analyticsValue == null)
                {
                    analyticsValue = "720p";
                }
            case R.id.video_quality_360p:
                if (analyticsValue == null)
                {
                    analyticsValue = "360p";
                }
            case R.id.video_quality_240p:
                if (analyticsValue == null)
                {
                    analyticsValue = "240p";
                }
            case R.id.video_quality_auto:
                if (analyticsValue == null)
                {
                    analyticsValue = "auto";
                }
                syncRadioButtons(view.getId());
                AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.omniture_value_video_quality), analyticsValue);

                break;
            // Closing is the only path that persists the choice, so both close controls save
            // before dismissing.
            case R.id.video_quality_close_x_button:
            case R.id.video_quality_close_button:
                updateQuality();
                dismiss();
                break;
            default:
                break;
        }
    }

    private void syncRadioButtons(int current)
    {
        mCurrentQuality = current;

        // Each button is set from the id, so exactly one ends up checked when the id matches one
        // of the five, and none otherwise.
        mAutoRadioButton.setChecked(current == R.id.video_quality_auto);
        m1080pRadioButton.setChecked(current == R.id.video_quality_1080p);
        m720pRadioButton.setChecked(current == R.id.video_quality_720p);
        m360pRadioButton.setChecked(current == R.id.video_quality_360p);
        m240RadioButton.setChecked(current == R.id.video_quality_240p);
    }

    private void updateQuality()
    {
        SharedPreferences videoQualityPrefs = getActivity().getSharedPreferences(VIDEO_QUALITY_PREFS, Context.MODE_PRIVATE);

        int oldQuality = videoQualityPrefs.getInt(VIDEO_QUALITY, R.id.video_quality_auto);

        // Comparing with the stored value avoids rewriting preferences and firing a change event
        // when nothing changed; apply writes in the background.
        if (oldQuality != mCurrentQuality) {
            SharedPreferences.Editor qualityEditor = videoQualityPrefs.edit();
            qualityEditor.putInt(VIDEO_QUALITY, mCurrentQuality);
            qualityEditor.apply();

            CommBus.getInstance().post(new VideoQualityChangeEvent(mCurrentQuality));
        }
    }
}
