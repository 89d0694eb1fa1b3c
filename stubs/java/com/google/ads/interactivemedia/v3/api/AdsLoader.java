// Stand-in for the Google IMA SDK ads loader (not served by any registry here): fetches nothing;
// a request with an ad tag and a player gets an AdsManager for one ad played from the tag's URL,
// one without gets an AdErrorEvent. Both come later on the main thread.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> mLoadedListeners = new ArrayList<>();

    AdsLoader() {}

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        final String adTag = request.getAdTagUrl();
        AdDisplayContainer container = request.getAdDisplayContainer();
        final VideoAdPlayer player = container != null ? container.getPlayer() : null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adTag) || player == null) {
                    AdErrorEvent event = new AdsManager.ErrorEvent(new AdError(TextUtils.isEmpty(adTag) ? "No ad tag" : "No ad player"));
                    for (AdErrorEvent.AdErrorListener listener : mErrorListeners) {
                        listener.onAdError(event);
                    }
                } else {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(player, adTag));
                    for (AdsLoadedListener listener : mLoadedListeners) {
                        listener.onAdsManagerLoaded(event);
                    }
                }
            }
        });
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
