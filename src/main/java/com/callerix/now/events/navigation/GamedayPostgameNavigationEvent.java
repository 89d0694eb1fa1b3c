/*
 * Captures a matchup's season type, season year, week and game id in a Bundle at construction. It
 * supplies that Bundle as the fragment arguments for the postgame screen. Orientation and the
 * video flag follow phone mode.
 */
package com.callerix.now.events.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callerix.now.R;
import com.callerix.now.api.feedfactory.model.Matchup;
import com.callerix.now.fragments.gameday.content.GameDayPostGameContentFragment;
import com.callerix.now.util.Util;

public class GamedayPostgameNavigationEvent implements NavigationEvent
{
    private Bundle mBundle;

    public GamedayPostgameNavigationEvent(@NonNull Matchup matchup)
    {
        mBundle = new Bundle();
        // With no schedule the Bundle is left empty rather than failing.
        if (matchup.gameSchedule != null)
        {
            mBundle.putString("season_type", matchup.gameSchedule.mSeasonType);
            // A null or non-numeric season string makes Integer.parseInt throw
            // NumberFormatException.
            mBundle.putInt("year", Integer.parseInt(matchup.gameSchedule.mSeason));
            mBundle.putInt("week", matchup.gameSchedule.mWeek);
            mBundle.putString("game_id", matchup.gameSchedule.mGameId);
        }
    }
    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        int orientation;
        int flags;
        if (Util.isPhoneMode(context))
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_PORTRAIT;
            flags = 0;
        }
        else
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE;
            flags = ScreenProperties.SCREEN_FLAG_HAS_VIDEO;
        }
        // The back stack flag is set in every case: 0x4 on phones, 0xC otherwise.
        flags |= ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK;
        return new ScreenProperties(GameDayPostGameContentFragment.class, context.getString(R.string.gameday_postgame_title), orientation, mBundle, flags);
    }
}
