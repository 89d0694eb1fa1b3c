// Stand-in for Play services' cast MediaTrack (play-services-cast is not served): a text or audio
// track of the loaded media. The stand-in TV offers none.
package com.google.android.gms.cast;

public final class MediaTrack {
    private final long mId;

    public MediaTrack(long id) {
        mId = id;
    }

    public long getId() { return mId; }
}
