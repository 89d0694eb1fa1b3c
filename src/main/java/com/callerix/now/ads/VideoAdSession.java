package com.callerix.now.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.ads.AdStatusUpdateEvent;
import com.callerix.now.util.Logger;

import java.util.ArrayList;

/**
 * Wrapper class around the IMA sdk.
 */
public final class VideoAdSession {
    private static final String LOG_TAG = "VideoAdSession";
    /**
     * One session is shared by the whole process, so all ad requests use the same SDK factory,
     * settings and event handler.
     */
    private static VideoAdSession sInstance;

    protected ImaSdkSettings mSdkSettings;
    protected ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private AdEventHandler mAdEventHandler;
    private AdEventCallback mAdEventCallback;

    public static VideoAdSession getInstance() {
        if (sInstance == null) {
            sInstance = new VideoAdSession();
        }

        return sInstance;
    }

    /**
     * The constructor is private, so getInstance() is the only way to get a session.
     */
    private VideoAdSession() {
        initAdSdk();
    }


    private void initAdSdk() {
        Logger.d(LOG_TAG, "Initializing the IMA SDK.");
        // Get the instance of the SDK Factory.
        mSdkFactory = ImaSdkFactory.getInstance();

        // Create the SDK settings.
        mSdkSettings = mSdkFactory.createImaSdkSettings();

        mAdEventHandler = new AdEventHandler();

    }

    /**
     * Runs from the loader's loaded listener. The shared handler is attached before init, so
     * events raised during init are seen. Playback itself starts only when LOADED arrives.
     */
    private void initAdManager(AdsManager adsManager) {
        mAdsManager = adsManager;
        Logger.d(LOG_TAG, "Ads manager loaded. Adding listeners");

        // Attach event and error event listeners.
        mAdsManager.addAdErrorListener(mAdEventHandler);
        mAdsManager.addAdEventListener(mAdEventHandler);

        // Call up the Settings
        AdsRenderingSettings adsRenderingSettings = mSdkFactory.createAdsRenderingSettings();

        // Restrict to mp4 and init the ads manager.
        ArrayList<String> mimeTypes = new ArrayList<>();
        // Only MP4 creatives are accepted for playback.
        mimeTypes.add("video/mp4");
        adsRenderingSettings.setMimeTypes(mimeTypes);
        mAdsManager.init(adsRenderingSettings);
    }

    /**
     * Destroys the current manager and drops the loader and the cached callback. After this, the
     * handler's error and completion events reach no callback.
     */
    public void cleanup() {
        if (mAdsManager != null) {
            mAdsManager.destroy();
        }

        mAdsLoader = null;
        mAdEventCallback = null;
    }

    /**
     * Request an Ad from the ad manager.
     * @param context The context to use when creating ad related stuff.
     * @param adTag The tag to use when request an ad.
     * @param videoAdPlayer The video ad player wrapper used to decorate the video player to use with the ad playback.
     * @param adContainer The viewable container we will place ads in.
     * @param callback Event callbacks that will receive notifications.
     */
    public void requestAd(Context context, String adTag, VideoAdPlayer videoAdPlayer, ViewGroup adContainer, final AdEventCallback callback) {
        // Rejects a null context or callback, and any context that is not an Activity or a
        // subclass of one.
        if (context == null || callback == null) {
            throw new IllegalArgumentException("context and callback cannot be null");
        }
        if (!Activity.class.isAssignableFrom(context.getClass())) {
            throw new IllegalArgumentException("context must be an Activity context");
        }

        // Create the ads loader
        mAdsLoader = mSdkFactory.createAdsLoader(context, mSdkSettings);
        final AdsLoader adsLoader = mAdsLoader;
        final VideoAdSession.AdEventCallback adEventCallback = callback;

        // Loader errors go to the callback captured here, not to the cached field, so clearing
        // that field in cleanup() does not silence them.
        mAdsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                Logger.w(LOG_TAG, "Unable to load ad: %s", adErrorEvent.getError().getMessage());
                adEventCallback.onError();
            }
        });
        // The manager arrives asynchronously. initAdManager wires it to the shared handler, which
        // then starts playback on LOADED.
        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                if (mAdsLoader != adsLoader) {
                    adsManagerLoadedEvent.getAdsManager().destroy();
                    return;
                }
                initAdManager(adsManagerLoadedEvent.getAdsManager());
            }
        });

        // Cache a reference to the AdEventCallback so we can notify completion as needed.
        mAdEventCallback = callback;

        // Set up ad display container.
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(videoAdPlayer);
        adDisplayContainer.setAdContainer(adContainer);

        // Create Ad request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTag);
        request.setAdDisplayContainer(adDisplayContainer);

        // All listeners are attached before the request is sent, so neither the loaded nor the
        // error event is missed.
        mAdsLoader.requestAds(request);
    }

    /**
     * Handles events from the ads manager, not the loader. It reports them through the cached
     * callback, which can be null after cleanup().
     */
    private class AdEventHandler implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            Logger.d(LOG_TAG, "Ad Error: %s", adErrorEvent.getError().getMessage());

            if (mAdEventCallback != null) {
                mAdEventCallback.onError();
            }
        }

        @Override
        public void onAdEvent(AdEvent adEvent) {
            Logger.d(LOG_TAG, "Ad event is %s", adEvent.getType());
            Logger.d(LOG_TAG, "Ad is %s", adEvent.getAd());
            // Every event is broadcast on CommBus before it is handled. BaseOnLoaderAdFragment
            // treats LOADED as the ad having started.
            CommBus.getInstance().post(new AdStatusUpdateEvent(adEvent));

            switch (adEvent.getType()) {
                case LOADED:
                    // AdEvent.AdEventType.LOADED will be fired when ads are ready to be played.
                    // AdsManager.start() begins ad playback.
                    Logger.d(LOG_TAG, "Calling start on ads manager.");
                    mAdsManager.start();
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    // AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a
                    // video ad is played.
                    Logger.d(LOG_TAG, "content pause requested");
                    break;
                case CONTENT_RESUME_REQUESTED:
                    // AdEvent.AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is
                    // completed and you should start playing your content.
                    Logger.d(LOG_TAG, "resume content requested");
                    break;
                case STARTED:
                    Logger.d(LOG_TAG, "ad playback started");
                    break;
                case COMPLETED:
                    Logger.d(LOG_TAG, "ad completed");
                    break;
                case ALL_ADS_COMPLETED:
                    Logger.d(LOG_TAG, "all ads completed");
                    // The manager and loader are torn down before onComplete runs, so the callback
                    // sees a finished session. This is the only place onComplete is called.
                    mAdsManager.destroy();
                    mAdsLoader = null;

                    if (mAdEventCallback != null) {
                        mAdEventCallback.onComplete();
                    }
                    break;
                case PAUSED:
                    Logger.d(LOG_TAG, "ad playback paused");
                    break;
                case RESUMED:
                    Logger.d(LOG_TAG, "ad playback resumed");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Methods have empty default bodies, so subclasses override only the ones they need.
     */
    public static class AdEventCallback {
        public void onComplete() {
        }

        public void onError() {
        }

        public void onLoaded() {
        }
    }
}
