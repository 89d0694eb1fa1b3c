package com.callerix.now.api.nflnow.model.live;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * The source of a live event: its display name and its value. Both keys are optional.
 */
public class ContentProvider {

    @SerializedName("name")
    @Nullable
    String mName;

    @SerializedName("value")
    @Nullable
    String mValue;

    @Nullable
    public String getName() {
        return mName;
    }

    @Nullable
    public String getValue() {
        return mValue;
    }
}
