/*
 * Holds a game's live score state, filled by Gson purely by field name because nothing is
 * annotated, so JSON keys must match these names exactly. Each team's points sit in its own nested
 * breakdown.
 */
package com.callerix.now.api.feedfactory.model;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class Score {

	//==================================================================================================================
	// Public Members

	@SuppressFBWarnings({"UUF", "UWF"})
	public int down;
	@SuppressFBWarnings({"UUF", "UWF"})
	public String time;
	/**
	 * Matchup.isGameOver reads this field: any value containing "FINAL" in any letter case, such
	 * as "final_overtime", counts as a finished game.
	 */
	@SuppressFBWarnings({"UUF", "UWF"})
	public String phase;
	@SuppressFBWarnings({"UUF", "UWF"})
	public String phaseDescription;
	@SuppressFBWarnings({"UUF", "UWF"})
	public String possessionTeamAbbr;
	@SuppressFBWarnings({"UUF", "UWF"})
	public String possessionTeamId;
	/**
	 * Kept as a string while down is an int, so it may hold non-numeric values from the feed.
	 */
	@SuppressFBWarnings({"UUF", "UWF"})
	public String yardsToGo;
	@SuppressFBWarnings({"UUF", "UWF"})
	public Breakdown homeTeamScore;
	@SuppressFBWarnings({"UUF", "UWF"})
	public Breakdown visitorTeamScore;
	@SuppressFBWarnings({"UUF", "UWF"})
	public boolean redZone;

	//==================================================================================================================
	// Inner Classes

	@SuppressFBWarnings({"UUF", "UWF"})
	public static class Breakdown {
		// Per-team points by quarter and overtime; pointTotal is read from the feed as given,
		// never summed from the quarters here.
		@SuppressFBWarnings({"UUF", "UWF"})
		public int timeoutsRemaining;
		@SuppressFBWarnings({"UUF", "UWF"})
		public int pointQ1;
		@SuppressFBWarnings({"UUF", "UWF"})
		public int pointQ2;
		@SuppressFBWarnings({"UUF", "UWF"})
		public int pointQ3;
		@SuppressFBWarnings({"UUF", "UWF"})
		public int pointQ4;
		@SuppressFBWarnings({"UUF", "UWF"})
		public int pointOT;
		@SuppressFBWarnings({"UUF", "UWF"})
		public int pointTotal;
	}

}
