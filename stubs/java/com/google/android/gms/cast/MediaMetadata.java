// Stand-in for Play services' cast MediaMetadata (play-services-cast is not served): the title,
// subtitle, studio and images of the media a sender loads.
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps string values by key in a Bundle and images in a list; getImages returns that same list,
 * not a copy.
 */
public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    public static final String KEY_STUDIO = "com.google.android.gms.cast.metadata.STUDIO";

    private final int mMediaType;
    private final Bundle mValues = new Bundle();
    private final List<WebImage> mImages = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() { return mMediaType; }
    public void putString(String key, String value) { mValues.putString(key, value); }
    public String getString(String key) { return mValues.getString(key); }
    public Set<String> keySet() { return mValues.keySet(); }
    public void addImage(WebImage image) { mImages.add(image); }
    public List<WebImage> getImages() { return mImages; }
}
