/*
 * Holds the user's fantasy notification settings: an include flag and the chosen fantasy teams,
 * read by Gson from the fantasyPreferences object inside UserPreferences.
 */
package com.callerix.now.api.nflnow.model.preferences;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.api.fantasy.model.teams.FantasyTeam;

import java.util.Arrays;

/**
 * This is the domain model representation for the notifications fantasy preferences
 * for the user.
 */
public class FantasyPreferences {

    @SerializedName("includeFantasy")
    private boolean mIncludeFantasy;

    @SerializedName("fantasyTeams")
    private FantasyTeam[] mFantasyTeams;

    public boolean doIncludeFantasy() {
        return mIncludeFantasy;
    }

    @NonNull
    public FantasyTeam[] getFantasyTeams() {
        // A missing team list becomes an empty array stored in the field, and callers get a copy
        // of it.
        if(mFantasyTeams==null)
            mFantasyTeams = new FantasyTeam[0];

        return Arrays.copyOf(mFantasyTeams,mFantasyTeams.length);
    }
}
