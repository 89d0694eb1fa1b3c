/*
 * Gson-populated model of one game-day video. Getters hand back the parsed values. The event date
 * is parsed into a UTC Time on first request and cached. The array getters never return null and
 * always return a fresh copy, so callers cannot change the stored data.
 */
package com.callerix.now.api.gameday;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.Time;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.api.nflnow.model.metadata.CdnData;

import java.util.Arrays;

public class GameDayVideo {

	//==================================================================================================================
	// Serialized Members
	
	@SerializedName("entitlement")	private String mEntitlement;
	@SerializedName("mediumHeadline")private String mMediumHeadline;
	@SerializedName("games")			private String[] mGames;
	@SerializedName("players")			private String[] mPlayers;
	@SerializedName("teams")         private String[] mTeams;
	@SerializedName("eventOccurredDate")private String mEventOccurredDate;
	@SerializedName("shortHeadline")	private String mShortHeadline;
	@SerializedName("cdnData")			private CdnData mCdnData;
	@SerializedName("cmsId")			private String mCmsId;
	@SerializedName("type")				private String mType;
	@SerializedName("summary")			private String mSummary;
	/**
	 * Stays 0 when the JSON has no runtime key.
	 */
	@SerializedName("runtime")			private int mRuntime;
	@SerializedName("subType")			private String mSubType;
	@SerializedName("fullHeadline")	private String mFullHeadline;

	//==================================================================================================================
	// Private Members

	private Time mEventOccuredDateInternal;

	//==================================================================================================================
	// Public Methods
	
	@Nullable public CdnData getCdnData() {
		return mCdnData;
	}
	
	@Nullable public String getCmsId() {
		return mCmsId;
	}
	
	@Nullable public String getEntitlement() {
		return mEntitlement;
	}
	
	@Nullable public Time getEventOccurredDate() {
		// Parses only when a raw date exists and nothing is cached yet; with a null or empty
		// string it returns null each time and retries the check on later calls. A malformed
		// string throws TimeFormatException, and since nothing is cached, it throws again on every
		// call.
		if (!TextUtils.isEmpty(mEventOccurredDate) && mEventOccuredDateInternal == null) {
			Time parsed = new Time(Time.TIMEZONE_UTC);
			// An offset is folded into UTC, so "2015-09-13T17:00:00-04:00" is stored as 21:00 UTC.
			parsed.parse3339(mEventOccurredDate);
			mEventOccuredDateInternal = parsed;
		}
		return mEventOccuredDateInternal;
	}
	
	@Nullable public String getFullHeadline() {
		return mFullHeadline;
	}
	
	@NonNull public String[] getGames() {
		// A null array is replaced once with an empty one, so later calls skip this branch.
		if (mGames == null) {
			mGames = new String[0];
		}
		// Copies the array so that callers cannot change the stored contents.
		return Arrays.copyOf(mGames, mGames.length);
	}
	
	@Nullable public String getMediumHeadline() {
		return mMediumHeadline;
	}
	
	@NonNull public String[] getPlayers() {
		if (mPlayers == null) {
			mPlayers = new String[0];
		}
		return Arrays.copyOf(mPlayers, mPlayers.length);
	}
	
	public int getRuntime() {
		return mRuntime;
	}
	
	@Nullable public String getShortHeadline() {
		return mShortHeadline;
	}
	
	@Nullable public String getSubType() {
		return mSubType;
	}
	
	@Nullable public String getSummary() {
		return mSummary;
	}
	
	@NonNull public String[] getTeams() {
	   String[] emptyArray = new String[0];
	   
		// Unlike getGames and getPlayers, this never replaces mTeams. A null or empty array yields
		// a newly allocated empty array on every call; otherwise a copy of the stored array is
		// returned.
		return (mTeams == null || mTeams.length == 0) ? emptyArray : Arrays.copyOf(mTeams, mTeams.length);
	}
	
	@Nullable public String getType() {
		return mType;
	}

}
