/*
 * Copies every video it receives into a new list in the same order, so callers can change the
 * result without touching the input; the unwatchedOnly argument is ignored.
 */
package com.callerix.now.common.filters;

import com.callerix.now.db.now.models.NFLVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns a copy of all videos it receives.
 */
public class GameDayPostGameVideoFilter implements VideoFilter
{
    public GameDayPostGameVideoFilter(boolean unwatchedOnly)
    {
    }
    @Override
    public List<NFLVideo> filter (List<NFLVideo> videos)
    {
        List<NFLVideo> filteredVideos = new ArrayList<>(videos.size());
        filteredVideos.addAll(videos);
        return filteredVideos;
    }
}
