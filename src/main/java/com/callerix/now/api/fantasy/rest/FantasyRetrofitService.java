/*
 * Declares the Retrofit endpoints for fantasy login, user leagues, a team roster and a team
 * matchup, each taking its query parameters as a map of string pairs. The methods that return a
 * response type directly block the calling thread until the body is parsed. The methods that
 * return an RxJava Observable start their request only when subscribed.
 */
package com.callerix.now.api.fantasy.rest;

import com.callerix.now.api.fantasy.model.auth.FantasyLoginResponse;
import com.callerix.now.api.fantasy.model.teams.LeaguesResponse;
import com.callerix.now.api.fantasy.model.teams.RosterPlayersResponse;
import com.callerix.now.api.fantasy.model.teams.TeamMatchUpResponse;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.QueryMap;

import rx.Observable;

public interface FantasyRetrofitService {
   /***************************************************************************/
   // Methods
   
   @GET("/auth/login")
   Observable<FantasyLoginResponse> login(@QueryMap Map<String, String> optionsMap);
   
   /**
    * Same path as getFantasyTeams below, but this form blocks and returns the parsed body itself.
    */
   @GET("/user/leagues")
   LeaguesResponse getFantasyTeamsSync(@QueryMap Map<String, String> optionsMap);
   
   @GET("/user/leagues")
   Observable<LeaguesResponse> getFantasyTeams(@QueryMap Map<String, String> optionsMap);
   
   @GET("/league/team/roster")
   Observable<RosterPlayersResponse> getFantasyTeamPlayers(@QueryMap Map<String, String> optionsMap);
   
   /**
    * Blocking call: it returns only after the matchup response has arrived and been parsed.
    */
   @GET("/league/team/matchup")
   TeamMatchUpResponse getFantasyTeamMatchUpSync(@QueryMap Map<String, String> optionsMap);
}
