// Stand-in for Play services' cast MediaInfo (play-services-cast is not served): the media a
// sender loads on a cast device, built with its Builder.
package com.google.android.gms.cast;

import org.json.JSONObject;

import java.util.List;

/**
 * Holds the media a sender loads, with its content id fixed when made and other fields set through
 * Builder, whose build returns the same instance it has been filling.
 */
public final class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private String mContentType;
    private int mStreamType = STREAM_TYPE_NONE;
    private MediaMetadata mMetadata;
    private long mStreamDuration;
    private JSONObject mCustomData;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() { return mContentId; }
    public String getContentType() { return mContentType; }
    public int getStreamType() { return mStreamType; }
    public MediaMetadata getMetadata() { return mMetadata; }
    public long getStreamDuration() { return mStreamDuration; }
    public JSONObject getCustomData() { return mCustomData; }
    /** The media's tracks; media loaded through this stand-in has none. */
    public List<MediaTrack> getMediaTracks() { return null; }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) { mInfo.mContentType = contentType; return this; }
        public Builder setStreamType(int streamType) { mInfo.mStreamType = streamType; return this; }
        public Builder setMetadata(MediaMetadata metadata) { mInfo.mMetadata = metadata; return this; }
        public Builder setStreamDuration(long duration) { mInfo.mStreamDuration = duration; return this; }
        public Builder setCustomData(JSONObject customData) { mInfo.mCustomData = customData; return this; }

        public MediaInfo build() { return mInfo; }
    }
}
