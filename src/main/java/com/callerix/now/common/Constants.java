/*
 * Holds one RestAdapter log level per API client. All eight are NONE, so none of these clients
 * logs requests or responses.
 */
package com.callerix.now.common;

import retrofit.RestAdapter;

/**
 * App-wide constants: the log level of each API client's RestAdapter.
 */
public final class Constants {

    /**
     * Each API has its own constant, so one client's level can be raised without changing the
     * others.
     */
    public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL_CONFIG = RestAdapter.LogLevel.NONE;
    public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL_FANTASY = RestAdapter.LogLevel.NONE;
    public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL_FEED_FACTORY = RestAdapter.LogLevel.NONE;
    public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL_GAMEDAY = RestAdapter.LogLevel.NONE;
    public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL_HELP_SPOT = RestAdapter.LogLevel.NONE;
    public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL_NFL_NOW = RestAdapter.LogLevel.NONE;
    public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL_PERSONALIZATION = RestAdapter.LogLevel.NONE;
    public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL_SSO = RestAdapter.LogLevel.NONE;

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Constants() {}
}
