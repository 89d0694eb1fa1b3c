package com.callerix.now.api.config.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.util.Logger;

/**
 * This POJO will contain all of the templates data found in AppConfig under "templates"
 */
public class TemplatesConfig {

    private static final String TAG = "TemplatesConfig";

    /**
     * Raw values may start with ${key}; AppConfig.build swaps that for an asset path url through
     * the setters below.
     */
    @SerializedName("playersHeadshots512") private String mLargeHeadshotsUrl;
    @SerializedName("playersHeadshots200") private String mSmallHeadshotsUrl;
    @SerializedName("teamLogosCompressed") private String mTeamLogoCompressedUrl;
    @SerializedName("teamLogosMatte") private String mTeamLogoMatteUrl;

    @Nullable
    public String getSmallHeadshotsUrl() {
        return mSmallHeadshotsUrl;
    }

    @Nullable
    public String getLargeHeadshotsUrl() {
        return mLargeHeadshotsUrl;
    }

    @Nullable
    public String getTeamLogoCompressedUrl() { return mTeamLogoCompressedUrl; }

    @Nullable
    public String getTeamLogoMatteUrl() { return mTeamLogoMatteUrl; }


    /**
     * Sets the smaller version of the headshot images url (MODIFIES state)
     */
    public void setSmallHeadshotsUrl(String url) { mSmallHeadshotsUrl = url; }


    /**
     * Sets the larger version of the headshot images url (MODIFIES state)
     */
    public void setLargeHeadshotsUrl(String url) { mLargeHeadshotsUrl = url; }


    /**
     * Sets the compressed teamlogo image url (MODIFIES state)
     */
    public void setTeamLogoCompressedUrl(String url) { mTeamLogoCompressedUrl = url; }

    /**
     * Sets the matte teamlogo image url (MODIFIES state)
     */
    public void setTeamLogoMatteUrl(String url) { mTeamLogoMatteUrl = url; }


    /**
     * Used to construct the final absolute path portion of the
     * team logos url. It takes the global path and populates the
     * proper team abbr then the proper request size.
     */
    @NonNull
    public String getTeamLogoFullUrl(@NonNull String teamAbbr, @NonNull String size,
                                     boolean ismatte) {
        String url;
        if (ismatte) {
            url = getTeamLogoMatteUrl();
        } else {
            url = getTeamLogoCompressedUrl();
        }

        // A missing base url is logged and replaced by an empty string, so the result is never
        // null, only empty.
        if (url == null) {
            if (ismatte) {
                Logger.e(TAG, "Base URL for the matte team logo is null!");
            } else {
                Logger.e(TAG, "Base URL for the compressed team logo is null!");
            }

            url = "";
        }

        // Now append the team abbr and size
        url = setTeamAbbr(url, teamAbbr);

        return setImageSize(url, size, ismatte);
    }


    /**
     * Replaces the team abbr placeholder in the given string
     */
    @NonNull
    private String setTeamAbbr(@NonNull String url, @NonNull String teamAbbr) {
        // Replaces every occurrence literally, not as a regex.
        return url.replace("${teamAbbr}", teamAbbr);
    }

    /**
     * Sets the image size on the provide url.
     */
    @NonNull
    private String setImageSize(@NonNull String url, @NonNull String size, boolean isMatte) {
        if (isMatte) {
            return url.replace("${matte-sizes}", size);
        } else {
            return url.replace("${compressed-sizes}", size);
        }
    }

}
