package com.callerix.now.api.sso.rest;

import com.callerix.now.api.sso.model.PasswordHelpData;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

/**
 * Retrofit Service for SSO operations served by the legacy service.
 */
@SuppressWarnings("nls")
public interface LegacySSORetrofitService {
    /**
     * Requests a password reset for a user.
     *
     * @param email the email address of the user to reset the password for.
     * @return The data from the request.
     */
    @FormUrlEncoded
    @POST("/fans/rs/forgot-password")
    Observable<PasswordHelpData> passwordReset(@Field("email") String email);
}
