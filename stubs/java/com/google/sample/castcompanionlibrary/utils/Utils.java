// Stand-in for the Cast Companion Library 1.x Utils (the library is not served): time formatting,
// MediaInfo to and from a Bundle, and the error dialog.
package com.google.sample.castcompanionlibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

public final class Utils {
    private static final String TAG = "Utils";
    private static final String KEY_CONTENT_ID = "content-id";
    private static final String KEY_CONTENT_TYPE = "content-type";
    private static final String KEY_STREAM_TYPE = "stream-type";
    private static final String KEY_STREAM_DURATION = "stream-duration";
    private static final String KEY_CUSTOM_DATA = "custom-data";
    private static final String KEY_MEDIA_TYPE = "media-type";
    private static final String KEY_METADATA = "metadata";
    private static final String KEY_IMAGES = "images";

    private Utils() {}

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatMillis(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds %= 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** The media as a Bundle (null for null), for intents and fragment arguments. */
    public static Bundle fromMediaInfo(MediaInfo info) {
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT_ID, info.getContentId());
        bundle.putString(KEY_CONTENT_TYPE, info.getContentType());
        bundle.putInt(KEY_STREAM_TYPE, info.getStreamType());
        bundle.putLong(KEY_STREAM_DURATION, info.getStreamDuration());
        if (info.getCustomData() != null) {
            bundle.putString(KEY_CUSTOM_DATA, info.getCustomData().toString());
        }
        // Every metadata key is copied as a string, along with the media type, whereas the
        // library's bundle kept only the title, subtitle, studio and images and rebuilt the
        // metadata as a movie.
        MediaMetadata metadata = info.getMetadata();
        if (metadata != null) {
            Bundle values = new Bundle();
            for (String key : metadata.keySet()) {
                values.putString(key, metadata.getString(key));
            }
            ArrayList<String> images = new ArrayList<>();
            for (WebImage image : metadata.getImages()) {
                images.add(image.getUrl().toString());
            }
            bundle.putInt(KEY_MEDIA_TYPE, metadata.getMediaType());
            bundle.putBundle(KEY_METADATA, values);
            bundle.putStringArrayList(KEY_IMAGES, images);
        }
        return bundle;
    }

    /** The media a {@link #fromMediaInfo} Bundle holds; null for null. */
    public static MediaInfo toMediaInfo(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        MediaInfo.Builder builder = new MediaInfo.Builder(bundle.getString(KEY_CONTENT_ID))
                .setContentType(bundle.getString(KEY_CONTENT_TYPE))
                .setStreamType(bundle.getInt(KEY_STREAM_TYPE))
                .setStreamDuration(bundle.getLong(KEY_STREAM_DURATION));
        String customData = bundle.getString(KEY_CUSTOM_DATA);
        if (customData != null) {
            try {
                builder.setCustomData(new JSONObject(customData));
            } catch (JSONException e) {
                Log.w(TAG, "Custom data is not JSON", e);
            }
        }
        Bundle values = bundle.getBundle(KEY_METADATA);
        if (values != null) {
            MediaMetadata metadata = new MediaMetadata(bundle.getInt(KEY_MEDIA_TYPE));
            for (String key : values.keySet()) {
                metadata.putString(key, values.getString(key));
            }
            for (String url : bundle.getStringArrayList(KEY_IMAGES)) {
                metadata.addImage(new WebImage(Uri.parse(url)));
            }
            builder.setMetadata(metadata);
        }
        return builder.build();
    }

    public static void showErrorDialog(Context context, int resourceId) {
        // Shows only the message and an OK button, while the library's dialog also carries an
        // error title.
        new AlertDialog.Builder(context)
                .setMessage(resourceId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
