// Stand-in for the Google IMA SDK rendering settings (not served by any registry here). The
// stand-in picks no media file by type, so the mime types are only kept.
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public class AdsRenderingSettings {
    private List<String> mMimeTypes;

    public void setMimeTypes(List<String> mimeTypes) {
        mMimeTypes = mimeTypes;
    }
}
