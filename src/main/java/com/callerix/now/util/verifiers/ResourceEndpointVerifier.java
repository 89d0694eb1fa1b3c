package com.callerix.now.util.verifiers;

import android.support.annotation.Nullable;

import com.callerix.now.api.config.model.ResourceEndpoint;

/**
 * Verifies the logical properties of a {@link ResourceEndpoint}
 */
@SuppressWarnings("unused")
public final class ResourceEndpointVerifier {
    /**
     * Static check only, no instances.
     */
    private ResourceEndpointVerifier() {}

    /**
     * Determines whether or not an endpoint has the required properties
     *
     * @param endpoint the endpoint to test
     * @return {@code true} when {@code endpoint} is not {@code null} and its {@link ResourceEndpoint#getUrl()} and
     * {@link ResourceEndpoint#getName()} are not {@code null}
     */
    public static boolean isValid(@Nullable ResourceEndpoint endpoint) {
        // Only presence is checked. An empty URL or an empty name still passes.
        return endpoint != null && endpoint.getUrl() != null && endpoint.getName() != null;
    }
}
