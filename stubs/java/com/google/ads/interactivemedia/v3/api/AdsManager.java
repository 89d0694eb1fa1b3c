// Stand-in for the Google IMA SDK ads manager (not served by any registry here): plays one ad,
// the ad tag's URL, through the app's VideoAdPlayer, and turns what that player reports into
// ad events: init loads it (LOADED), start plays it (CONTENT_PAUSE_REQUESTED, then STARTED when the
// player plays), PAUSED / RESUMED, and when it ends COMPLETED, CONTENT_RESUME_REQUESTED and
// ALL_ADS_COMPLETED; a player error gives an AdErrorEvent. Events come on the main thread.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> mEventListeners = new ArrayList<>();
    private final VideoAdPlayer mPlayer;
    private final String mAdUrl;
    private final Ad mAd;
    private boolean mStarted;
    private boolean mPaused;
    /** Set once the ad has ended, failed or been destroyed: the player is no longer heard. */
    private boolean mDone;

    private final VideoAdPlayer.VideoAdPlayerCallback mPlayerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            if (!mDone && !mStarted) {
                mStarted = true;
                fire(AdEvent.AdEventType.STARTED);
            }
        }

        @Override
        public void onPause() {
            if (!mDone && mStarted && !mPaused) {
                mPaused = true;
                fire(AdEvent.AdEventType.PAUSED);
            }
        }

        @Override
        public void onResume() {
            if (!mDone && mPaused) {
                mPaused = false;
                fire(AdEvent.AdEventType.RESUMED);
            }
        }

        @Override
        public void onEnded() {
            if (!mDone) {
                mDone = true;
                fire(AdEvent.AdEventType.COMPLETED);
                fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
            }
        }

        @Override
        public void onError() {
            if (!mDone) {
                mDone = true;
                final AdErrorEvent event = new ErrorEvent(new AdError("Ad playback failed: " + mAdUrl));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AdErrorEvent.AdErrorListener listener : mErrorListeners) {
                            listener.onAdError(event);
                        }
                    }
                });
            }
        }
    };

    AdsManager(VideoAdPlayer player, final String adUrl) {
        mPlayer = player;
        mAdUrl = adUrl;
        mAd = new Ad() {
            @Override
            public String toString() {
                return "Ad " + adUrl;
            }
        };
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.add(listener);
    }

    /** Hands the ad to the player to load. */
    public void init(AdsRenderingSettings settings) {
        mPlayer.addCallback(mPlayerCallback);
        mPlayer.loadAd(mAdUrl);
        fire(AdEvent.AdEventType.LOADED);
    }

    /** Asks for the content to pause and plays the ad. */
    public void start() {
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        mPlayer.playAd();
    }

    /** Stops listening to the player and drops events not yet delivered. */
    public void destroy() {
        mDone = true;
        mPlayer.removeCallback(mPlayerCallback);
        mHandler.removeCallbacksAndMessages(null);
    }

    private void fire(final AdEvent.AdEventType type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdEvent event = new AdEvent() {
                    @Override
                    public AdEventType getType() {
                        return type;
                    }

                    @Override
                    public Ad getAd() {
                        return mAd;
                    }
                };
                for (AdEvent.AdEventListener listener : mEventListeners) {
                    listener.onAdEvent(event);
                }
            }
        });
    }

    /** An error event as the loader and the manager report it. */
    static final class ErrorEvent implements AdErrorEvent {
        private final AdError mError;

        ErrorEvent(AdError error) {
            mError = error;
        }

        @Override
        public AdError getError() {
            return mError;
        }
    }
}
