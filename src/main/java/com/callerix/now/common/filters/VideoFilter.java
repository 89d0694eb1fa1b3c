package com.callerix.now.common.filters;

import com.callerix.now.db.now.models.NFLVideo;

import java.util.List;

/**
 * A Filter interface used to filter video lists
 */
public interface VideoFilter
{
    /**
     * The actual filter implementation.
     *
     * @param videos List of videos to filter.
     */
    List<NFLVideo> filter (List<NFLVideo> videos);
}
