/*
 * Response of passwordReset, exposing the email and status strings returned by the service.
 */
package com.callerix.now.api.sso.model;

import android.support.annotation.Nullable;

import com.callerix.now.api.sso.model.base.SSOData;

public class PasswordHelpData extends SSOData {

    private String email;
    private String status;

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getStatus() {
        return status;
    }

}
