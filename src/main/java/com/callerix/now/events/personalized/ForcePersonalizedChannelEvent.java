package com.callerix.now.events.personalized;

/**
 * Send this event to jump to the Personalized Channel.
 */
public class ForcePersonalizedChannelEvent {
}
