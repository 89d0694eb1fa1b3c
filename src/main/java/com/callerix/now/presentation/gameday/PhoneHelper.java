/*
 * Phone game-day helper whose only work is adding a new GameDayMatchupsFragment into the matchups
 * layout when fragments are created; every lifecycle callback, including both onResume overloads,
 * is empty.
 */
package com.callerix.now.presentation.gameday;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.callerix.now.R;
import com.callerix.now.fragments.gameday.GameDayMatchupsFragment;
import com.callerix.now.presentation.factory.variants.GameDayUIHelper;
import com.callerix.now.widgets.VideoPlayer;

public class PhoneHelper implements GameDayUIHelper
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
        // Uses add rather than replace, so each call puts one more matchups fragment into the
        // container; the commit is scheduled, not run at once.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        GameDayMatchupsFragment matchupsFragment = new GameDayMatchupsFragment();
        transaction.add(R.id.game_day_matchups_layout, matchupsFragment);
        transaction.commit();
    }

    /**
     * isNavigateBack is ignored here, while the tablet variant uses it to hand the player back to
     * its container.
     */
    @Override
    public void onResume(boolean isNavigateBack)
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
}
