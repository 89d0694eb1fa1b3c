package com.callerix.now.api.feedfactory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.ResourceEndpoint;
import com.callerix.now.api.feedfactory.model.Matchup;
import com.callerix.now.api.feedfactory.model.Schedule;
import com.callerix.now.common.Constants;
import com.callerix.now.util.Logger;
import com.callerix.now.util.verifiers.AppConfigVerifier;
import com.callerix.now.util.verifiers.ResourceEndpointVerifier;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Builds a new Retrofit client from the feed factory endpoint in the app config on every call. A
 * missing config or endpoint gives an empty list or null rather than an exception.
 */
public class FeedFactoryApiClient {
	/***************************************************************************/
	// Constants
	
	private static final String TAG = FeedFactoryApiClient.class.getSimpleName();
	
	/***************************************************************************/
	// Methods
	
	@Nullable private FeedFactoryApi buildClient() {
		// Stays null when the config or the endpoint is invalid. Every public method checks for
		// null before using it.
		FeedFactoryApi client = null;
		
		AppConfig appConfig = AppConfig.getAppConfig();
		boolean configValid = AppConfigVerifier.isEndpointsConfigValid(appConfig);
		
		if ( !configValid ) {
			Logger.e(TAG, "Failed to locate app config.");
		} else {
			ResourceEndpoint endpoint = appConfig.getEndpointsConfig().getFeedFactoryEndpoint();
			
			if ( !ResourceEndpointVerifier.isValid(endpoint) ) {
				Logger.e(TAG, "Endpoint does not exist in app config!");
			} else {
				RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint(endpoint.getUrl())
					.build();
				
				client = restAdapter.create(FeedFactoryApi.class);
				restAdapter.setLogLevel(Constants.RETROFIT_LOG_LEVEL_FEED_FACTORY);
			}
			
		}
		
		return client;
	}
	
	/**
	 * Get the matchups for a particular season.
	 *
	 * @return An ArrayList that may be empty if no matches occurred in the given time frame of the season or if
	 * the client could not be built.
	 */
	@NonNull public ArrayList<Matchup> getMatchups(int year, @NonNull String seasonType, int week) {
		ArrayList<Matchup> matchups;
		
		// A new adapter is built on each call, so a changed app config is picked up on the next
		// request.
		FeedFactoryApi client = buildClient();
		
		if (client == null) {
			matchups = new ArrayList<>();
		} else {
			// Only a missing client gives the empty list. A RetrofitError from this request
			// reaches the caller.
			matchups = client.getMatchups(year, seasonType, week);
		}
		
		return matchups;
	}
	
	/**
	 * Query the API for week schedules based on the season year, type, and week.
	 *
	 * @return An {@link ArrayList} containing the schedules or may be empty if something went wrong.
	 */
	@NonNull public ArrayList<Schedule> getWeekSchedules(@NonNull String year, @NonNull String seasonType, int week) {
		ArrayList<Schedule> scheduleList;
		
		FeedFactoryApi client = buildClient();
		
		if (client == null) {
			scheduleList = new ArrayList<>();
		} else {
			// For example, seasonType "REG" and week 3 give /gameSchedules[seasonType="REG" and
			// week=3]. This is sent as the _s query parameter.
			String query = String.format("/gameSchedules[seasonType=\"%s\" and week=%d]", seasonType, week);
			
			try {
				// Try to fetch the schedule based on the query string.
				scheduleList = client.getWeekSchedules(year, query);
			} catch (RetrofitError err) {
				// The response was not a list; fall back to reading it as a single schedule.
				scheduleList = new ArrayList<>(1);
				// The second request repeats the same year and query. If it also fails, its
				// RetrofitError reaches the caller; otherwise the list holds exactly one schedule.
				scheduleList.add(client.getWeekSchedule(year, query));
			}
		}
		
		return scheduleList;
	}
	
	/**
	 * Gets the team standings by team and division standings for NFL football.
	 *
	 * @return A {@link JsonElement} containing the team standings or null.
	 */
	@Nullable public JsonElement getTeamStandings() {
		JsonElement teamStandings = null;
		
		FeedFactoryApi client = buildClient();
		
		if (client != null) {
			// Get response
			Response response = client.getTeamStandings();
			
			try {
				// Any status other than 200 leaves teamStandings null.
				if (200 == response.getStatus()) {
					// Read resulting top level object
					InputStreamReader inReader = new InputStreamReader(response.getBody().in(), "UTF-8");
					JsonReader jReader = new JsonReader(inReader);
					JsonParser jParser = new JsonParser();
					teamStandings = jParser.parse(jReader);
				}
			} catch (IOException ex) {
				// A read failure leaves teamStandings null, so the warning below is logged and
				// null is returned.
				ex.printStackTrace();
			}
			
			if (teamStandings == null) {
				Logger.w(TAG, "Failed to load team standings!");
			}
		}
		
		return teamStandings;
	}
	
	/***************************************************************************/
	// Internal Classes
	
	/**
	 * The REST API calls that are implemented in the backend.
	 */
	private interface FeedFactoryApi {
		
		/**
		 * Gets the list of matches for the given season
		 *
		 * @param year       Year (ex. 2015) being requested.
		 * @param seasonType The part of the year (ex. PRE, REG, POST, etc.) being requested.
		 * @param week       Week of the season being requested.
		 *
		 * @return A list with all the matches for the given time frame.
		 */
		@GET("/scores/{season}/{seasonType}/{week}.json?_s=/gameScores") ArrayList<Matchup> getMatchups(
			@Path("season") int year,
			@Path("seasonType") @NonNull String seasonType,
			@Path("week") int week
		);
		
		/**
		 * Query the API for a single week schedule based on the season year and query.
		 * 
		 * @param year Season year
		 * @param query Element query string
		 *
		 * @return {@link Schedule} containing the schedule information.
		 */
		@GET("/schedules/{season}.json") Schedule getWeekSchedule(@Path("season") @NonNull String year, @Query("_s") @NonNull String query);
		
		/**
		 * Query the API for a week's schedules based on the season year, type, and week.
		 * 
		 * @param year Season year
		 * @param query Element query string
		 *
		 * @return An {@link ArrayList} of games occurring during this specific week.
		 */
		@GET("/schedules/{season}.json") ArrayList<Schedule> getWeekSchedules(@Path("season") @NonNull String year, @Query("_s") @NonNull String query);
		
		/**
		 * Query the API for the team standings by team and division for NFL.
		 *
		 * @return {@link Response} containing JSON object.
		 */
		@GET("/standings.json") Response getTeamStandings();
	}
}
