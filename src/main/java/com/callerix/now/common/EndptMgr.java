/*
 * Hands out Retrofit adapter builders through a replaceable factory that defaults lazily to
 * DefaultRestAdapterFactory. It also rewrites hard-coded base URLs to a server chosen by a system
 * property.
 */
package com.callerix.now.common;

import com.callerix.now.util.Logger;

import retrofit.RestAdapter;

public class EndptMgr {
    private static EndptMgr sEndptMgr;
    private RestAdapterFactory mRestAdapterFactory;

    public static final String CONTENT_TYPE  = "Content-Type";
    public static final String JSON_CONTENT = "application/json";

    private static final String TAG = EndptMgr.class.getSimpleName();
    private static void logd(String msg, Object... args) { Logger.d(TAG, msg); }

    public static EndptMgr instance() {
        if (null == sEndptMgr) {
            sEndptMgr = new EndptMgr();
        }
        return sEndptMgr;
    }

    private RestAdapterFactory getRestAdapterFactory() {
        if (null == mRestAdapterFactory) {
            mRestAdapterFactory = new DefaultRestAdapterFactory();
        }
        return mRestAdapterFactory;
    }

    /**
     * A factory set here is used by every later constructAdapterBuilder call; passing null brings
     * back the default on the next call.
     */
    public void setRestAdapterFactory(RestAdapterFactory factory) {
        mRestAdapterFactory = factory;
    }

    /**
     * Points a hard-coded base at the server named by the system property "callerix.server" (e.g.
     * http://127.0.0.1:8080): https://cdn.example/config becomes http://127.0.0.1:8080/config.
     * Without the property the base is returned as written.
     */
    public static String server(String defaultBase) {
        String server = System.getProperty("callerix.server");
        if (server == null || server.isEmpty()) {
            return defaultBase;
        }
        int path = defaultBase.indexOf('/', defaultBase.indexOf("//") + 2);
        return path < 0 ? server : server + defaultBase.substring(path);
    }

    public RestAdapter.Builder constructAdapterBuilder() {
        return getRestAdapterFactory().construct();
    }

    public RestAdapter.Builder constructAdapterBuilder(String filename) {
        return getRestAdapterFactory().construct(filename);
    }

    public interface RestAdapterFactory {
        public RestAdapter.Builder construct();
        public RestAdapter.Builder construct(String filename);
    }

}
