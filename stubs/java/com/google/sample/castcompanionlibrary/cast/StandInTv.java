// Not part of the Cast Companion Library: the one TV the stand-in VideoCastManager's route chooser
// lists, running the app's cast receiver. It keeps what the sender loads and plays it on the clock
// (the position advances while playing). Like the receiver, it answers in the receiver's message
// format: the custom data of the media it reports names which of the videos the sender queued
// plays ("currentlyPlaying") and whether captions are on, which the receiver's
// "chromecast::toggle:cc" message switches.
package com.google.sample.castcompanionlibrary.cast;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StandInTv {
    private static final String TAG = "StandInTv";
    private static final String TOGGLE_CAPTIONS = "chromecast::toggle:cc";

    private MediaInfo mMedia;
    private JSONArray mVideos;
    private String mCmsId;
    private int mVideoIndex;
    private boolean mCaptionsEnabled;
    private long mDuration;
    private long mPosition;
    private long mPlayingSince;
    private int mState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;

    /**
     * Opens media at a position; the player buffers until {@link #play()} or {@link #pause()}.
     * The custom data is the sender's queue ("videos" and "playerInfo") or, when media is loaded
     * again, the receiver's own status. A video's length is its "runtime" (seconds) in the queue,
     * else the media's stream duration.
     */
    void load(MediaInfo media, JSONObject customData, long position) {
        JSONObject data = customData != null ? customData : media.getCustomData();
        JSONObject playing = null;
        mVideos = null;
        if (data != null) {
            mVideos = data.optJSONArray("videos");
            playing = data.has("playerInfo") ? data.optJSONObject("playerInfo") : data.optJSONObject("currentlyPlaying");
        }
        mCmsId = playing != null ? playing.optString("cmsId", null) : null;
        mVideoIndex = 0;
        for (int i = 0; mVideos != null && i < mVideos.length(); i++) {
            JSONObject video = mVideos.optJSONObject(i);
            if (video != null && mCmsId != null && mCmsId.equals(video.optString("cmsId"))) {
                mVideoIndex = i;
            }
        }
        JSONObject video = mVideos != null ? mVideos.optJSONObject(mVideoIndex) : null;
        long runtime = video != null ? video.optLong("runtime") * 1000 : 0;
        mDuration = runtime > 0 ? runtime : media.getStreamDuration();
        mMedia = media;
        mPosition = position;
        mState = MediaStatus.PLAYER_STATE_BUFFERING;
        mIdleReason = MediaStatus.IDLE_REASON_NONE;
    }

    /** Forgets the media, as when the sender leaves and the receiver stops. */
    void unload() {
        mMedia = null;
        mState = MediaStatus.PLAYER_STATE_IDLE;
        mIdleReason = MediaStatus.IDLE_REASON_NONE;
    }

    boolean hasMedia() {
        return mMedia != null;
    }

    /** The media as the receiver reports it, with its status as custom data; null when none. */
    MediaInfo getMedia() {
        if (mMedia == null) {
            return null;
        }
        JSONObject status = new JSONObject();
        try {
            JSONObject playing = new JSONObject()
                    .put("cmsId", mCmsId)
                    .put("videoIndex", mVideoIndex)
                    .put("isCaptionsAvailable", true);
            status.put("currentlyPlaying", playing)
                    .put("isCaptionsEnabled", mCaptionsEnabled)
                    .put("videos", mVideos)
                    .put("isAdRunning", false);
        } catch (JSONException e) {
            Log.w(TAG, "Status not built", e);
        }
        return new MediaInfo.Builder(mMedia.getContentId())
                .setContentType(mMedia.getContentType())
                .setStreamType(mMedia.getStreamType())
                .setMetadata(mMedia.getMetadata())
                .setStreamDuration(mDuration)
                .setCustomData(status)
                .build();
    }

    void play() {
        if (mMedia != null && mState != MediaStatus.PLAYER_STATE_PLAYING) {
            mPlayingSince = SystemClock.uptimeMillis();
            mState = MediaStatus.PLAYER_STATE_PLAYING;
            mIdleReason = MediaStatus.IDLE_REASON_NONE;
        }
    }

    void pause() {
        if (mMedia != null) {
            mPosition = getPosition();
            mState = MediaStatus.PLAYER_STATE_PAUSED;
        }
    }

    void seek(long position) {
        mPosition = position;
        mPlayingSince = SystemClock.uptimeMillis();
    }

    /** Stops playback; the media stays as the last one played. */
    void stop() {
        idle(MediaStatus.IDLE_REASON_CANCELED);
    }

    /** Reaches the end of the media. */
    void finish() {
        idle(MediaStatus.IDLE_REASON_FINISHED);
        mPosition = mDuration;
    }

    private void idle(int reason) {
        mPosition = getPosition();
        mState = MediaStatus.PLAYER_STATE_IDLE;
        mIdleReason = reason;
    }

    long getPosition() {
        if (mState != MediaStatus.PLAYER_STATE_PLAYING) {
            return mPosition;
        }
        long position = mPosition + SystemClock.uptimeMillis() - mPlayingSince;
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    /** Time left until the end while playing media of known length, else -1. */
    long getRemaining() {
        return mState == MediaStatus.PLAYER_STATE_PLAYING && mDuration > 0 ? mDuration - getPosition() : -1;
    }

    long getDuration() {
        return mDuration;
    }

    int getState() {
        return mState;
    }

    int getIdleReason() {
        return mIdleReason;
    }

    /** Handles a message on the receiver's data channel; true when it changed the status. */
    boolean onMessage(String message) {
        try {
            if (TOGGLE_CAPTIONS.equals(new JSONObject(message).optString("type"))) {
                mCaptionsEnabled = !mCaptionsEnabled;
                return true;
            }
        } catch (JSONException e) {
            Log.w(TAG, "Message is not JSON: " + message, e);
        }
        return false;
    }
}
