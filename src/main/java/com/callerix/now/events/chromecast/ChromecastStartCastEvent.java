/*
 * Empty marker event; posting it carries no data beyond its type.
 */
package com.callerix.now.events.chromecast;

public class ChromecastStartCastEvent {
}
