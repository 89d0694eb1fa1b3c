/*
 * Shows a pre-roll ad in a 16:9 frame and moves the shared video player into that frame each time
 * the fragment resumes. onCreate stores the origin channel, and onCreateView finds the container,
 * which must exist before onResume uses it. onResume moves the player, resumes playback when
 * needed and reports the channel to analytics. onPause sets a flag that forces the next resume.
 */
package com.callerix.now.ads.preroll;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.layouts.AspectLockedFrameLayout;
import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoPlayer;

/**
 * Base layout class for an Ad video. Inflates fragment_onloader_ad.xml and moves the
 * video player into its ad video container.
 */
public abstract class BasePreRollAdFragment extends BaseFragment {
    private final static String TAG = "BasePreRollAdFragment";

    private String mChannel;

    ViewGroup mVideoPlaybackContainer;

    public final static String ORIGIN = "Origin";
    private boolean mLeftPrerollScreen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(null == args) {
            // With no arguments a fixed marker channel is used; with arguments lacking ORIGIN,
            // getString yields null.
            mChannel = "INVALID_CHANNEL";
        } else {
            mChannel = args.getString(ORIGIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onloader_ad, container, false);

        AspectLockedFrameLayout videoPlayer = (AspectLockedFrameLayout)view.findViewById(R.id.ad_video_player);
        // 1.7777… is 16/9, the widescreen video ratio.
        videoPlayer.setAspectRatio(1.77777777777778);

        mVideoPlaybackContainer = (ViewGroup) videoPlayer.findViewById(R.id.ad_video_container);


        return view;
    }


    /**
     * Moves the video player into this fragment and resumes playback if needed.
     */
    @Override
    public void onResume() {
        Logger.d(TAG,"onResume");

        VideoPlayer player = getVideoPlayer();

        if(null != player) {
            player.transitionTo(mVideoPlaybackContainer, null, false);
            // Playback resumes if the player is open, or once after a pause even when closed;
            // clearing the flag limits it to one forced resume per pause.
            if (player.isPlayerClosed() == false || (mLeftPrerollScreen == true)) {
                mLeftPrerollScreen = false;
                player.resumeVideo();
            }

            AnalyticEventWatcher.getInstance().setAdPageFromChannel(mChannel);
        } else {
            Logger.e(TAG, "Video player is null!");
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLeftPrerollScreen = true;
    }
}
