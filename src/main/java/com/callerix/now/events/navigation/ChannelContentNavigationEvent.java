package com.callerix.now.events.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.fragments.channel.ChannelContentFragment;
import com.callerix.now.util.Util;

/**
 * This navigation event is used to let the UI know that the one needs to
 * change the screen to show the given channel.
 */
public class ChannelContentNavigationEvent implements NavigationEvent
{
    /**
     * The channel information which is to be used when creating the channel
     * screen.
     */
    private final ChannelPayload mChannelInfo;

    /**
     * Create a channel event with the given <code>ChannelPayload</code> object.
     *
     * @param channelInfo The <code>ChannelPayload</code> object that contains basic
     *                    information about the channel.
     */
    public ChannelContentNavigationEvent(@NonNull ChannelPayload channelInfo)
    {
        // Kept by reference. The payload is put into the argument bundle only when
        // getScreenProperties runs.
        mChannelInfo = channelInfo;
    }

    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        int orientation;
        if (Util.isPhoneMode(context))
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_PORTRAIT;
        }
        else
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // The channel screen is both pushed on the back stack and marked as hosting video.
        int flags = ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK | ScreenProperties.SCREEN_FLAG_HAS_VIDEO;

        Bundle args = new Bundle();
        // The fragment must read its arguments under this same "channel_payload" key, and
        // ChannelPayload must be Serializable for this call to compile.
        args.putSerializable("channel_payload", mChannelInfo);
        // The channel title becomes the action bar title.
        return new ScreenProperties(ChannelContentFragment.class, mChannelInfo.getTitle(), orientation, args, flags);
    }
}
