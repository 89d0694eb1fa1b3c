/*
 * Adds the matchups screen callbacks to UIHelper: creating child fragments, storing week query
 * arguments, starting a loader by id through the given LoaderManager, reacting to a watched video,
 * and moving the playlist to a position.
 */
package com.callerix.now.presentation.factory.variants;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;

public interface GameDayMatchupsUIHelper extends UIHelper
{
    void onCreateFragments(@NonNull FragmentManager fragmentManager);

    void onSelectWeek(@NonNull String[] whereArgs);

    void onGameDayHighlightsEvent(@NonNull LoaderManager loaderManager, int loaderId);

    void onSetWeek(@NonNull LoaderManager loaderManager, int loaderId);

    void onVideoWatchedEvent();

    void onPlaylistAdvance(int position);
}
