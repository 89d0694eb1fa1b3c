/*
 * Turns a team code into a TeamLogo that holds a URL from the templates of the last app config
 * posted on CommBus, plus a flag that picks how the logo is loaded. Both lookups fall back to an
 * empty URL, after logging an error, when there is no config update yet or it lacks a config or
 * templates section. An empty URL then loads as the transparent empty-URI image.
 * TeamLogo.loadImage sends checked logos through PicLoader's checked post-processor and all others
 * through the no-placeholder options, so PicLoader.init must run first.
 */
package com.callerix.now.common;

import android.widget.ImageView;

import com.callerix.now.R;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.util.Logger;

/**
 * Obtains team logo images from the network.
 */

public final class TeamLogoManager {

    private static final String TAG = "TeamLogoManager";

    /**
     * Size strings passed into the logo URL template: 165x185 for full logos, 144x96 for tiles.
     */
    private static final String SIZE = "165x185";
    private static final String SIZE_TILE = "144x96";

    private static final TeamLogoManager INSTANCE = new TeamLogoManager();

    public static TeamLogoManager getInstance() {
        return INSTANCE;
    }

    private TeamLogoManager() { }

    public TeamLogo getTeamLogo(String team, boolean isCheckmark) {
        AppConfigEvent event = CommBus.getLastConfigUpdate();
        if (event != null) {
            AppConfig config = event.getUpdatedConfig();
            if (config != null && config.getTemplatesConfig() != null) {
                String url = config.getTemplatesConfig().getTeamLogoFullUrl(team, SIZE, false);
                // The caller's checkmark flag is kept so that loadImage later picks the checked
                // post-processor.
                return new TeamLogo(url, isCheckmark);
            }
        }
        Logger.e(TAG, "Unable to retrieve logo!");
        return new TeamLogo("", isCheckmark);
    }

    public TeamLogo getTeamTile(String team) {
        AppConfigEvent event = CommBus.getLastConfigUpdate();
        if (event != null) {
            AppConfig config = event.getUpdatedConfig();
            if (config != null && config.getTemplatesConfig() != null) {
                String url = config.getTemplatesConfig().getTeamLogoFullUrl(team, SIZE_TILE, true);
                // Tiles are never loaded as checked images.
                return new TeamLogo(url, false);
            }

        }
        Logger.e(TAG, "Unable to retrieve team tile!");
        return new TeamLogo("", false);
    }

    public static final class TeamLogo {

        private String mURL;

        private boolean mIsChecked;

        public TeamLogo(String url, boolean isChecked) {
            mURL = url;
            mIsChecked = isChecked;
        }

        public void loadImage(ImageView image) {
            try {
                if (mIsChecked) {
                    // If PicLoader is not initialized, this returns after logging and leaves the
                    // view as it is.
                    PicLoader.loadCheckedImage(mURL, image);
                } else {
                    PicLoader.loadImageNoMemCacheNoPlaceholder(mURL, image);
                }
            } catch (Exception e) {
                Logger.e(TAG, e, "Unable to load image");
                image.setImageResource(R.drawable.transparent);
            }
        }
    }
}
