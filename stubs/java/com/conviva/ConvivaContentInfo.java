// Stand-in for Conviva's ConvivaContentInfo (not served): what a tracked video is.
package com.conviva;

import java.util.Map;

/**
 * The content of a session: asset name, custom tags and stream facts.
 */
public class ConvivaContentInfo {
    public final String assetName;
    public final Map<String, String> tags;
    public String defaultReportingCdnName;
    public String streamUrl;
    public boolean isLive;
    public String playerName;

    public ConvivaContentInfo(String assetName, Map<String, String> tags) {
        this.assetName = assetName;
        this.tags = tags;
    }
}
