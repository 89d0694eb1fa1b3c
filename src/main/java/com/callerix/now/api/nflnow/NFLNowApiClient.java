/*
 * Wraps one Retrofit proxy over the video backend's REST interface, with the base URL picked by a
 * static factory from the current AppConfig. Each factory returns null when the configuration is
 * missing, so callers must check for null. The constructor decides once whether every request
 * carries the logged-in user's id and token headers. Most methods pass straight through to the
 * proxy, and argument guards turn empty or null input into Observable.error with
 * BadRequestException instead of a network call. The channel and personalized feeds run their
 * request synchronously and then emit the results one video at a time.
 */
package com.callerix.now.api.nflnow;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.ResourceEndpoint;
import com.callerix.now.api.fantasy.model.teams.FantasyTeam;
import com.callerix.now.api.nflnow.adapters.NFLVideoDeserializer;
import com.callerix.now.api.nflnow.model.NFLVideoIdentifier;
import com.callerix.now.api.nflnow.model.channel.Channel;
import com.callerix.now.api.nflnow.model.channel.Channels;
import com.callerix.now.api.nflnow.model.entitlements.EntitlementState;
import com.callerix.now.api.nflnow.model.live.LiveEvent;
import com.callerix.now.api.nflnow.model.live.LiveEventsCounter;
import com.callerix.now.api.nflnow.model.metadata.VideoMetaData;
import com.callerix.now.api.nflnow.model.preferences.UserPreferences;
import com.callerix.now.api.nflnow.rest.NFLNowRetrofitService;
import com.callerix.now.common.Constants;
import com.callerix.now.common.EndptMgr;
import com.callerix.now.db.nflnow.contract.TeamRoster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.net.exceptions.BadAppConfigException;
import com.callerix.now.net.exceptions.BadRequestException;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Logger;
import com.callerix.now.util.RetrofitRouteExtractor;
import com.callerix.now.util.verifiers.AppConfigVerifier;
import com.callerix.now.util.verifiers.ResourceEndpointVerifier;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import rx.Observable;

/**
 * Handles communicating with NFL NOW REST API, embedding the RetroFit client.
 */
public class NFLNowApiClient {
    private static final String TAG = "NFLNowApiClient";

    /**
     * Created once in the constructor. Every call goes through it, and its base URL and auth
     * headers cannot change afterwards.
     */
    private final NFLNowRetrofitService mNFLNowClient;
    /**
     * The route used by getChannelVideos(int, int, int). Only the three-argument constructor sets
     * it, so it stays null for clients built with the two-argument one.
     */
    private String mJSONEndpoint;

    /**
     * Builds a client used for communicating with the preferences.
     */
    @Nullable
    public static NFLNowApiClient buildNFLPreferencesClient() {
        // A null link anywhere in the chain of config getters throws NullPointerException. The
        // catch below logs it and leaves the result null instead of crashing.
        NFLNowApiClient client = null;
        try {
            AppConfig config = AppConfig.getAppConfig();
            if (config != null) {
                String prefEndpoint = config.getEndpointsConfig().getPreferencesEndpoint().getUrl();
                // Authenticated: the current user's id and token are fixed into this client's
                // headers at this moment.
                client = new NFLNowApiClient(prefEndpoint, true);
            }
        } catch (NullPointerException npe) {
            Logger.e(TAG, "Unable to load preferences endpoint!");
        }
        return client;
    }

    /**
     * Builds a client used for communicating with entitlements.
     */
    @Nullable
    public static NFLNowApiClient buildNFLEntitlementsClient() {
        NFLNowApiClient client = null;
        try {
            AppConfig config = AppConfig.getAppConfig();
            if (config != null) {
                // The entitlements URL is split in two. Only its base endpoint goes into the
                // client here, while getEntitlements extracts the route from the same configured
                // endpoint at call time.
                RetrofitRouteExtractor extractor = new RetrofitRouteExtractor(config.getEndpointsConfig().getEntitlementsEndpoint());

                String eEndpoint = extractor.extractEndpointFromUrl();
                client = new NFLNowApiClient(eEndpoint, true);
            }
        } catch (NullPointerException npe) {
            Logger.e(TAG, "Unable to load entitlements endpoint!");
        }
        return client;
    }

    /**
     * Builds a client used for communicating with the personalized videos feed.
     */
    @Nullable
    public static NFLNowApiClient buildNFLPersonalizedClient() {
        NFLNowApiClient client = null;
        try {
            AppConfig config = AppConfig.getAppConfig();
            if (config != null) {
                // This client is built with user headers; getPersonalizedFeed also sends the
                // account name as a request argument.
                String personalizedEndpoint = config.getEndpointsConfig().getPersonalizationEndpoint().getUrl();
                client = new NFLNowApiClient(personalizedEndpoint, true);
            }
        } catch (NullPointerException npe) {
            Logger.e(TAG, "Unable to load personalized endpoint!");
        }
        return client;
    }

    /**
     * Builds a client used for communicating with the nfl now channel service.
     */
    @Nullable
    public static NFLNowApiClient buildNFLChannelClient() {
        NFLNowApiClient client = null;
        try {
            AppConfig config = AppConfig.getAppConfig();

            if (config != null) {
                // Unlike the other factories, this one keeps the extracted route as mJSONEndpoint,
                // so getChannelVideos can run without a route argument. It is built without user
                // headers.
                RetrofitRouteExtractor extractor = new RetrofitRouteExtractor(config.getEndpointsConfig().getChannelVideosEndpoint());

                String endpoint = extractor.extractEndpointFromUrl();
                String route = extractor.extractRouteFromURL();
                client = new NFLNowApiClient(endpoint, false, route);
            }
        } catch (NullPointerException npe) {
            Logger.e(TAG, "Unable to load personalized endpoint!");
        }
        return client;
    }

    /**
     * Builds a client used for communicating with the nfl now meta data service.
     */
    @Nullable
    public static NFLNowApiClient buildNFLMetaDataClient() {
        NFLNowApiClient client = null;
        try {
            AppConfig config = AppConfig.getAppConfig();
            // This factory checks each level through the verifiers and returns null early with its
            // own log line, rather than relying only on the NullPointerException catch.
            if (!AppConfigVerifier.isEndpointsConfigValid(config)) {
                Logger.e(TAG, "[MetaData] Unable to load app config!");
                return client;
            }

            ResourceEndpoint endpoint = config.getEndpointsConfig().getMetadataEndpoint();
            if (!ResourceEndpointVerifier.isValid(endpoint)) {
                Logger.e(TAG, "[MetaData] Unable to load meta data endpoint!");
                return client;
            }

            String personalizedEndpoint = endpoint.getUrl();
            // A blank URL is rejected too, so a null result can mean invalid config or an empty
            // metadata URL. Metadata clients send no user headers.
            if (!TextUtils.isEmpty(personalizedEndpoint)) {
                client = new NFLNowApiClient(personalizedEndpoint, false);
            } else {
                Logger.e(TAG, "Personalized endpoint is invalid.");
            }
        } catch (NullPointerException npe) {
            Logger.e(TAG, "Unable to load metadata endpoint!");
        }

        return client;
    }

    /**
     * The custom deserializer lets Gson read the NFLVideoIdentifier list returned by the
     * personalized feed. The builder comes from EndptMgr and is then pointed at this URL and
     * converter.
     */
    public NFLNowApiClient(@NonNull String url, boolean useAuth) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(NFLVideoIdentifier.class, new NFLVideoDeserializer())
                .create();

        RestAdapter.Builder restAdapterBuilder = EndptMgr.instance().constructAdapterBuilder()
                .setEndpoint(url)
                .setConverter(new GsonConverter(gson));

        // If user is logged in, add credentials to the header
        Me me = Me.getMe();
        // Auth needs both the flag and a current user. With useAuth false, no interceptor is set
        // here.
        if (useAuth && me != null) {
            // User should be logged in.
            final String username = me.getAccountName();
            final String token = me.getAuthToken();

            restAdapterBuilder = restAdapterBuilder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // These three headers are added to every request this client makes, whatever
                    // its HTTP method.
                    request.addHeader("X-USER-ID", username);
                    request.addHeader("X-NFLNOW-AUTH-TOKEN", token);
                    request.addHeader("Content-Type", "application/json");
                }
            });
        } else {
            // This only warns when auth was asked for. The client is still built and returned, and
            // its requests go out without the user headers.
            if (useAuth) {
                Logger.w(TAG, "User was not logged in. Client will not be authenticated.");
            }
        }

        RestAdapter restAdapter = restAdapterBuilder.build();
        restAdapter.setLogLevel(Constants.RETROFIT_LOG_LEVEL_NFL_NOW);

        mNFLNowClient = restAdapter.create(NFLNowRetrofitService.class);
    }

    /**
     * Used by buildNFLChannelClient. The route is stored after the delegated constructor has
     * already built the proxy.
     */
    public NFLNowApiClient(@NonNull String url, boolean useAuth, @NonNull String jsonEndpoint) {
        this(url, useAuth);

        mJSONEndpoint = jsonEndpoint;
    }

    /**
     * Returns a list of live events.
     */
    public Observable<ArrayList<LiveEvent>> getLiveEvents(@NonNull String jsonEndpoint) {
        return mNFLNowClient.getLiveEvents(jsonEndpoint);
    }

    /**
     * Returns the live events counter.
     */
    public Observable<LiveEventsCounter> getLiveEventsCounter(@NonNull String jsonEndpoint) {
        return mNFLNowClient.getLiveEventsCounter(jsonEndpoint);
    }

    /**
     * Returns a list of channels.
     */
    public Observable<Channels> getChannels(@NonNull String jsonEndpoint) {
        return mNFLNowClient.getChannels(jsonEndpoint);
    }

    /**
     * Returns a list of videos for a given channel.
     */
    public Observable<ArrayList<NFLVideo>> getChannelVideoList(@NonNull String jsonEndpoint, int channelId, int pageNumber, int videosPerPage) {
        // The proxy method returns a Channel directly, so the request runs on the calling thread
        // before any Observable exists. A failure throws from this method instead of reaching
        // onError, and Observable.just then emits the whole list as one item.
        Channel feed = mNFLNowClient.getChannelVideos(jsonEndpoint, channelId, pageNumber, videosPerPage);
        ArrayList<NFLVideo> videos = new ArrayList<NFLVideo>();
        for (VideoMetaData metadata : feed.getVideos()) {
            videos.add(new NFLVideo(metadata));
        }
        return Observable.just(videos);
    }

    /**
     * Fetches the video results into an observable for batched processing.
     */
    @NonNull
    public Observable<NFLVideo> getChannelVideos(int channelId, int pageNumber, int videosPerPage) {
        Observable<NFLVideo> videosRx;
        try {
            // Same synchronous fetch as getChannelVideoList, but using the stored route. Any
            // exception thrown while fetching or converting is caught below and becomes
            // Observable.error, so subscribers see failures through onError.
            Channel feed = mNFLNowClient.getChannelVideos(mJSONEndpoint, channelId, pageNumber, videosPerPage);
            ArrayList<NFLVideo> videos = new ArrayList<NFLVideo>();
            for (VideoMetaData metadata : feed.getVideos()) {
                videos.add(new NFLVideo(metadata));
            }

            // Emits one NFLVideo per item in the order the server sent them, then completes. An
            // empty feed completes with no items.
            videosRx = Observable.from(videos.toArray(new NFLVideo[videos.size()]));
        } catch (Exception e) {
            videosRx = Observable.error(e);
        }

        return videosRx;
    }

    public void getChannelPromo(String jsonEndpoint, int channelId, int pageNumber, int videosPerPage,
            Callback<Channel> cb) {
        // Asynchronous: Retrofit delivers the Channel or the error to cb, and this method returns
        // at once.
        mNFLNowClient.getChannelPromo(jsonEndpoint, channelId, pageNumber, videosPerPage, cb);
    }

    /**
     * Returns a list of personalized videos.
     */
    @NonNull
    public Observable<NFLVideo> getPersonalizedFeed() {
        // Get user name
        String username = "";
        Me me = Me.getMe();
        // Without a logged-in user the request is still sent, with the username left as the empty
        // string.
        if (me != null && !TextUtils.isEmpty(me.getAccountName())) {
            username = me.getAccountName();
        }

        Observable<NFLVideo> videosRx;
        // The proxy call below is synchronous and blocks the calling thread. A network or parse
        // failure ends up in the catch.
        try {
            ArrayList<NFLVideo> videos = new ArrayList<NFLVideo>();

            // Parse response body for video identifiers
            ArrayList<NFLVideoIdentifier> videoIdentifiers = mNFLNowClient.getPersonalizedChannel(username);

            // Fetch the NFLVideo objects for each unique identifier and store them for processing
            for (NFLVideoIdentifier identifier : videoIdentifiers) {
                // Videos are converted one per identifier, in response order. A throw from any
                // single conversion turns the whole feed into Observable.error.
                videos.add(identifier.convertToNFLVideo(10000));
            }

            videosRx = Observable.from(videos.toArray(new NFLVideo[videos.size()]));
        } catch (Exception e) {
            videosRx = Observable.error(e);
        }

        return videosRx;
    }


    /**
     * Returns a list of team rosters.
     */
    public Observable<ArrayList<TeamRoster>> getRosters(String jsonEndpoint) {
        return mNFLNowClient.getTeamRoster(jsonEndpoint);
    }

    /**
     * Posts a new favorite team to the backend.
     */
    @NonNull
    public Observable<Void> postFavoriteTeam(@Nullable String favoriteTeamId) {
        // TextUtils.isEmpty is true for both null and "", so either one gives an error Observable
        // with BadRequestException and sends no request. The other favorite methods and the
        // notification methods use the same guard.
        return !TextUtils.isEmpty(favoriteTeamId) ? mNFLNowClient.postFavoriteTeam(favoriteTeamId) :
                Observable.error(new BadRequestException("Favorite Team ID was null!"));
    }

    /**
     * Deletes a favorite team.
     */
    @NonNull
    public Observable<Void> deleteFavoriteTeam(@Nullable String favoriteTeamId) {
        return !TextUtils.isEmpty(favoriteTeamId) ? mNFLNowClient.deleteFavoriteTeam(favoriteTeamId) :
                Observable.error(new BadRequestException("Favorite Team ID was null!"));
    }

    /**
     * Deletes all stored favorite teams.
     */
    @NonNull
    public Observable<Void> deleteFavoriteTeams() {
        // The delete-all calls have no argument check and go straight to the proxy.
        return mNFLNowClient.deleteFavoriteTeams();
    }

    /**
     * Posts a new favorite player to the backend.
     */
    @NonNull
    public Observable<Void> postFavoritePlayer(@Nullable String playerId) {
        return !TextUtils.isEmpty(playerId) ? mNFLNowClient.postFavoritePlayer(playerId) :
                Observable.error(new BadRequestException("Favorite Player ID was null!"));
    }

    /**
     * Deletes a favorite player.
     */
    @NonNull
    public Observable<Void> deleteFavoritePlayer(@Nullable String playerId) {
        return !TextUtils.isEmpty(playerId) ? mNFLNowClient.deleteFavoritePlayer(playerId) :
                Observable.error(new BadRequestException("Favorite Player ID was null!"));
    }

    /**
     * Deletes all stored favorite players.
     */
    @NonNull
    public Observable<Void> deleteFavoritePlayers() {
        return mNFLNowClient.deleteFavoritePlayers();
    }

    /**
     * Updates a list of modified fantasy teams.
     */
    @NonNull
    public Observable<Void> updateFantasyTeams(@Nullable List<FantasyTeam> fantasyTeams) {
        // Only null is rejected here; an empty list is still sent to the backend.
        return fantasyTeams != null ? mNFLNowClient.updateFantasyTeams(fantasyTeams) :
                Observable.error(new BadRequestException("Fantasy teams list was null!"));
    }

    /**
     * Deletes all fantasy teams on the backend.
     */
    @NonNull
    public Observable<Void> deleteFantasyTeams() {
        return mNFLNowClient.deleteFantasyTeams();
    }

    /**
     * Processes a single fantasy team toggle (i.e., enable/disable) request
     */
    @NonNull
    public Observable<Void> toggleFantasyTeam(@Nullable FantasyTeam fantasyTeam, boolean isEnabled) {
        Observable<Void> eventRx;

        // Only the team and its league id are checked; the team id is passed on as it is.
        if (fantasyTeam != null && fantasyTeam.getLeagueId() != null) {
            // isEnabled chooses between two separate proxy calls, enable or disable, for the same
            // league and team ids.
            if (isEnabled) {
                Logger.d(TAG, "Enabling fantasy team: %s", fantasyTeam.getTeamName());
                eventRx = mNFLNowClient.enableFantasyTeam(fantasyTeam.getLeagueId(), fantasyTeam.getTeamId());
            } else {
                Logger.d(TAG, "Disabling fantasy team: %s", fantasyTeam.getTeamName());
                eventRx = mNFLNowClient.disableFantasyTeam(fantasyTeam.getLeagueId(), fantasyTeam.getTeamId());
            }
        } else {
            Logger.d(TAG, "Error: fantasy team was null");
            eventRx = Observable.error(new BadRequestException("Fantasy team was null!"));
        }

        return eventRx;
    }

    @NonNull
    public Observable<Void> toggleFantasyIntegration(boolean isEnabled) {
        // Unlike toggleFantasyTeam, the flag itself is handed to a single proxy method.
        return mNFLNowClient.toggleFantasySwitchOn(isEnabled);
    }

    /**
     * Retrieves the video meta data for the given video ID.
     */
    @NonNull
    public Observable<VideoMetaData> getVideoMetaData(@Nullable String vid) {
        // Cannot pass <null> to retrofit interface below, so we can return here safely.
        Observable<VideoMetaData> videoMetaData;

        if (!TextUtils.isEmpty(vid)) {
            // The last two characters of the video id are passed as separate path elements.
            char lastChar = vid.charAt(vid.length() - 1);
            char secondLastChar = vid.charAt(vid.length() - 2);

            // For vid "abc123", lastChar is '3' and secondLastChar is '2', and they are passed in
            // that order ahead of the full id.
            videoMetaData = mNFLNowClient.getVideoMetaData(lastChar, secondLastChar, vid);
        } else {
            videoMetaData = Observable.error(new BadRequestException("Video parameter was empty!"));
        }

        return videoMetaData;
    }

    @Nullable
    public VideoMetaData getVideoMetaDataSync(@NonNull String vid) {
        // Blocking counterpart of getVideoMetaData. Any failure, including a one-character id
        // where charAt(-1) throws, or a network error, is logged and returned as null, so callers
        // cannot tell the cause from the result.
        VideoMetaData ret = null;
        try {
            // We don't need to double-check if this is empty; if it is an exception will be thrown.
            char lastChar = vid.charAt(vid.length() - 1);
            char secondLastChar = vid.charAt(vid.length() - 2);

            ret = mNFLNowClient.getVideoMetaDataSync(lastChar, secondLastChar, vid);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        return ret;
    }

    @NonNull
    public Observable<UserPreferences> getPreferences() {
        return mNFLNowClient.getPreferences();
    }

    @NonNull
    public Observable<Void> excludeNotification(@Nullable String type) {
        // An empty or null type is rejected before any request. The include and exclude pairs for
        // notifications and app alerts each call their own proxy method.
        return !TextUtils.isEmpty(type) ? mNFLNowClient.excludeNotification(type)  :
                Observable.error(new BadRequestException("Exclusion type was null!"));
    }

    @NonNull
    public Observable<Void> includeNotification(@Nullable String type) {
        return !TextUtils.isEmpty(type) ? mNFLNowClient.includeNotification(type)  :
                Observable.error(new BadRequestException("Inclusion type was null!"));
    }

    @NonNull
    public Observable<Void> excludeAppAlert(@Nullable String type) {
        return !TextUtils.isEmpty(type) ? mNFLNowClient.excludeAppAlert(type)  :
                Observable.error(new BadRequestException("Exclusion alert type was null!"));
    }

    @NonNull
    public Observable<Void> includeAppAlert(@Nullable String type) {
        return !TextUtils.isEmpty(type) ? mNFLNowClient.includeAppAlert(type)  :
                Observable.error(new BadRequestException("Inclusion alert type was null!"));
    }

    @NonNull
    public Observable<EntitlementState> getEntitlements() {
        // Reads the current AppConfig on each call, not the config used when this client was
        // built. It then sends only the route part of the entitlements URL through the proxy,
        // whose base was set by buildNFLEntitlementsClient.
        Observable<EntitlementState> entitlements;

        AppConfig config = AppConfig.getAppConfig();
        if (config != null && config.getEndpointsConfig() != null) {
            // Extract the route from the configuration.
            RetrofitRouteExtractor extractor = new RetrofitRouteExtractor(config.getEndpointsConfig().getEntitlementsEndpoint());
            String route = extractor.extractRouteFromURL();

            // A blank route gives BadAppConfigException instead of a request.
            if (!TextUtils.isEmpty(route)) {
                entitlements = mNFLNowClient.getEntitlements(route);
            } else {
                entitlements = Observable.error(new BadAppConfigException("Entitlements endpoint parameter not found!"));
            }
        } else {
            // A missing config or endpoints config also ends in BadAppConfigException; no request
            // is made.
            Logger.w(TAG, "Config is null! Attempting to reset endpoint.");
            entitlements = Observable.error(new BadAppConfigException("Endpoints settings not found!"));
        }
        return entitlements;
    }
}
