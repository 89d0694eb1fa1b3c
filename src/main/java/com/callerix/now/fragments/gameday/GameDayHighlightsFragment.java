/*
 * Highlights screen whose UI helper always transitions the video player.
 */
package com.callerix.now.fragments.gameday;

public class GameDayHighlightsFragment extends BaseGameDayHighlightsFragment {

    @Override
    protected boolean doTransitionVideoPlayer() {
        return true;
    }
}
