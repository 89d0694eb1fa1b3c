/*
 * Narrows a video list to the videos found in the watch history, optionally only those watched in
 * one month. Each video is looked up through a HistoryHelper built from the context at
 * construction. Input order is kept, and a video with no history entry is always dropped.
 */
package com.callerix.now.common.filters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.db.now.HistoryHelper;
import com.callerix.now.db.now.models.NFLHistory;
import com.callerix.now.db.now.models.NFLVideo;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Keeps only videos found in the watch history, optionally only those
 * watched in the given month.
 */
public class HistoryVideoFilter implements VideoFilter
{
    private String mMonth;
    private HistoryHelper mHistoryHelper;

    public HistoryVideoFilter (@Nullable String month, @NonNull Context context)
    {
        mMonth = month;
        mHistoryHelper = new HistoryHelper(context);
    }

    @Override
    public List<NFLVideo> filter (List<NFLVideo> videos)
    {
        List<NFLVideo> filteredVideos = new ArrayList<>();
        for (NFLVideo video : videos) {
            NFLHistory historyEntry = mHistoryHelper.findVideoInHistory(video);

            if (historyEntry != null) {
                DateTime watchTime = new DateTime (historyEntry.getWatchDateTime());
                // Joda's getAsText uses the default locale, so mMonth must be the full month name
                // in that locale, for example "March" in English; a null mMonth keeps every
                // history entry.
                String monthOfYear = watchTime.monthOfYear().getAsText();
                // Skip videos watched in a month other than the requested one
                if (mMonth != null && !monthOfYear.equals(mMonth)) {
                    continue;
                }
                filteredVideos.add(video);
            }
        }
        return filteredVideos;
    }
}
