/*
 * Tablet matchups helper in which every GameDayMatchupsUIHelper callback is an empty method, so
 * the tablet matchups screen gets no fragments, loader, pager or playlist handling from it, and
 * the FireTVHelper subclass in this package inherits the same.
 */
package com.callerix.now.presentation.gameday.matchups;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.callerix.now.presentation.factory.variants.GameDayMatchupsUIHelper;
import com.callerix.now.widgets.VideoPlayer;

public class TabletHelper implements GameDayMatchupsUIHelper
{
    @Override
    public void onAttach(@Nullable VideoPlayer videoPlayer)
    {

    }

    @Override
    public void onCreateView(@NonNull View rootView)
    {

    }

    @Override
    public void onCreateFragments(@NonNull FragmentManager fragmentManager)
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onDestroy()
    {

    }

    /**
     * Unlike the phone variant, the week arguments are not stored, so no query is ever built from
     * them here.
     */
    @Override
    public void onSelectWeek(@NonNull String[] whereArgs)
    {

    }

    @Override
    public void onGameDayHighlightsEvent(@NonNull LoaderManager loaderManager, int loaderId)
    {

    }

    @Override
    public void onSetWeek(@NonNull LoaderManager loaderManager, int loaderId)
    {

    }

    @Override
    public void onVideoWatchedEvent()
    {

    }

    /**
     * The int parameter is a playlist position, as in the interface; it is ignored.
     */
    @Override
    public void onPlaylistAdvance(int playListQueue)
    {

    }
}
