/*
 * Shows the topic tags of one video in a grid dialog, with two close controls and a link to
 * settings. newInstance stores the NFLVideo as a Parcelable argument. onCreateView reads it back,
 * binds its topics to a FunDapter grid and wires the buttons, and onResume resizes the window to
 * most of the screen. The settings link does not navigate by itself: it posts a
 * SettingsNavigationEvent on CommBus, logs the click and leaves the dialog open.
 */
package com.callerix.now.fragments.video.dialog;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ami.fundapter.BindDictionary;
import com.ami.fundapter.FunDapter;
import com.ami.fundapter.extractors.StringExtractor;
import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.navigation.SettingsNavigationEvent;
import com.callerix.now.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoTagsDialogFragment extends DialogFragment {
    /**
     * Used as the log tag in this class.
     */
    public static final String TAG = "VideoTagsDialogFragment";

    public static VideoTagsDialogFragment newInstance(NFLVideo nflVideo) {

        VideoTagsDialogFragment videoTagsDialogFragment = new VideoTagsDialogFragment();

        Bundle args = new Bundle();
        // This key must match the one read in onCreateView.
        args.putParcelable("NFLVideoTag", nflVideo);

        videoTagsDialogFragment.setArguments(args);

        return videoTagsDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The frameless style must be set before super builds the dialog; onResume later replaces
        // the wrap-content size set here.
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

        View result = inflater.inflate(R.layout.fragment_video_tags, container, false);
        NFLVideo mCurrentVideo;
        List<String> tagsList;

        if (result != null) {

            // This expects the fragment to have been created through newInstance, which always
            // supplies these arguments.
            mCurrentVideo = (NFLVideo) getArguments().getParcelable("NFLVideoTag");

            if (mCurrentVideo != null) {

                tagsList = mCurrentVideo.getTopicsAsArray();

                // bind to field name
                BindDictionary<String> dictionary = new BindDictionary<String>();
                // Each tag string is shown as it is in the tag_name view of its grid cell.
                dictionary.addStringField(R.id.tag_name, new StringExtractor<String>() {
                    @Override
                    public String getStringValue(String item, int position) {
                        return item;
                    }
                });

                // The adapter starts empty and receives the topics through updateData once it is
                // attached; notifyDataSetChanged then makes the grid redraw.
                FunDapter<String> adapter = new FunDapter<String>(getActivity(), new ArrayList<String>(), R.layout.grid_item_tag, dictionary);
                GridView tagsGrid = (GridView) result.findViewById(R.id.grid_tags);
                tagsGrid.setAdapter(adapter);
                adapter.updateData(tagsList);
                adapter.notifyDataSetChanged();

                // Set on click Listeners for Close Buttons
                Button closeButton = (Button) result.findViewById(R.id.video_tag_close_x);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

                // The variable is reused for the second close control; both controls only dismiss,
                // and nothing is saved.
                closeButton = (Button) result.findViewById(R.id.video_tag_close_button);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

                // Set Settings navigation event on click listener
                TextView settingsText = (TextView) result.findViewById(R.id.video_tag_settings);
                settingsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommBus.getInstance().post(new SettingsNavigationEvent());
                        AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.omniture_value_video_why), getString(R.string.omniture_value_change_settings));
                    }
                });
            } else {
                // Without a video, the view is still returned but gets no grid data or listeners,
                // so only system dismissal closes the dialog.
                Logger.e(TAG, "Unable to retrieve Video Tag");
            }
        }
        return result;
    }

    @Override
    public void onResume() {

        // Store access variables for window and blank point
        super.onResume();
        // This runs after onCreateDialog, so the layout set here overrides the wrap-content size
        // each time the dialog resumes.
        Window window = getDialog().getWindow();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        display.getSize(size);
        // Size the dialog to 90% of the screen width and height
        int targetWidth = (int) Math.round(size.x * 0.9);
        // Math.round on a double returns a long, hence the int casts. On a 1080 by 1920 screen the
        // dialog becomes 972 by 1728.
        int targetHeight = (int) Math.round(size.y * 0.9);
        window.setLayout(targetWidth, targetHeight);
        // The gravity is set again along with the new size so the enlarged window stays centered.
        window.setGravity(Gravity.CENTER);
    }
}
