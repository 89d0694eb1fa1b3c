// Stand-in for the NexPlayer SDK content description (proprietary, not served): the stand-in
// engine has no streams, so mArrStreamInformation stays null.
package com.lanlaza.nexplayerengine;

public class NexContentInformation {
    public int mCurrVideoStreamID;
    public int mVideoProfile;
    public NexStreamInformation[] mArrStreamInformation;

    public static class NexStreamInformation {
        public int mCurrTrackID;
        public int mTrackCount;
        public NexTrackInformation[] mArrTrackInformation;
    }

    public static class NexTrackInformation {
        public int mTrackID;
        public int mBandWidth;
    }
}
