package com.callerix.now.util.verifiers;

import android.support.annotation.Nullable;

import com.callerix.now.api.config.model.AppConfig;

/**
 * Verifies the app config is valid or not
 */
@SuppressWarnings("unused")
public final class AppConfigVerifier {
    /**
     * Static checks only, no instances.
     */
    private AppConfigVerifier() {}

    /**
     * Verifies that the {@link AppConfig#getEndpointsConfig()} is not {@code null}
     *
     * @param appConfig the config to test
     * @return {@code true} if the app config's endpoint config is not {@code null}
     */
    public static boolean isEndpointsConfigValid(@Nullable AppConfig appConfig) {
        // A null config counts as invalid rather than throwing, so callers can check a config that
        // has not loaded without guarding it first.
        return appConfig != null && appConfig.getEndpointsConfig() != null;
    }

    /**
     * Verifies that the {@link AppConfig#getAdConfig()} is not {@code null}
     *
     * @param appConfig the config to test
     * @return {@code true} if the app config's ad config is not {@code null}
     */
    public static boolean isAdConfigValid(@Nullable AppConfig appConfig) {
        // This checks only the ad config reference, independently of the endpoints check.
        return appConfig != null && appConfig.getAdConfig() != null;
    }
}
