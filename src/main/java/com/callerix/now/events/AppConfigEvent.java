/*
 * Carries an AppConfig to subscribers. The reference is stored as given and may be null.
 */
package com.callerix.now.events;

import com.callerix.now.api.config.model.AppConfig;

public class AppConfigEvent {
    private AppConfig mUpdatedConfig;

    public AppConfigEvent(AppConfig config) {
        mUpdatedConfig = config;
    }

    public AppConfig getUpdatedConfig() {
        return mUpdatedConfig;
    }
}
