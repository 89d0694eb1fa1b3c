/*
 * Empty marker event; only its class tells subscribers what happened.
 */
package com.callerix.now.events.gameday;

public class GameDayScheduleEvent {
}
