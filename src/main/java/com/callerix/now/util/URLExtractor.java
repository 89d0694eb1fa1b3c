/*
 * Supplies the image URL from a video's CDN data as the extractor's string value; the position
 * argument is not used.
 */
package com.callerix.now.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ami.fundapter.extractors.StringExtractor;
import com.callerix.now.api.nflnow.model.metadata.CdnData;
import com.callerix.now.db.now.models.NFLVideo;

/**
 * Extracts the video image url from the CDN data of a {@link com.callerix.now.db.now.models.NFLVideo}.
 */
public final class URLExtractor implements StringExtractor<NFLVideo> {

    @Nullable
    @Override
    public String getStringValue(@NonNull NFLVideo nflVideo, int i) {

        CdnData cdnData = nflVideo.getCdnData();

        // Yields null when the video has no CDN data or that data holds no image URL.
        if (cdnData != null && cdnData.getVideoImageUrl() != null) {
            return nflVideo.getCdnData().getVideoImageUrl();
        }
        return null;
    }

}
