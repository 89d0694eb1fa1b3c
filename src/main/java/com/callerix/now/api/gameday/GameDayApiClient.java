/*
 * Builds a Retrofit client for the game-day service and exposes the current week's game day as an
 * Observable. Config lookup, validation and adapter creation repeat on every call. buildClient
 * reports a bad config by throwing, and getCurrentWeekGameDay turns any such exception into an
 * error Observable, so callers receive failures through onError rather than as thrown exceptions.
 */
package com.callerix.now.api.gameday;

import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.ResourceEndpoint;
import com.callerix.now.api.gameday.model.GameDayWeek;
import com.callerix.now.api.gameday.rest.GameDayRetrofitService;
import com.callerix.now.common.Constants;
import com.callerix.now.util.verifiers.AppConfigVerifier;
import com.callerix.now.util.verifiers.ResourceEndpointVerifier;

import retrofit.RestAdapter;

import rx.Observable;

public class GameDayApiClient {
   /***************************************************************************/
   // Constants
   
   @SuppressWarnings("unused")
   private static final String TAG = GameDayApiClient.class.getSimpleName();
   
   /***************************************************************************/
   // Methods
  
   private GameDayRetrofitService buildClient() throws  NullPointerException, IllegalArgumentException {
      // The config is checked before any field is read; an invalid one stops here with an
      // exception instead of yielding a null client.
      AppConfig appConfig       = AppConfig.getAppConfig();
      boolean   isConfigValid   = AppConfigVerifier.isEndpointsConfigValid(appConfig);
      
      if ( !isConfigValid ) {
         throw new IllegalArgumentException("Failed to locate app config.");
      }         
      
      // Reads the feed-factory endpoint, the same entry that FeedFactoryApiClient uses.
      ResourceEndpoint endpoint = appConfig.getEndpointsConfig().getFeedFactoryEndpoint();
         
      if ( !ResourceEndpointVerifier.isValid(endpoint) ) {
         throw new IllegalArgumentException("Endpoint does not exist in app config!");
      }
      
      RestAdapter restAdapter = new RestAdapter.Builder()
         .setEndpoint(endpoint.getUrl())
         .build();
      
      restAdapter.setLogLevel(Constants.RETROFIT_LOG_LEVEL_GAMEDAY);
      
      return restAdapter.create(GameDayRetrofitService.class);
   }
   
   /**
    * Get the current week's gameday
    */
   public Observable<GameDayWeek> getCurrentWeekGameDay() {
      Observable<GameDayWeek> response = null;
      
      try {
         GameDayRetrofitService client = buildClient();
         // Returned unsubscribed; the request runs only when a subscriber attaches.
         response = client.getCurrentWeekGameDay();
      }
      
      catch (Exception e) {
         // Catches every exception, including a NullPointerException from the config chain, so
         // this method never throws and never returns null.
         response = Observable.error(e);
      }
      
      return response;
   }
}
