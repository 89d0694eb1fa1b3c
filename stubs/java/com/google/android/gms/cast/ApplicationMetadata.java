// Stand-in for Play services' cast ApplicationMetadata (play-services-cast is not served): the
// receiver application running on the cast device.
package com.google.android.gms.cast;

public final class ApplicationMetadata {
    private final String mApplicationId;

    public ApplicationMetadata(String applicationId) {
        mApplicationId = applicationId;
    }
}
