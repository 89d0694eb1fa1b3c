// Stand-in for the NexPlayer SDK caption packet (proprietary, not served). The stand-in engine
// decodes no stream, so it never hands one out.
package com.lanlaza.nexplayerengine;

public class NexClosedCaption {
    public byte[] mCEA708Data;
    public int mCEA708Len;
    public int mCEA708ServiceNO;
    private int mTextType;

    public int getTextType() {
        return mTextType;
    }
}
