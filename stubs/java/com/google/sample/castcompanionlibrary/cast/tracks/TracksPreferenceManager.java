// Stand-in for the Cast Companion Library 1.x TracksPreferenceManager (the library is not
// served): the device's caption settings, read from the system's CaptioningManager.
package com.google.sample.castcompanionlibrary.cast.tracks;

import android.content.Context;
import android.view.accessibility.CaptioningManager;

import com.google.android.gms.cast.TextTrackStyle;

public class TracksPreferenceManager {
    private final Context mContext;

    public TracksPreferenceManager(Context context) {
        mContext = context;
    }

    public boolean isCaptionEnabled() {
        CaptioningManager captioning =
                (CaptioningManager) mContext.getSystemService(Context.CAPTIONING_SERVICE);
        return captioning != null && captioning.isEnabled();
    }

    public TextTrackStyle getTextTrackStyle() {
        return new TextTrackStyle();
    }
}
