package com.callerix.now.common.filters;

import com.callerix.now.db.now.models.NFLVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Always passes through a copy of the list received
 */
public class PassThroughVideoFilter implements VideoFilter
{

    public PassThroughVideoFilter()
    {
    }

    @Override
    public List<NFLVideo> filter (List<NFLVideo> videos)
    {
        // Shallow copy: the list is new, but the video objects are shared.
        return new ArrayList<>(videos);
    }
}
