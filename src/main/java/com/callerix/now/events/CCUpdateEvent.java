/*
 * Empty marker event; its type alone is the signal.
 */
package com.callerix.now.events;

public class CCUpdateEvent {
}
