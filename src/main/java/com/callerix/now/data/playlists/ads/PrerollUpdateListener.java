/*
 * Callback told when a preroll ad becomes visible or hidden.
 */
package com.callerix.now.data.playlists.ads;

public interface PrerollUpdateListener 
{
	public void onPrerollVisibilityUpdate(boolean isVisible);
}
