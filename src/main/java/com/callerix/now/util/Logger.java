/*
 * Forwards every call, with its arguments unchanged, to one Lumberjack, and returns what it
 * returns. v has only the format form; i and w lack the throwable-plus-format form.
 */
package com.callerix.now.util;

import com.callerix.now.BuildConfig;

/**
 * Static front of the app's {@link Lumberjack}: every class logs through these calls.
 */
public final class Logger {

    /**
     * Built once when the class loads. BuildConfig.DEBUG is fixed at build time, so the flag
     * cannot change at runtime.
     */
    private static final Lumberjack sLumberjack = new Lumberjack(BuildConfig.DEBUG);

    private Logger() {}

    /**
     * The format and its arguments are passed on as they are, so any formatting happens in
     * Lumberjack.
     */
    public static int v(String tag, String msgStgFormat, Object... msgStgArgs) {
        return sLumberjack.v(tag, msgStgFormat, msgStgArgs);
    }

    /**
     * The throwable-only forms carry no message of their own.
     */
    public static int d(String tag, Throwable t) {
        return sLumberjack.d(tag, t);
    }

    /**
     * The throwable and the formatted message go into one call.
     */
    public static int d(String tag, Throwable throwable, String msgStgFormat, Object... msgStgArgs) {
        return sLumberjack.d(tag, throwable, msgStgFormat, msgStgArgs);
    }

    public static int d(String tag, String msgStgFormat, Object... msgStgArgs) {
        return sLumberjack.d(tag, msgStgFormat, msgStgArgs);
    }

    public static int i(String tag, Throwable t) {
        return sLumberjack.i(tag, t);
    }

    public static int i(String tag, String msgStgFormat, Object... msgStgArgs) {
        return sLumberjack.i(tag, msgStgFormat, msgStgArgs);
    }

    public static int w(String tag, Throwable t) {
        return sLumberjack.w(tag, t);
    }

    public static int w(String tag, String msgStgFormat, Object... msgStgArgs) {
        return sLumberjack.w(tag, msgStgFormat, msgStgArgs);
    }

    public static int e(String tag, Throwable t) {
        return sLumberjack.e(tag, t);
    }

    public static int e(String tag, Throwable throwable, String msgStgFormat, Object... msgStgArgs) {
        return sLumberjack.e(tag, throwable, msgStgFormat, msgStgArgs);
    }

    public static int e(String tag, String msgStgFormat, Object... msgStgArgs) {
        return sLumberjack.e(tag, msgStgFormat, msgStgArgs);
    }
}
