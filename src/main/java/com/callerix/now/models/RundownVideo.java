/*
 * Builds a Video whose URL comes from the rundown endpoint in the global AppConfig. If any link in
 * that chain is null, it logs an error and falls back to an empty URL.
 */
package com.callerix.now.models;

import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.ResourceEndpoint;
import com.callerix.now.util.Logger;

public class RundownVideo extends Video {

  private static final String TAG = "RundownVideo";

  public RundownVideo(){

    AppConfig config = AppConfig.getAppConfig();

    // Each level is null-checked in order, so a partial config never throws here.
    if(config != null
       && config.getEndpointsConfig() != null
       && config.getEndpointsConfig().getRundownVideo() != null){

      ResourceEndpoint endpoint = config.getEndpointsConfig().getRundownVideo();
      mVideoUrl = endpoint.getUrl();

    }else{
      Logger.e(TAG, "Failed to get run down video!");
      mVideoUrl = "";

    }

  }

}
