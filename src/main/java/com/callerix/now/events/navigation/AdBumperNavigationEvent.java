package com.callerix.now.events.navigation;

/**
 * Interface used to describe the basic functionality of an
 * Ad bumper.
 */
public interface AdBumperNavigationEvent extends NavigationEvent
{
}
