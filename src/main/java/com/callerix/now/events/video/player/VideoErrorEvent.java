package com.callerix.now.events.video.player;

/**
 * VideoErrorEvent is posted when something goes awry during playback.
 */
public class VideoErrorEvent {
}
