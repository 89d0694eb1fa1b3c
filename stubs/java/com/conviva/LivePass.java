// Stand-in for Conviva's LivePass (not served): keeps the sessions the app reports in memory;
// nothing is sent anywhere.
package com.conviva;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Records monitoring sessions from their creation until they are cleaned up.
 */
public final class LivePass {

    /** What was reported for one session. */
    public static final class Session {
        public final ConvivaContentInfo contentInfo;

        Session(ConvivaContentInfo contentInfo) {
            this.contentInfo = contentInfo;
        }
    }

    private static final Map<Integer, Session> sSessions = new HashMap<>();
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
        sSessions.put(++sLastSessionId, new Session(contentInfo));
        return sLastSessionId;
    }

    public static void pauseMonitor(int sessionId) {
    }

    public static void resumeMonitor(int sessionId, Object streamer) {
    }

    /** @param severity 1 fatal, 0 warning */
    public static void reportError(int sessionId, String message, int severity) {
    }

    /** Ends the session; an unknown id (e.g. 0 before any was created) is ignored. */
    public static synchronized void cleanupSession(int sessionId) {
        sSessions.remove(sessionId);
    }
}
