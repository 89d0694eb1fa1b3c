// Stand-in for Conviva's LivePass (not served): hands out an id per monitoring session the app
// reports; nothing is recorded or sent anywhere.
package com.conviva;

import android.content.Context;

/**
 * Gives each monitoring session its id; the reports on a session are dropped.
 */
public final class LivePass {

    private static LivePass sInstance;
    private static int sLastSessionId;

    private LivePass() {
    }

    public static synchronized LivePass init(String customerKey, Context context) {
        if (sInstance == null) {
            sInstance = new LivePass();
        }
        return sInstance;
    }

    public static void toggleTraces(boolean on) {
    }

    /** @return the id of a new session for content played by streamer */
    public static synchronized int createSession(Object streamer, ConvivaContentInfo contentInfo) {
        if (sInstance == null) {
            throw new IllegalStateException("LivePass.init was not called");
        }
        return ++sLastSessionId;
    }

    public static void pauseMonitor(int sessionId) {
    }

    public static void resumeMonitor(int sessionId, Object streamer) {
    }

    /** @param severity 1 fatal, 0 warning */
    public static void reportError(int sessionId, String message, int severity) {
    }

    public static void cleanupSession(int sessionId) {
    }
}
