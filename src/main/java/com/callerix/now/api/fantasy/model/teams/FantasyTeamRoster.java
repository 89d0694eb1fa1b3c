/*
 * Gson model of one team within a league, holding its id, name and weekly rosters.
 */
package com.callerix.now.api.fantasy.model.teams;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Fantasy team container that holds team information and rosters list.
 */
public class FantasyTeamRoster {
    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("rosters")
    private FantasyRoster[] mRosters;

    public @Nullable String getId() {
        return mId;
    }

    public @Nullable String getName() {
        return mName;
    }

    /**
     * Follows the same rule as the other array getters: a missing "rosters" array becomes an empty
     * stored array, and callers receive a copy.
     */
    public @NonNull FantasyRoster[] getRosters() {
        if (mRosters == null) {
            mRosters = new FantasyRoster[0];
        }
        return Arrays.copyOf(mRosters, mRosters.length);
    }
}
