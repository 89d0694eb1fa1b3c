/*
 * Plain Gson data holder for one game's schedule entry, with each public field filled from the
 * JSON key named in its annotation.
 */
package com.callerix.now.api.feedfactory.model;

import com.google.gson.annotations.SerializedName;

public class Schedule {

	//==================================================================================================================
	// Public Members

	@SerializedName("isoTime")			public long mIsoTime;
	@SerializedName("gameDate")			public String mGameDate;
	@SerializedName("season")				public String mSeason;
	@SerializedName("gameId")				public String mGameId;
	@SerializedName("gameKey")			public String mGameKey;
	@SerializedName("gameType")			public String mGameType;
	@SerializedName("seasonType")		public String mSeasonType;
	/**
	 * Keys missing from the JSON leave numeric fields at 0 and strings at null, so a week of 0 can
	 * mean "absent".
	 */
	@SerializedName("week")					public int mWeek;
	@SerializedName("homeTeamAbbr")	public String mHomeTeamAbbr;
	@SerializedName("homeTeamId")		public String mHomeTeamId;
	@SerializedName("visitorTeamAbbr")public String mVisitorTeamAbbr;
	@SerializedName("visitorTeamId")  public String mVisitorTeamId;
	
}
