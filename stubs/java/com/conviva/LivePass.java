// Stand-in for Conviva's LivePass (not served): keeps the sessions the app reports in memory;
// nothing is sent anywhere.
package com.conviva;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records monitoring sessions: created, paused, resumed, errors, cleaned up.
 */
public final class LivePass {

    /** What was reported for one session. */
    public static final class Session {
        public final ConvivaContentInfo contentInfo;
        public final List<String> errors = new ArrayList<>();
        public boolean paused;
        public boolean ended;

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

    public static synchronized void pauseMonitor(int sessionId) {
        session(sessionId).paused = true;
    }

    public static synchronized void resumeMonitor(int sessionId, Object streamer) {
        session(sessionId).paused = false;
    }

    /** @param severity 1 fatal, 0 warning */
    public static synchronized void reportError(int sessionId, String message, int severity) {
        session(sessionId).errors.add((severity == 1 ? "fatal: " : "warning: ") + message);
    }

    public static synchronized void cleanupSession(int sessionId) {
        session(sessionId).ended = true;
    }

    /** @return what was reported for sessionId, or null */
    public static synchronized Session getSession(int sessionId) {
        return sSessions.get(sessionId);
    }

    /** Reports on an unknown session (e.g. id 0 before any was created) are dropped. */
    private static Session session(int sessionId) {
        Session session = sSessions.get(sessionId);
        return session != null ? session : new Session(null);
    }
}
