// Stand-in for the NexPlayer SDK EIA-708 caption decoder (proprietary, not served): it decodes
// nothing, so it never has new caption text to show.
package com.lanlaza.nexplayerengine;

public class NexEIA708Struct {

    /** Returns whether the bytes changed the captions: never, with no decoder. */
    public boolean SetSourceByteStream(int serviceNumber, byte[] data, int length) {
        return false;
    }
}
