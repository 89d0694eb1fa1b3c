/*
 * Callback told when the onloader ad becomes visible or hidden.
 */
package com.callerix.now.data.playlists.ads;

public interface OnloaderUpdateListener 
{
	public void onOnloaderVisibilityUpdate(boolean isVisible);
}
