package com.callerix.now.events.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.sample.castcompanionlibrary.utils.Utils;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.fragments.video.screens.ChromecastFragment;
import com.callerix.now.models.Video;
import com.callerix.now.util.Util;

/**
 * Defines a navigation event that gets the screen properties necessary to
 * switch to the Chromecast video screen.
 */
public class ChromeCastVideoNavigationEvent implements NavigationEvent
{
    /**
     * Flags to be used for navigation to full screen mode.
     */
    private final int mNavFlags;

    /**
     * Any arguments for the media info.
     */
    private final Bundle mArgs;

    /**
     * Class constructor.
     *
     * @param curVideo The <code>Video</code> object that represents the video
     *                 we want to play.
     */
    public ChromeCastVideoNavigationEvent(@Nullable Video curVideo)
    {
        // Every constructor uses the same full-screen and back-stack flags; only the bundle
        // contents differ.
        mNavFlags = ScreenProperties.SCREEN_FLAG_FULL_SCREEN | ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK;
        mArgs = new Bundle();
        // A null video leaves the bundle empty, with neither "media" nor "shouldStart" set.
        if (curVideo != null)
        {
            // The cast media info for the video is built using the queue's active channel name.
            String channelName = QueueMaster.getInstance().getActiveChannelName();
            Bundle mediaInfoBundle = Utils.fromMediaInfo(curVideo.getCastMediaInfo(channelName));
            mArgs.putBundle("media", mediaInfoBundle);
        }
    }
    /**
     * Builds the event with "shouldStart" set to false and no media bundle.
     */
    public ChromeCastVideoNavigationEvent()
    {
        mNavFlags = ScreenProperties.SCREEN_FLAG_FULL_SCREEN | ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK;
        mArgs = new Bundle();
        mArgs.putBoolean("shouldStart", false);
    }

    /**
     * Class constructor.
     *
     * @param allowVoting If true, the voting thumbs up/down button will be
     *                    shown whenever not in full screen mode.
     */
    public ChromeCastVideoNavigationEvent(boolean allowVoting)
    {
        mNavFlags = ScreenProperties.SCREEN_FLAG_FULL_SCREEN | ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK;
        mArgs = new Bundle();
        // Only "showThumb" is set; no media info is attached.
        mArgs.putBoolean("showThumb", allowVoting);
    }

    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        int orientation;
        if (Util.isPhoneMode(context))
        {
            // On phones the orientation is left unspecified rather than forced to portrait as on
            // most other screens.
            orientation = ScreenProperties.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        else
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return new ScreenProperties(ChromecastFragment.class, null, orientation, mArgs, mNavFlags);
    }
}
