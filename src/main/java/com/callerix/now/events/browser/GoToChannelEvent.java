/*
 * Carries a list of NFLVideo objects to subscribers. The list is stored and returned by reference,
 * not copied.
 */
package com.callerix.now.events.browser;

import com.callerix.now.db.now.models.NFLVideo;

import java.util.ArrayList;

public class GoToChannelEvent {
    private ArrayList<NFLVideo> mNFLVideos;

    public GoToChannelEvent(ArrayList<NFLVideo> videos) {
        mNFLVideos = videos;
    }

    public ArrayList<NFLVideo> getNFLVideos() {
        return mNFLVideos;
    }

}
