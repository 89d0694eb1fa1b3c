/*
 * Declares the HTTP calls for Retrofit to implement; paths are relative to the endpoint of the
 * RestAdapter that creates it. Plain return types block the calling thread until the response is
 * parsed, Callback methods return at once and deliver the result later, and Observable methods run
 * when subscribed. Most preference calls pair up, POST or PUT to set an entry and DELETE to remove
 * it, with Observable<Void> reporting only completion or failure; getPreferences reads back the
 * combined state.
 */
package com.callerix.now.api.nflnow.rest;

import com.callerix.now.api.fantasy.model.teams.FantasyTeam;
import com.callerix.now.api.nflnow.model.NFLVideoIdentifier;
import com.callerix.now.api.nflnow.model.channel.Channel;
import com.callerix.now.api.nflnow.model.channel.Channels;
import com.callerix.now.api.nflnow.model.entitlements.EntitlementState;
import com.callerix.now.api.nflnow.model.live.LiveEvent;
import com.callerix.now.api.nflnow.model.live.LiveEventsCounter;
import com.callerix.now.api.nflnow.model.metadata.VideoMetaData;
import com.callerix.now.api.nflnow.model.preferences.UserPreferences;
import com.callerix.now.db.nflnow.contract.TeamRoster;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

/**
 * The interface that defines a retrofit service.  This will be a java interface with annotated
 * methods.
 */
public interface NFLNowRetrofitService {

    /**
     * Synchronous retrieval of video metadata.
     *
     * @param char1 second path segment
     * @param char2 first path segment
     * @param video video id
     * @return video that matches the id passed in.
     */
    @GET("/{char2}/{char1}/{vid}.json")
    VideoMetaData getVideoMetaDataSync(@Path("char1") char char1, @Path("char2") char char2, @Path("vid") String video);

    /**
     * Same URL as the synchronous call above, with the chars in swapped order: char1 'b', char2
     * 'a' and video v build /a/b/v.json.
     */
    @GET("/{char2}/{char1}/{vid}.json")
    Observable<VideoMetaData> getVideoMetaData(@Path("char1") char char1, @Path("char2") char char2, @Path("vid") String video);

    /**
     * The file name fills the path and the ints become query parameters: file c.json, channel 5,
     * page 2 and 10 videos request /c.json?channelId=5&pageNumber=2&videosPerPage=10.
     */
    @GET("/{json}")
    Channel getChannelVideos(@Path("json") final String file, @Query("channelId") final int nflChannelId, @Query("pageNumber") final int pageNumber, @Query("videosPerPage") final int videos);

    /**
     * Same request as getChannelVideos, but it returns at once and hands the parsed Channel or the
     * error to callback.
     */
    @GET("/{json}")
    void getChannelPromo(@Path("json") final String file, @Query("channelId") final int nflChannelId, @Query("pageNumber") final int pageNumber, @Query("videosPerPage") final int videos, Callback<Channel> callback);

    @GET("/{jsonfile}")
    Observable<Channels> getChannels(@Path("jsonfile") final String jsonFile);

    /**
     * Blocks the caller; the username goes out as the query parameter username on /videos/.
     */
    @GET("/videos/")
    ArrayList<NFLVideoIdentifier> getPersonalizedChannel(@Query("username") String username);

    /**
     * Several calls share the /{jsonfile} pattern, so the path argument alone picks the document
     * and the return type decides how it is parsed.
     */
    @GET("/{jsonfile}")
    Observable<ArrayList<LiveEvent>> getLiveEvents(@Path("jsonfile") final String txt);

    @GET("/{jsonfile}")
    Observable<LiveEventsCounter> getLiveEventsCounter(@Path("jsonfile") final String txt);

    @GET("/{jsonfile}")
    Observable<ArrayList<TeamRoster>> getTeamRoster(@Path("jsonfile") final String jsonFile);

    @GET("/{entitlements}")
    Observable<EntitlementState> getEntitlements(@Path("entitlements") final String extra);

    @GET("/preferences")
    Observable<UserPreferences> getPreferences();

    @POST("/messaging/excluded/notifications/{type}")
    Observable<Void> excludeNotification(@Path("type") final String type);

    @POST("/messaging/excluded/appAlerts/{type}")
    Observable<Void> excludeAppAlert(@Path("type") final String type);

    @DELETE("/messaging/excluded/notifications/{type}")
    Observable<Void> includeNotification(@Path("type") final String type);

    @DELETE("/messaging/excluded/appAlerts/{type}")
    Observable<Void> includeAppAlert(@Path("type") final String type);

    /**
     * Targets the whole collection path, while deleteFavoriteTeam appends one team id.
     */
    @DELETE("/preferences/favorites/teams")
    Observable<Void> deleteFavoriteTeams();

    @DELETE("/preferences/favorites/teams/{teamID}")
    Observable<Void> deleteFavoriteTeam(@Path("teamID") final String teamID);

    @POST("/preferences/favorites/teams/{teamID}")
    Observable<Void> postFavoriteTeam(@Path("teamID") final String teamID);

    @DELETE("/preferences/favorites/players")
    Observable<Void> deleteFavoritePlayers();

    @POST("/preferences/favorites/players/{playerId}")
    Observable<Void> postFavoritePlayer(@Path("playerId") final String playerId);

    @DELETE("/preferences/favorites/players/{playerId}")
    Observable<Void> deleteFavoritePlayer(@Path("playerId") final String playerId);

    @DELETE("/preferences/fantasy/teams")
    Observable<Void> deleteFantasyTeams();

    /**
     * The list is serialized into the request body by the adapter's converter rather than placed
     * in the path.
     */
    @POST("/preferences/fantasy/teams")
    Observable<Void> updateFantasyTeams(@Body final List<FantasyTeam> fantasyTeam);

    @POST("/preferences/fantasy/leagues/{leagueId}/teams/{teamId}")
    Observable<Void> enableFantasyTeam(@Path("leagueId") final String leagueId, @Path("teamId") final String teamId);

    @DELETE("/preferences/fantasy/leagues/{leagueId}/teams/{teamId}")
    Observable<Void> disableFantasyTeam(@Path("leagueId") final String leagueId, @Path("teamId") final String teamId);

    /**
     * The boolean is written into the path, giving /preferences/fantasy/flag/true or
     * /preferences/fantasy/flag/false.
     */
    @PUT("/preferences/fantasy/flag/{includeFantasy}")
    Observable<Void> toggleFantasySwitchOn(@Path("includeFantasy") final boolean on);
}
