package com.callerix.now.util;

public final class VideoTransitionUtil {
    private static final int CONTAINER_MOVE_DURATION = 500;

    private VideoTransitionUtil() {
    }

    /**
     * Retrieves the animation duration for video container transitions. On a phone that is not a Fire TV the
     * duration is 1, otherwise {@link #CONTAINER_MOVE_DURATION}.
     *
     * @param isPhone {@code true} if the device is a phone
     * @return the duration
     */
    public static int getAnimationDuration(boolean isPhone) {
        // On a phone that is not a Fire TV, the 1 ms duration makes the move effectively
        // immediate. Every other device gets the full 500 ms.
        return (!Util.isFireTV() && isPhone ? 1 : CONTAINER_MOVE_DURATION);
    }
}
