package com.callerix.now.api.sso.rest;

import com.callerix.now.api.sso.model.AuthRefresh;
import com.callerix.now.api.sso.model.AuthRefreshRequest;
import com.callerix.now.api.sso.model.FantasyResponse;
import com.callerix.now.api.sso.model.LoginData;
import com.callerix.now.api.sso.model.LoginRequestData;
import com.callerix.now.api.sso.model.RegisterRequestData;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

import rx.Observable;

/**
 * Retrofit Service for our calls to the SSO service.
 */
@SuppressWarnings("nls")
public interface SSORetrofitService {

    /**
     * Register as a new user.
     *
     * @param data The data to attempt to register for an account with.
     * @return LoginData containing the result.
     */
    @POST("/register")
    Observable<LoginData> register(@Body RegisterRequestData data);

    /**
     * Logs in through the SSO service.
     *
     * @param data The data to attempt to log in with.
     * @return LoginData containing the result.
     */
    @PUT("/login")
    Observable<LoginData> login(@Body LoginRequestData data);

    /**
     * Logs in through the SSO service. This is the same call as the one above, but it returns
     * the result synchronously instead of through an Observable.
     * <p/>
     * Remember not to call this function from the UI thread, or it will block.
     *
     * @param data the data to attempt to log in with.
     * @return LoginData containing the result.
     */
    @PUT("/login")
    LoginData loginSync(@Body LoginRequestData data);

    /**
     * Passes sso user credentials into the fantasy endpoint.
     *
     * @param userCredentials the SSO user credentials passed to fantasy.
     * @return the fantasy response.
     */
    @PUT("/fantasy")
    Observable<FantasyResponse> loginToFantasy(@Query("usercredentials") String userCredentials);


    /**
     * Refreshes the user's auth token.
     */
    @POST("/authtoken")
    Observable<AuthRefresh> refreshAuthToken(@Body AuthRefreshRequest request);
}
