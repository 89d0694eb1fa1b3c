/*
 * Reports an ad playback state to subscribers, optionally with a tag and a VideoAdSession
 * callback. The constructor clamps the state to one of four constants.
 */
package com.callerix.now.events.ads;

import com.callerix.now.ads.VideoAdSession;

public class AdModeNotificationEvent {
    public static final int WAITING = 0;
    public static final int STARTED = 2;
    public static final int FINISHED = 3;
    public static final int ERROR = 4;

    private int mAdState = WAITING;
    private String mAdTag;
    private VideoAdSession.AdEventCallback mAdEventCallback;

    public AdModeNotificationEvent(int adState) {
        // Any value other than STARTED, FINISHED or ERROR, for example 1 or -5, becomes WAITING,
        // so getAdState only returns the four constants.
        switch (adState) {
            case STARTED:
            case FINISHED:
            case ERROR:
                mAdState = adState;
                break;
            default:
                mAdState = WAITING;
                break;
        }
    }

    public AdModeNotificationEvent(int adState, String tag, VideoAdSession.AdEventCallback adEventCallback) {
        // Reuses the one-argument constructor for state clamping. Tag and callback stay null when
        // the short form is used.
        this(adState);
        mAdEventCallback = adEventCallback;
        mAdTag = tag;
    }

    public int getAdState() {
        return mAdState;
    }

    public String getAdTag() { return mAdTag; }

    public VideoAdSession.AdEventCallback getAdEventCallback() { return mAdEventCallback; }
}
