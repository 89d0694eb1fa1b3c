/*
 * Wraps the fantasy Retrofit service, built from the endpoint URL in the loaded app config. The
 * constructor creates the service once. Each request method then checks that the service exists
 * and that a signed-in user is present, fills a parameter map with that user's fantasy token,
 * "format"="json" and any ids, and hands the map to the service. The Observable methods report a
 * missing service or user as an error Observable, while the blocking methods log and return null.
 * The service is resolved only at construction, so the app config must already be loaded when this
 * client is created.
 */
package com.callerix.now.api.fantasy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.fantasy.model.teams.LeaguesResponse;
import com.callerix.now.api.fantasy.model.teams.RosterPlayersResponse;
import com.callerix.now.api.fantasy.model.teams.TeamMatchUpResponse;
import com.callerix.now.api.fantasy.rest.FantasyRetrofitService;
import com.callerix.now.common.Constants;
import com.callerix.now.net.exceptions.BadAppConfigException;
import com.callerix.now.net.exceptions.UserNotLoggedInException;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Logger;

import java.util.HashMap;

import retrofit.RestAdapter;

import rx.Observable;

/**
 * API client class for services related to fantasy.
 */
public class FantasyApiClient {
    private final static String TAG = "FantasyAPIClient";

    /**
     * Query parameter names put into each request map; the match-up request writes the same league
     * and team names as literals.
     */
    private static final String FORMAT_PARAM = "format";
    private static final String AUTH_TOKEN_PARAM = "authToken";
    private static final String LEAGUE_ID_PARAM = "leagueId";
    private static final String TEAM_ID_PARAM = "teamId";

    private static final String JSON_VALUE = "json";

    /**
     * Stays null when the config or any link of the endpoint chain is missing; every request
     * method checks it first.
     */
    private FantasyRetrofitService mFantasyClient;

    public FantasyApiClient() {
        AppConfig appConfig = AppConfig.getAppConfig();
        // A null endpoints config or fantasy endpoint throws NullPointerException from the call
        // chain below, and the catch turns that into the same unconfigured state as a missing
        // AppConfig.
        try {
            if (appConfig != null) {
                final RestAdapter.Builder adapterBuilder = new RestAdapter.Builder();
                String endpoint = appConfig.getEndpointsConfig().getFantasyEndpoint().getUrl();

                RestAdapter adapter = adapterBuilder.setEndpoint(endpoint).build();
                adapter.setLogLevel(Constants.RETROFIT_LOG_LEVEL_FANTASY);

                mFantasyClient = adapter.create(FantasyRetrofitService.class);
            } else {
                Logger.d(TAG, "Unable to load fantasy api");
            }
        } catch (NullPointerException e) {
            Logger.d(TAG, "Unable to load fantasy api");
            mFantasyClient = null;
        }
    }

    /**
     * Gets the list of rosters of teams.
     * @param leagueId league that user belongs to.
     * @param teamId team that user follows.
     * @return list of rosters.
     */
    public @NonNull Observable<RosterPlayersResponse> getFantasyTeamPlayers(int leagueId, int teamId) {
        // The result depends on state: no service gives a BadAppConfigException error, no user
        // gives a UserNotLoggedInException error, and otherwise it is the service's request
        // Observable. Errors reach subscribers through onError instead of being thrown here.
        Observable<RosterPlayersResponse> playersObservable;
        if (mFantasyClient == null) {
            String reason = "Cannot get Fantasy endpoint";
            BadAppConfigException exception = new BadAppConfigException(reason);
            playersObservable = Observable.error(exception);
        } else {
            Me me = Me.getMe();
            if (me != null) {
                // Numeric ids are sent as decimal strings, so leagueId 42 becomes "42". The token
                // is put as returned, with no null check, unlike getFantasyTeamsSync.
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put(AUTH_TOKEN_PARAM, me.getFantasyToken());
                parameters.put(LEAGUE_ID_PARAM, Integer.toString(leagueId));
                parameters.put(TEAM_ID_PARAM, Integer.toString(teamId));
                parameters.put(FORMAT_PARAM, JSON_VALUE);
                playersObservable = mFantasyClient.getFantasyTeamPlayers(parameters);
            } else {
                String reason = "Cannot get Fantasy teams and players. User is not logged in.";
                UserNotLoggedInException exception = new UserNotLoggedInException(reason);
                playersObservable = Observable.error(exception);
            }
        }
        return playersObservable;
    }

    /**
     * Sends an HTTP request to get fantasy teams.
     * @return Observable with response containing fantasy teams.
     */
    public @NonNull Observable<LeaguesResponse> getFantasyTeams() {
        // Makes the same error-or-request choice as getFantasyTeamPlayers, but the map carries
        // only the token and the format.
        Observable<LeaguesResponse> playersObservable;
        if (mFantasyClient == null) {
            String reason = "Cannot get Fantasy endpoint";
            BadAppConfigException exception = new BadAppConfigException(reason);
            playersObservable = Observable.error(exception);
        } else {
            Me me = Me.getMe();
            if (me != null) {
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put(AUTH_TOKEN_PARAM, me.getFantasyToken());
                parameters.put(FORMAT_PARAM, JSON_VALUE);
                playersObservable = mFantasyClient.getFantasyTeams(parameters);
            } else {
                String reason = "Cannot get Fantasy teams. User is not logged in.";
                UserNotLoggedInException exception = new UserNotLoggedInException(reason);
                playersObservable = Observable.error(exception);
            }
        }
        return playersObservable;
    }

    /**
     * Sends a blocking call to get fantasy teams from Fantasy endpoint.
     * @return Response containing Fantasy teams.
     */
    public @Nullable LeaguesResponse getFantasyTeamsSync() {
        // Returns null without making a request when the service, the user or the user's fantasy
        // token is missing, and only logs each case. Otherwise it waits on the calling thread for
        // the service call.
        LeaguesResponse response = null;
        if (mFantasyClient == null) {
            Logger.e(TAG, "Unable to load Fantasy api.");
        } else {
            Me me = Me.getMe();
            if (me != null) {
                String fantasyToken = me.getFantasyToken();
                // Only this method checks the token, and a missing token is logged at debug level
                // rather than as an error.
                if (fantasyToken == null) {
                    Logger.d(TAG, "No Fantasy credentials");
                } else {
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put(AUTH_TOKEN_PARAM, fantasyToken);
                    parameters.put(FORMAT_PARAM, JSON_VALUE);
                    response = mFantasyClient.getFantasyTeamsSync(parameters);
                }
            } else {
                Logger.e(TAG, "Unable to retrieve Fantasy teams.");
            }
        }
        return response;
    }

    /**
     * Sends a blocking call to get the Fantasy team match up for a given team in league for a given week.
     * @param leagueId - corresponds to league Id.
     * @param teamId - corresponds to team Id.
     * @param week - corresponds to week Id.
     * @return Response with team match up information.
     */
    public @Nullable TeamMatchUpResponse getFantasyTeamMatchUpSync(@NonNull final String leagueId, @NonNull final String teamId, int week) {
        // Returns null without a request when the service or the user is missing, or when either
        // id is null or empty, since TextUtils.isEmpty covers both.
        TeamMatchUpResponse response =  null;
        if (mFantasyClient == null) {
            Logger.e(TAG, "unable to load fantasy api");
        } else {
            Me me = Me.getMe();
            if ((me != null) && (!TextUtils.isEmpty(leagueId)) && (!TextUtils.isEmpty(teamId))) {
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put(AUTH_TOKEN_PARAM, me.getFantasyToken());
                parameters.put(FORMAT_PARAM, JSON_VALUE);
                // The week number is sent as text, so 3 becomes "3"; the literal keys match
                // LEAGUE_ID_PARAM and TEAM_ID_PARAM.
                parameters.put("week", String.valueOf(week));
                parameters.put("leagueId", leagueId);
                parameters.put("teamId", teamId);

                response = mFantasyClient.getFantasyTeamMatchUpSync(parameters);
            } else {
                Logger.e(TAG, "Unable to retrieve Fantasy team match ups.");
            }
        }
        return response;
    }
}
