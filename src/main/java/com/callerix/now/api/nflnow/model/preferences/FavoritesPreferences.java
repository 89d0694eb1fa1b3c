/*
 * Holds favourite team and player identifiers from the preferences response; both getters replace
 * a missing array with a stored empty one and return a copy, so they never yield null and callers
 * cannot alter the held arrays.
 */
package com.callerix.now.api.nflnow.model.preferences;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * This is the domain model representation for the notifications favorite preferences
 * for the user.
 */
public class FavoritesPreferences {

    @SerializedName("favoriteTeams")
    private String[] mFavoriteTeams;

    @SerializedName("favoritePlayers")
    private String[] mFavoritePlayers;

    @NonNull
    public String[] getFavoriteTeams() {
        if(mFavoriteTeams==null) {
            mFavoriteTeams = new String[0];
        }

        return Arrays.copyOf(mFavoriteTeams, mFavoriteTeams.length);
    }

    @NonNull
    public String[] getFavoritePlayers() {
        if(mFavoritePlayers==null)
            mFavoritePlayers = new String[0];

        return Arrays.copyOf(mFavoritePlayers, mFavoritePlayers.length);
    }

}
