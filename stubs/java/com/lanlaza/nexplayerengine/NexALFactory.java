// Stand-in for the NexPlayer SDK codec factory (proprietary, not served): there are no codecs to
// load, so it only has to exist and initialise for NexPlayer.
package com.lanlaza.nexplayerengine;

import android.content.Context;

public class NexALFactory {

    public boolean init(Context context, String deviceModel, String renderMode, int logLevel, int colorFormat) {
        return true;
    }

    // No codecs, no application code check and nothing to free in this stand-in.
    public void rescanCodecs() {}
    public void setAppUniqueCode(String code) {}
    public void release() {}
}
