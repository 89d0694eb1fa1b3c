/*
 * Copies a fantasy matchup's home and away team ids, names, logo URLs, points and records, plus
 * its league id, into a Bundle at construction. That Bundle is then handed over as the fragment
 * arguments whenever screen properties are requested. Orientation and the video flag depend on
 * phone mode, and the screen is always added to the back stack.
 */
package com.callerix.now.events.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callerix.now.R;
import com.callerix.now.api.fantasy.model.teams.FantasyTeamMatchUp;
import com.callerix.now.fragments.gameday.content.GameDayFantasyMatchupContentFragment;
import com.callerix.now.util.Util;

/**
 * Class to hold the necessary information for creating / starting the
 * gameday fantasy matchup screen.
 */
public class GamedayFantasyMatchupNavigationEvent implements NavigationEvent
{
    /**
     * Built once in the constructor and reused by every getScreenProperties call, so each returned
     * ScreenProperties shares this same Bundle instance.
     */
    private Bundle mBundle;

    public GamedayFantasyMatchupNavigationEvent(@NonNull FantasyTeamMatchUp matchup)
    {
        // The matchup and both of its team objects must be non-null or these field reads throw
        // NullPointerException. A null string field is simply stored as a null value.
        mBundle = new Bundle();
        mBundle.putString("home_team_id", matchup.mHomeTeam.mId);
        mBundle.putString("away_team_id", matchup.mAwayTeam.mId);
        mBundle.putString("home_team", matchup.mHomeTeam.mName);
        mBundle.putString("away_team", matchup.mAwayTeam.mName);
        mBundle.putString("home_logo", matchup.mHomeTeam.mLogoUrl);
        mBundle.putString("away_logo", matchup.mAwayTeam.mLogoUrl);
        mBundle.putString("home_score", matchup.mHomeTeam.mPts);
        mBundle.putString("away_score", matchup.mAwayTeam.mPts);
        mBundle.putString("league_id", matchup.mLeagueId);
        mBundle.putString("away_record", matchup.mAwayTeam.mRecord);
        mBundle.putString("home_record", matchup.mHomeTeam.mRecord);
    }

    @Override
    public ScreenProperties getScreenProperties(@NonNull Context context)
    {
        int flags = 0;
        int orientation;
        if (Util.isPhoneMode(context))
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_PORTRAIT;
        }
        else
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE;
            flags |= ScreenProperties.SCREEN_FLAG_HAS_VIDEO;
        }
        // Flags start at 0 and are OR-ed up: on a tablet 0x8 | 0x4 = 0xC, on a phone just 0x4.
        flags |= ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK;
        return new ScreenProperties(GameDayFantasyMatchupContentFragment.class, context.getString(R.string.gameday_fantasy_matchup_title), orientation, mBundle, flags);
    }
}
