package com.callerix.now.events;

/**
 * event for notification in case of network availability changes
 */
public class NetworkEvent {
	/**
	 * True means there is no connection, the inverse of a "connected" flag.
	 */
	private boolean mNoConnection;

	public NetworkEvent(boolean isNotConnected) {
		mNoConnection = isNotConnected;
	}

	public boolean isNotConnected() {
		return mNoConnection;
	}
}
