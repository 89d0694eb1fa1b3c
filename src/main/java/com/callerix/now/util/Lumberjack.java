package com.callerix.now.util;

import android.util.Log;

/**
 * Log wrapper that writes warnings and errors under a single tag; verbose, debug and info
 * messages are dropped.
 */

public final class Lumberjack {

    private static final String NFL_NOW_TAG = "NFLNow";
    /** Formats the caller's tag, the current thread name and the message */
    private static final String LOG_FORMAT_STG = "%-53.50s [%s] %s";

    /**
     * Only warnings and errors are written. They are written regardless of this value.
     */
    private final boolean mIsLogging;

    public Lumberjack(final boolean doLogs) {
        this.mIsLogging = doLogs;
    }

    /**
    * Verbose messages are not logged.
    * @param tag Used to identify the source of a log message.  It usually identifies
    *        the class or activity where the log call occurs.
    * @return Always 0
    */
    public int v(String tag, Throwable t) {
        // Nothing is written. The caller always gets 0.
        return 0;
    }

    /**
    * Verbose messages are not logged.
    * @param tag Used to identify the source of a log message.  It usually identifies
    *        the class or activity where the log call occurs.
    * @return Always 0
    */
    public int v(String tag, Throwable throwable, String msgStgFormat, Object... msgStgArgs) {
        return 0;
    }

    /**
    * Verbose messages are not logged.
    *
    * @param tag Used to identify the source of a log message.  It usually identifies
    * the class or activity where the log call occurs.
    * @return Always 0
    */
    public int v(String tag, String msgStgFormat, Object... msgStgArgs) {
        return 0;
    }

    /**
    * Debug messages are not logged.
    * @param tag Used to identify the source of a log message.  It usually identifies
    *        the class or activity where the log call occurs.
    * @return Always 0
    */
    public int d(String tag, Throwable t) {
        return 0;
    }

    /**
    * Debug messages are not logged.
    * @param tag Used to identify the source of a log message.  It usually identifies
    *        the class or activity where the log call occurs.
    * @return Always 0
    */
    public int d(String tag, Throwable throwable, String msgStgFormat, Object... msgStgArgs) {
        return 0;
    }

    /**
     * Debug messages are not logged.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @return Always 0
     */
    public int d(String tag, String msgStgFormat, Object... msgStgArgs) {
        return 0;
    }

    /**
    * Info messages are not logged.
    * @param tag Used to identify the source of a log message.  It usually identifies
    *        the class or activity where the log call occurs.
    * @return Always 0
    */
    public int i(String tag, Throwable t) {
        return 0;
    }

    /**
    * Info messages are not logged.
    * @param tag Used to identify the source of a log message.  It usually identifies
    *        the class or activity where the log call occurs.
    * @return Always 0
    */
    public int i(String tag, Throwable throwable, String msgStgFormat, Object... msgStgArgs) {
        return 0;
    }

    /**
    * Info messages are not logged.
    *
    * @param tag Used to identify the source of a log message.  It usually identifies
    *        the class or activity where the log call occurs.
    * @return Always 0
    */
    public int i(String tag, String msgStgFormat, Object... msgStgArgs) {
        return 0;
    }

    /**
    * Send a {@link android.util.Log#WARN} log message.
    * @param tag Used to identify the source of a log message.  It usually identifies
    *        the class or activity where the log call occurs.
    * @param t The throwable whose stack trace is logged.
    */
    public int w(String tag, Throwable t) {
        // Only the stack trace is written, under the shared NFL_NOW_TAG.
        return this.println(Log.WARN, tag, Log.getStackTraceString(t));
    }

    /**
    * Send a {@link android.util.Log#WARN} log message.
    * @param tag Used to identify the source of a log message.  It usually identifies
    *        the class or activity where the log call occurs.
    * @param throwable The throwable whose stack trace is appended to the message.
    * @param msgStgFormat The message, or its format if arguments are given.
    * @param msgStgArgs The format arguments.
    */
    public int w(String tag, Throwable throwable, String msgStgFormat, Object... msgStgArgs) {
        // With no arguments, the text is used as is, so a '%' in it is not treated as a format.
        // The stack trace follows on the next line.
        String fullMsg = ((msgStgArgs.length > 0) ? String.format(msgStgFormat, msgStgArgs) : msgStgFormat) + '\n';
        fullMsg += Log.getStackTraceString(throwable);

        return this.println(Log.WARN, tag, fullMsg);
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msgStgFormat The message, or its format if arguments are given.
     * @param msgStgArgs The format arguments.
     */
    public int w(String tag, String msgStgFormat, Object... msgStgArgs) {
        // Same rule: the text is only formatted when arguments are given.
        return this.println(Log.WARN, tag, (msgStgArgs.length > 0) ? String.format(msgStgFormat, msgStgArgs) : msgStgFormat);
    }

    /**
    * Send an {@link android.util.Log#ERROR} log message.
    * @param tag Used to identify the source of a log message.  It usually identifies
    *        the class or activity where the log call occurs.
    * @param t The throwable whose stack trace is logged.
    */
    public int e(String tag, Throwable t) {
        return this.println(Log.ERROR, tag, Log.getStackTraceString(t));
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param throwable The throwable whose stack trace is appended to the message.
     * @param msgStgFormat The message, or its format if arguments are given.
     * @param msgStgArgs The format arguments.
     */
    public int e(String tag, Throwable throwable, final String msgStgFormat, Object... msgStgArgs) {

        // The message line comes first, then the throwable's stack trace.
        String fullMsg = ((msgStgArgs.length > 0) ? String.format(msgStgFormat, msgStgArgs) : msgStgFormat) + '\n';
        fullMsg += Log.getStackTraceString(throwable);

        return this.println(Log.ERROR, tag, fullMsg);
    }

    /**
    * Send an {@link android.util.Log#ERROR} log message.
    * @param tag Used to identify the source of a log message.  It usually identifies
    *        the class or activity where the log call occurs.
    * @param msgStgFormat The message, or its format if arguments are given.
    * @param msgStgArgs The format arguments.
    */
    public int e(String tag, String msgStgFormat, Object... msgStgArgs) {
        return this.println(Log.ERROR, tag, (msgStgArgs.length > 0) ? String.format(msgStgFormat, msgStgArgs) : msgStgFormat);
    }

    /**
     * Low-level logging call.
     * @param priority The priority/type of this log message
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @return The number of bytes written.
     */
    private int println(int priority, String tag, String msg) {
        // Every entry uses the fixed NFL_NOW_TAG. The caller's tag and the thread name go into the
        // text instead.
        return Log.println(priority, NFL_NOW_TAG, String.format(LOG_FORMAT_STG, tag, Thread.currentThread().getName(), msg));
    }

}
