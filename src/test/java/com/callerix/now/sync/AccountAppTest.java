package com.callerix.now.sync;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.fragments.login.LoginDialogFragment;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.host.AppTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Base of the tests of the account, settings and premium jobs: it taps the drawer and reads what
 * the backend stored.
 */
public abstract class AccountAppTest extends AppTest {

    /** The sign-in dialog over the main screen, or null. */
    protected LoginDialogFragment loginDialog() {
        return mHost.top() instanceof MainActivity ? (LoginDialogFragment) ((MainActivity) mHost.top())
                .getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.class.getSimpleName()) : null;
    }

    /** The signed-in user's preferences as the backend keeps them. */
    protected JsonObject storedPreferences() {
        return serverGet("/prefs/preferences");
    }

    /** What the backend answers the signed-in user at the path. */
    protected JsonObject serverGet(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mHost.server().baseUrl() + path).openConnection();
            connection.setRequestProperty("X-USER-ID", Me.getMe().getAccountName());
            connection.setRequestProperty("X-NFLNOW-AUTH-TOKEN", Me.getMe().getAuthToken());
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
