package com.callerix.now.presentation.factory.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.now.R;
import com.callerix.now.fragments.video.VideoPlayerFragment;
import com.callerix.now.presentation.factory.variants.UIHelper;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.VideoPlayer;

import java.lang.ref.WeakReference;

/**
 This is the root class for players/helpers that need to be aware
 if a prefetch is occurring, so that the view switches to the onloader
 view.

 */
public abstract class AdAwareHelper implements UIHelper{

    private static final String TAG = AdAwareHelper.class.getSimpleName();

    /**
     * Starts false to match the mini layout, so a first call with false changes nothing.
     */
    private boolean mIsOnloaderVisible;

    protected WeakReference<VideoPlayer> mVideoPlayer;
    private WeakReference<View> mMiniPlayer;
    private WeakReference<View> mOnloaderPlayer;

    protected VideoControls mVideoControls;

    @Override
    public void onAttach(@Nullable VideoPlayer player) {
        // A null player fails here, not on a later dereference.
        if(player == null) {
            throw new RuntimeException("Video player is null!");
        }

        // Held weakly so the helper does not keep the player alive. Callers must handle get()
        // returning null.
        mVideoPlayer = new WeakReference<>(player);
    }

    @Override
    public void onCreateView(@NonNull View view) {
        //Mini Player.
        View miniPlayer = view.findViewById(R.id.mini_video_controls_container);
        //Onloader Player.
        View onloaderPlayer = view.findViewById(R.id.mini_onloader_layout);
        //Video controls.
        mVideoControls = (VideoControls) view.findViewById(R.id.mini_video_controls);

        //Store for later use.
        mMiniPlayer = new WeakReference<>(miniPlayer);
        // findViewById may return null. The reference then holds null, and updateUIDuringOnloader
        // skips its work.
        mOnloaderPlayer = new WeakReference<>(onloaderPlayer);
    }

    /**
     * Only the flag is reset. The visibilities stay as they were, so after a pause, a call with
     * false does nothing until true arrives.
     */
    @Override
    public void onPause() {
        //The onloader state is reset whenever the helper is paused.
        mIsOnloaderVisible = false;
    }

    /** Tear down the reference to the player controls. */
    @Override
    public void onDestroy() {
        mVideoControls = null;
    }

    /** Gets the current position of a video. */
    protected int getAdAwareVideoCurrentPosition() {
        // Assumes the attached player is a VideoPlayerFragment, otherwise the cast throws. Returns
        // 0 once the player has been collected.
        VideoPlayerFragment player = (VideoPlayerFragment) mVideoPlayer.get();
        return player != null ? player.getProgress() : 0;
    }

    /**
     * Requires onAttach and onCreateView first, otherwise the reference fields are null and get()
     * throws.
     */
    public void updateUIDuringOnloader(boolean showOnloader) {
        View miniContainer = mMiniPlayer.get();
        View onloaderContainer = mOnloaderPlayer.get();
        VideoPlayer player = mVideoPlayer.get();

        //Any of these could be null, so we must check.
        if(miniContainer != null && onloaderContainer != null && player != null) {
            //The state of onloader has changed.
            if(mIsOnloaderVisible != showOnloader) {
                mIsOnloaderVisible = showOnloader;

                //Switch from mini view to onloader format.
                if(showOnloader) {
                    // INVISIBLE, not GONE, so the hidden container keeps its layout space.
                    miniContainer.setVisibility(View.INVISIBLE);
                    onloaderContainer.setVisibility(View.VISIBLE);

                    //Place the player on the Onloader.
                    ViewGroup playerContainer = (ViewGroup)
                            onloaderContainer.findViewById(R.id.quarter_video_container);
                    // On the onloader the player gets no controls. The mini view passes
                    // mVideoControls and true.
                    player.transitionTo(playerContainer, null, false);

                //Switch from onloader to mini view format.
                } else {
                    onloaderContainer.setVisibility(View.INVISIBLE);
                    miniContainer.setVisibility(View.VISIBLE);

                    //Place the player on the mini view.
                    ViewGroup playerContainer = (ViewGroup)
                            miniContainer.findViewById(R.id.mini_video_container);
                    player.transitionTo(playerContainer, mVideoControls, true);
                }
            }
        } else {
            Logger.d(TAG, "Layouts are unavailable." +
                    " Onloader will not be processed.");
        }
    }
}
