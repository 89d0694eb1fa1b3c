/*
 * Lets a queue report whether a rundown video is due.
 */
package com.callerix.now.data.playlists.base;

public interface RundownAwarePlayListQueue {
    public boolean isTimeForRundownVideo();
}
