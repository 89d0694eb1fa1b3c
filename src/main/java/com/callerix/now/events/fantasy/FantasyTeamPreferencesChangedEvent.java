package com.callerix.now.events.fantasy;

/**
 * Event for a change of the user's Fantasy team preferences.
 */
public class FantasyTeamPreferencesChangedEvent {
}
