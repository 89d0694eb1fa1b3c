/*
 * Describes the fantasy players game-day screen with no arguments: portrait without the video flag
 * on phones, landscape with it otherwise.
 */
package com.callerix.now.events.navigation;

import android.content.Context;

import com.callerix.now.R;
import com.callerix.now.fragments.gameday.content.GameDayFantasyPlayersContentFragment;
import com.callerix.now.util.Util;

public class GamedayFantasyPlayersNavigationEvent implements NavigationEvent
{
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
        // The back stack flag is added after both branches, giving 0x4 on phones and 0x8 | 0x4 =
        // 0xC otherwise.
        flags |= ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK;
        // Arguments are null, so the fragment receives no extra data.
        return new ScreenProperties(GameDayFantasyPlayersContentFragment.class, context.getString(R.string.gameday_fantasy_players_title), orientation, null, flags);

    }
}
