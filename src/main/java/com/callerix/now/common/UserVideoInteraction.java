/*
 * Listens on CommBus for play, watched, like and dislike events and turns each one into a
 * VideoScore sent through a personalization client. Each score carries the account name, the video
 * id or "" when it is null, a state label, and the runtime, or 0 when there is none. Every handler
 * returns silently when Me.getMe() is null. register creates the client before subscribing, and
 * unregister unsubscribes before clearing it. The volatile field, read once in sendScore, means a
 * handler running on another thread sees either a usable client or null.
 */
package com.callerix.now.common;

import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.personalization.PersonalizationApiClient;
import com.callerix.now.api.personalization.model.VideoScore;
import com.callerix.now.events.video.ThumbsDownEvent;
import com.callerix.now.events.video.ThumbsUpEvent;
import com.callerix.now.events.video.player.PlayVideoEvent;
import com.callerix.now.events.video.player.VideoWatchedEvent;
import com.callerix.now.models.Video;
import com.callerix.now.sync.identity.Me;

/**
 * Helps in extracting personalization information from the players
 *
 */
public class UserVideoInteraction {

    private static final float ONE_HUNDRED = 100.0F;
    private static final float ONE_SECOND = 1000.0F;

    private volatile PersonalizationApiClient mClient;

    public void register() {
        mClient = new PersonalizationApiClient();
        CommBus.getInstance().register(this);
    }

    public void unregister() {
        CommBus.getInstance().unregister(this);
        mClient = null;
    }

    private void sendScore(VideoScore videoScore) {
        // The field is copied to a local so that a concurrent unregister cannot null it between
        // the check and the call.
        PersonalizationApiClient client = mClient;
        if (client != null) {
            client.setVideoScore(videoScore);
        }
    }

    public void onEventAsync(PlayVideoEvent event) {
        Me me = Me.getMe();

        if (me != null && event.getVideoPlayed() != null) {
            String videoId = event.getVideoPlayed().getVideoIdentifier();

            // STARTED scores always carry 0 in place of the runtime.
            VideoScore videoScore = new VideoScore(me.getAccountName(), videoId == null ? "" : videoId,
                    "STARTED", 0L);

            sendScore(videoScore);
        }

    }

    public void onEventAsync(VideoWatchedEvent event) {

        Me me = Me.getMe();

        if (me != null) {
            AppConfig appConfig = AppConfig.getAppConfig();
            // Evaluates to 1.0, so without an app config a video counts as mostly watched only
            // when it is viewed for its full runtime.
            float percentForWatchedToCount = ONE_HUNDRED / ONE_HUNDRED;

            if (appConfig != null) {
                // A threshold of 75, for example, becomes 0.75.
                percentForWatchedToCount = appConfig.getWatchedPercentageThreshold() / ONE_HUNDRED;
            }

            Video video = event.getVideoPlayed();
            String videState;

            // View time is compared against the runtime in seconds × 1000. With a 120-second
            // runtime, a view time of 90,000 gives 0.75, which reaches a 0.75 threshold and counts
            // as MOSTLY_WATCHED, while 80,000 gives about 0.67 and counts as SKIP. A null runtime
            // always gives SKIP. A runtime of 0 makes the float division Infinity or NaN, neither
            // of which is less than the threshold, so it counts as MOSTLY_WATCHED.
            if (video.getRunTime() == null
                    || event.getViewTime() / (video.getRunTime().longValue() * ONE_SECOND) < percentForWatchedToCount) {
                videState = "SKIP";
            } else {
                videState = "MOSTLY_WATCHED";
            }

            String videoId = video.getVideoIdentifier();

            VideoScore videoScore = new VideoScore(me.getAccountName(), videoId == null ? "" : videoId,
                    videState, video.getRunTime() == null ? 0L : video.getRunTime().longValue());

            sendScore(videoScore);
        }
    }

    public void onEventAsync(ThumbsUpEvent event) {
        Me me = Me.getMe();
        if (me != null) {
            // The video is dereferenced here without a null check.
            String videoId = event.getVideoPlayed().getVideoIdentifier();
            Video video = event.getVideoPlayed();

            VideoScore videoScore = new VideoScore(me.getAccountName(), videoId == null ? "" : videoId,
                    "LIKE", video.getRunTime() == null ? 0L : video.getRunTime().longValue());

            sendScore(videoScore);
        }
    }

    public void onEventAsync(ThumbsDownEvent event) {
        Me me = Me.getMe();
        if (me != null) {
            String videoId = event.getVideoPlayed().getVideoIdentifier();
            Video video = event.getVideoPlayed();

            // Built the same way as the like score, with only the DISLIKE label differing.
            VideoScore videoScore = new VideoScore(me.getAccountName(), videoId == null ? "" : videoId,
                    "DISLIKE", video.getRunTime() == null ? 0L : video.getRunTime().longValue());

            sendScore(videoScore);
        }

    }
}
