/*
 * Retrofit declaration of the score POST: user name and auth token travel as headers, the
 * VideoScore as the JSON body, and a string list comes back synchronously.
 */
package com.callerix.now.api.personalization.rest;

import com.callerix.now.api.personalization.model.VideoScore;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface PersonalizationRetrofitService {
    @POST("/user/scores/")
    List<String> setVideoScore(
            @Header("X-USER-ID") String userName,
            @Header("X-NFLNOW-AUTH-TOKEN") String userAuthToken,
            @Body VideoScore videoScoreModel);
}
