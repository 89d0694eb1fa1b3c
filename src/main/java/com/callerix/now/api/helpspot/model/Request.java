/*
 * Gson stores the reply's xRequest value here; it is null when the reply lacks that key.
 */
package com.callerix.now.api.helpspot.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Request {
    @SerializedName("xRequest")
    private String mRequest;

    @Nullable
    public String getRequest() {
        return mRequest;
    }
}
