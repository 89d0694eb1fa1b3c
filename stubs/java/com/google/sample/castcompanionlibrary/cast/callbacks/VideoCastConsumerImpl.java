// Stand-in for the Cast Companion Library 1.x VideoCastConsumerImpl (the library is not served):
// the callbacks VideoCastManager makes to the consumers added to it, all empty here so a consumer
// overrides only those it needs. They arrive on the main thread.
package com.google.sample.castcompanionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl {

    /** A cast device was found (true) or none is left (false). */
    public void onCastAvailabilityChanged(boolean castPresent) {}

    /** The receiver application runs on the selected device and media can be loaded. */
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {}

    /** The receiver application stopped while the device stayed connected. */
    public void onApplicationDisconnected(int errorCode) {}

    public void onConnectionSuspended(int cause) {}

    public void onConnectivityRecovered() {}

    /** The device was disconnected. */
    public void onDisconnected() {}

    public void onFailed(int resourceId, int statusCode) {}

    /** The loaded media (and the receiver's custom data with it) changed. */
    public void onRemoteMediaPlayerMetadataUpdated() {}

    /** The remote player's state or position changed. */
    public void onRemoteMediaPlayerStatusUpdated() {}
}
