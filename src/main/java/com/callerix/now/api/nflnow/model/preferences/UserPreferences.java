/*
 * Top-level result of getPreferences in NFLNowRetrofitService, splitting the response into
 * messaging, favourites and fantasy sections that Gson builds from their own classes.
 */
package com.callerix.now.api.nflnow.model.preferences;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * This is the domain model representation for notifications preferences
 * returned from the notifications server API
 */
public class UserPreferences {

    /**
     * Any section missing from the response leaves its getter returning null, so each is checked
     * before use.
     */
    @SerializedName("messaging")
    private MessagingPreferences mMessagingPref;

    @SerializedName("favoritesPreferences")
    private FavoritesPreferences mFavPref;

    @SerializedName("fantasyPreferences")
    private FantasyPreferences mFantasyPref;

    @Nullable
    public FantasyPreferences getFantasyPref() {
        return mFantasyPref;
    }

    @Nullable
    public FavoritesPreferences getFavoritesPref() {
        return mFavPref;
    }

    @Nullable
    public MessagingPreferences getMessagingPref() {
        return mMessagingPref;
    }
}
