/*
 * Captures a matchup's season type, season year, week and game id in a Bundle at construction. It
 * supplies that Bundle as the fragment arguments for the live game screen. Orientation and the
 * video flag follow phone mode, and the back stack flag is always set.
 */
package com.callerix.now.events.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callerix.now.R;
import com.callerix.now.api.feedfactory.model.Matchup;
import com.callerix.now.fragments.gameday.content.GameDayLiveGameContentFragment;
import com.callerix.now.util.Util;

/**
 * Class to hold the necessary information for creating / starting the
 * gameday live game screen.
 */
public class GamedayLiveNavigationEvent implements NavigationEvent
{
    private Bundle mBundle;

    public GamedayLiveNavigationEvent(@NonNull Matchup matchup)
    {
        mBundle = new Bundle();
        // Without a schedule the Bundle stays empty and the fragment receives none of these keys.
        if (matchup.gameSchedule != null)
        {
            mBundle.putString("season_type", matchup.gameSchedule.mSeasonType);
            // The season string is parsed to an int, so "12" is stored as 12. A null or
            // non-numeric season throws NumberFormatException and the event is never built.
            mBundle.putInt("year", Integer.parseInt(matchup.gameSchedule.mSeason));
            mBundle.putInt("week", matchup.gameSchedule.mWeek);
            mBundle.putString("game_id", matchup.gameSchedule.mGameId);
        }
    }
    @Override
    public ScreenProperties getScreenProperties(@NonNull Context context)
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
        flags |= ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK;
        return new ScreenProperties(GameDayLiveGameContentFragment.class, context.getString(R.string.gameday_live_title), orientation, mBundle, flags);
    }
}
