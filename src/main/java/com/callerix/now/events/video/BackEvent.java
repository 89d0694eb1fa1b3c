package com.callerix.now.events.video;

/**
 * BackEvent indicates a default Back navigation action.
 */
public class BackEvent {
}
