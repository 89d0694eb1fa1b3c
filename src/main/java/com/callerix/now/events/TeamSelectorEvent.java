/*
 * Wraps a list of team abbreviation strings for subscribers of the bus.
 */
package com.callerix.now.events;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class TeamSelectorEvent {

    final ArrayList<String> mTeamAbbrs;

    public TeamSelectorEvent(ArrayList<String> teamAbbrs) {
        this.mTeamAbbrs = teamAbbrs;
    }

    public @NonNull ArrayList<String> getTeamAbbreviations() {
        // A null list from the constructor yields a fresh empty list, so this getter never returns
        // null.
        if (mTeamAbbrs != null) {
            return mTeamAbbrs;
        }
        return new ArrayList<String>();
    }
}
