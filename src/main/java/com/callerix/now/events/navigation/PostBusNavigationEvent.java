package com.callerix.now.events.navigation;

/**
 * Defines a navigation event (which currently is used just to change the
 * screen) with an additional means of processing events through the post bus
 * event handler after the screen change has finished.
 */
public interface PostBusNavigationEvent
{
    /**
     * Returns an array of objects which are to be processed after the fragment
     * has finished switching to this one.
     *
     * @return The array of objects that are to be sent through the event bus.
     */
    Object[] getEventsToProcess();

    /**
     * Sets the array of objects that are to be processed.
     *
     * @param eventsToProcess The objects that need to be processed.
     */
    void setEventsToProcess(Object... eventsToProcess);
}
