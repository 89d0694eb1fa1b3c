package com.callerix.now.common.filters;

import android.text.TextUtils;

import com.callerix.now.db.now.models.NFLVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters videos by team and week. A null or empty team, or a null week, disables that check.
 */
public class ChannelContentVideoFilter implements VideoFilter
{
    private Integer mWeek;
    private String mTeam;

    public ChannelContentVideoFilter (String team, Integer week)
    {
        this(team, week, false);
    }

    public ChannelContentVideoFilter (String team, Integer week, boolean unwatchedOnly)
    {
        mTeam = team;
        mWeek = week;
    }

    @Override
    public List<NFLVideo> filter (List<NFLVideo> videos)
    {
        List<NFLVideo> filteredVideos = new ArrayList<>(videos.size());

        for (NFLVideo video : videos) {
            // The week must match exactly. Once a week is set, videos with no week are always
            // dropped.
            if (
                (!TextUtils.isEmpty(mTeam) && !video.getTeamsAsArray().contains(mTeam)) ||
                (mWeek != null     && (TextUtils.isEmpty(video.getWeek()) || !video.getWeek().equals(String.valueOf(mWeek))))
                ) {
                continue;
            } else {
                filteredVideos.add(video);
            }
        }

        return filteredVideos;
    }
}
