package com.callerix.now.api.feedfactory.model;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Locale;

/**
 * Gson model pairing a game's schedule with its score. Either field is null when absent from the
 * JSON.
 */
public class Matchup {

	//==================================================================================================================
	// Public Members

	// Contains basic game information: ids, teams, date.
	@SuppressFBWarnings({"UUF", "UWF"})
	public Schedule gameSchedule;
	// Contains the score details: down, time, et al.
	@SuppressFBWarnings({"UUF", "UWF"})
	public Score score;

	//==================================================================================================================
	// Public Methods
	
	public boolean isGameOver() {
		// A null score or phase counts as not over. The match is a case-insensitive substring
		// test, so any phase containing "final" counts.
		return score != null &&
			score.phase != null && score.phase.toUpperCase(Locale.ROOT).contains("FINAL");
	}

}
