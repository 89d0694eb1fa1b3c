package com.callerix.now.widgets;

import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.callerix.now.models.Video;

/**
 * Interface for video controls
 *
 * These control panels should overlay the video player and offer controls for scrolling and playing
 * videos as well as panning around 360 videos.  These should be views so they can be transformed visually
 *
 */
public interface VideoControls {

    /**
     * Allows interested parties to listen to actions in the video controls that do not
     * affect video player state directly (IE Zoom and closed caption or semantic actions)
     *
     * All of these methods are functionally equivalent to calling methods on the video controls object
     * in response to an action and these should be used to suggest that certain action should be taken
     */
    interface OnGeneralControlsListener {
        /**
         * Tell the VideoControls to zoom in
         *
         * @param widget the video controls that would be affected by this action
         */
        void onZoomIn(VideoControls widget);
        
        /**
         * Tell the VideoControls to zoom out
         *
         * @param widget the video controls that would be affected by this action
         */
        void onZoomOut(VideoControls widget);
        
        /**
         * Tell the VideoControls to initiate sharing functionality
         *
         * @param widget the video controls that would be affected by this action
         */
        void onShare(VideoControls widget);

        /**
         * Tell the VideoControls to initiate why functionality
         *
         * @param widget the video controls that would be affected by this action
         */
        void onWhy(VideoControls widget);

        /**
         * Tell the VideoControls to initiate quality selection
         *
         * @param widget the video controls that would be affected by this action
         */
        void onQuality(VideoControls widget);


        /**
         * Vote
         *
         * @param widget the video controls that would be affected by this action
         */
        boolean canVote(VideoControls widget);

        /**
         * Scrub
         *
         * @param widget the video controls that would be affected by this action
         */
        boolean canScrub(VideoControls widget);

        /**
         * Whether skipping to the next video is possible
         *
         * @param widget the video controls that would be affected by this action
         */
        boolean isSkipEnabled(VideoControls widget);

        /**
         * Whether rundown is possible
         *
         * @param widget the video controls that would be affected by this action
         */
        boolean isRundownEnabled(VideoControls widget);

        /**
         * Whether swiping between videos is enabled or not
         *
         * @param widget the video controls that would be affected by this action
         */
        boolean isNextAndPreviousSwipeEnabled(VideoControls widget);
    }
    
    /**
     * Allow external actors to control playback directly via surface controls
     */
    interface OnSurfaceControlsListener {
        /**
         * On Play
         * @param controls - callback
         */
        void onPlayVideo(VideoControls controls);

        /**
         * On Pause
         * @param controls - callback
         */
        void onPauseVideo(VideoControls controls);

        /**
         * On Previous Video
         * @param controls - callback
         */
        void onPreviousVideo(VideoControls controls);

        /**
         * On Next Video
         * @param controls - callback
         */
        void onSkip(VideoControls controls);

        /**
         * On Closed Captioning
         * @param controls - callback
         * @param enabled - state of CC
         */
        void onClosedCaptioning(VideoControls controls, boolean enabled);

        /**
         * On Seek
         * @param controls - callback
         * @param time - time to seek to.
         */
        void onSeek(VideoControls controls, int time);

        /**
         * On Resize
         * @param controls - callback
         */
        void onToggleSize(VideoControls controls);

        /**
         * Get the Video currently being shown
         * @return - The video
         */
        Video getCurrentVideo();

        /**
         * Get the current progress of the video
         * @return The progress
         */
        int getProgress();

        /**
         * Get the view time of the video.
         * @return view time.
         */
        int getViewTime();
    }

    /**
     * Set the objects to show in the video controls when they are visible
     * (Primarially Video)
     *
     * This data is used to select the correct streams to play in the player
     *
     * @param video the video to fill the Controls with
     */
    void setVideo(Video video);

    /**
     * Begin playing a particular video
     */
    void setToPlay();

    /**
     * Pause playback on the surface
     */
    void setToPause();
    
    /**
     * Enable Toggle Collapsing does not need to factor state. 
     * 
     * May be expanded to animate
     * @param collapse - State to collapse to.
     */
    void setCollapse(boolean collapse);

    /**
     * Access collapsed state
     * @return state of collapsed controls.
     */
    boolean isCollapsed();

    /**
     * Fades out the video controls chrome
     *
     * @param isBehind whether this view is behind the primary view or not
     */
    void hideOverlay(boolean isBehind);

    /**
     * Fades in the video controls chrome
     */
    void showOverlay();

    /**
     * Registers an OnSurfaceControlsListener
     *
     * @param listener the new object to recieve notifications about events on the video controls
     *                 surface
     */
    void setOnSurfaceListener(OnSurfaceControlsListener listener);

    /**
     * Registers an OnGeneralControlsListener
     *
     * @param listener the new object to recieve notifications about events on the video controls
     *                 generally
     */
    void setOnGeneralControlListener(OnGeneralControlsListener listener);
    
    /**
     * The max item in a progress bar.
     *
     * @param max - the new max.
     */
    void setMax(int max);

    /**
     * The current progress in the progress bar or Seek Bar.
     *
     * @param progress - The progress.
     */
    void setProgress(int progress);

    /**
     * The secondary progress such as the download progress.
     *
     * @param progress - The new progress.
     */
    void setSecondaryProgress(int progress);

    /**
     * Get the max
     */
    int getMax();

    /**
     * Get the progress
     */
    int getProgress();

    /**
     * Show the video controls chrome
     */
    void show();

    /**
     * Hide the video controls chrome
     */
    void hide();

    /**
     * Handle a click on the play options in the player
     */
    void handlePlayClicked(View v);

    /**
     * Show the Video controls
     */
    void handleVideoPlayerClicked();

    /**
     * Gets the view that this interacts with to manipulate the UI state
     *
     * @return the primary View object for the object that implements the controls
     */
    View getView();

    /**
     * Enable Display for LIVE videos
     * @param mode - When true, flag that a live video is playing. 
     */
    void setLiveMode(boolean mode);

    /**
     * Enable Display for Cast Videos - shows the appropriate icon on the cast button
     * @param mode - When true, flag that a Chromecast video is playing.
     */
    void setCastMode(boolean mode);

    /**
     * Sets Closed Caption Button to CC logo when switched to ON
     * Else sets CC Button to CC red line logo
     */
    void showClosedCaptionOptions();

    /**
     * Set whether we are in ad-bumper mode or not
     *
     * @param isInAdMode     If true, we show the countdown ad timer and some other ad specific
     *                       controls.
     */
    void setAdMode(boolean isInAdMode);

    /**
     * Update the timestamp for when the video actually started if we know it
     *
     * @param startTime     the time stamp the video actually started
     */
    void setActualStartTime(String startTime);

    /**
     * Update the current chrome cast media info object
     *
     * @param camInfo the cast media info
     */
    void setCastData(@NonNull MediaInfo camInfo);

}
