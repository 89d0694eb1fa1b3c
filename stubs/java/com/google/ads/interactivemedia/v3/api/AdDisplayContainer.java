// Stand-in for the Google IMA SDK display container (not served by any registry here): holds the
// app's ad player and the view group ads show in.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
    private VideoAdPlayer mPlayer;
    private ViewGroup mAdContainer;

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    public void setAdContainer(ViewGroup container) {
        mAdContainer = container;
    }

    VideoAdPlayer getPlayer() {
        return mPlayer;
    }
}
