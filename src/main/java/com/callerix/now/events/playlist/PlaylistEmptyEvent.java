package com.callerix.now.events.playlist;

/**
 * PlaylistEmptyEvent is posted when the playlist runs out of videos.
 */
public class PlaylistEmptyEvent {
}
