/*
 * Declares one form-encoded POST that creates a support request from a note, a category and the
 * user's email. Retrofit runs it asynchronously and passes the parsed Request to the trailing
 * Callback.
 */
package com.callerix.now.api.helpspot.rest;

import com.callerix.now.api.helpspot.model.Request;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface HelpSpotRetrofitService {
    @FormUrlEncoded
    @POST("/api/index.php?method=request.create&output=json")
    void sendNote(@Field("tNote") String noteDescription,
                  @Field("xCategory") String category,
                  @Field("sUserId") String email,
                  @Field("") Callback<Request> cb);
}
