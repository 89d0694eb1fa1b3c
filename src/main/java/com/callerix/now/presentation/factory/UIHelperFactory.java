/*
 * Chooses and builds a UI helper for the fragment class that asks for one, based on that class and
 * on the device form. getUIHelper runs the class through a fixed chain of checks (some by exact
 * class equality, some by assignability so subclasses also match) and hands off to one private
 * builder per helper family. Each builder tests Util.isFireTV() first, so the FireTV variant wins
 * whatever isPhone says, and otherwise picks the phone or tablet variant. Every call creates a new
 * helper; nothing is cached, and the only state is the log tag. A class that matches no check
 * throws NoMatchingUIHelperException.
 */
package com.callerix.now.presentation.factory;

import android.support.annotation.NonNull;

import com.callerix.now.fragments.base.BasePlaylistFragment;
import com.callerix.now.fragments.channel.ChannelBrowserFragment;
import com.callerix.now.fragments.channel.ChannelContentFragment;
import com.callerix.now.fragments.gameday.BaseGameDayHighlightsFragment;
import com.callerix.now.fragments.gameday.FullScreenGameDayVideoFragment;
import com.callerix.now.fragments.gameday.GameDayMatchupsFragment;
import com.callerix.now.fragments.live.LiveFragment;
import com.callerix.now.fragments.video.screens.ChromecastFragment;
import com.callerix.now.fragments.video.screens.FullScreenVideoFragment;
import com.callerix.now.fragments.video.screens.HistoryFragment;
import com.callerix.now.presentation.browser.FireTVHelper;
import com.callerix.now.presentation.browser.PhoneHelper;
import com.callerix.now.presentation.browser.TabletHelper;
import com.callerix.now.presentation.exceptions.NoMatchingUIHelperException;
import com.callerix.now.presentation.factory.variants.BrowserUIHelper;
import com.callerix.now.presentation.factory.variants.ChannelPlaylistUIHelper;
import com.callerix.now.presentation.factory.variants.ChromecastUIHelper;
import com.callerix.now.presentation.factory.variants.FullScreenVideoUIHelper;
import com.callerix.now.presentation.factory.variants.GameDayMatchupsUIHelper;
import com.callerix.now.presentation.factory.variants.GameDayPlaylistUIHelper;
import com.callerix.now.presentation.factory.variants.GameDayUIHelper;
import com.callerix.now.presentation.factory.variants.UIHelper;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;

/**
 Responsible for creating the proper UIHelper instance for the Fragment
 that requests one.

 */
public final class UIHelperFactory {
    private static final String TAG = "UIHelperFactory";

    /**
     * Private so the class is never instantiated; every entry point is static.
     */
    private UIHelperFactory() { }

    /**
     Determines the appropriate helper to use for the fragment.

     @param fragmentClass - Fragment requesting the helper.
     @param isPhone - Is the device a phone? Otherwise it's a tablet.
     @return UI Helper connected to above parameters.

     @see com.callerix.now.presentation.factory.variants.ChannelPlaylistUIHelper
     @see com.callerix.now.presentation.factory.variants.GameDayMatchupsUIHelper
     @see com.callerix.now.presentation.factory.variants.GameDayUIHelper
     @see com.callerix.now.presentation.factory.variants.FullScreenVideoUIHelper
     @see com.callerix.now.presentation.factory.variants.UIHelper
     */
    @NonNull
    public static UIHelper getUIHelper(@NonNull Class fragmentClass, boolean isPhone) {
        Logger.d(TAG, "Retrieving UI Helper for %s", fragmentClass.getSimpleName());

        UIHelper helper;

        // The first matching branch wins, so the order of these checks matters. The equality tests
        // (ChannelBrowserFragment, ChannelContentFragment, HistoryFragment) do not match
        // subclasses, which fall through to later branches. The isAssignableFrom tests match the
        // named type and any subclass, so a class that passes more than one test gets the earlier
        // helper.
        if (ChannelBrowserFragment.class.equals(fragmentClass)) {
            helper = getBrowserUIHelper(isPhone);
        } else if (ChannelContentFragment.class.equals(fragmentClass)) {
            helper = getChannelContentUIHelper(isPhone);
        } else if (LiveFragment.class.isAssignableFrom(fragmentClass)) {
            helper = getLiveUIHelper(isPhone);
        } else if (HistoryFragment.class.equals(fragmentClass)) {
            helper = getHistoryUIHelper(isPhone);
        } else if (FullScreenVideoFragment.class.isAssignableFrom(fragmentClass)) {
            // Full-screen video fragments and their subclasses share one builder with
            // FullScreenGameDayVideoFragment further down, so both get a FullScreenVideoUIHelper.
            helper = getFullScreenUIHelper(isPhone);
        } else if (ChromecastFragment.class.isAssignableFrom(fragmentClass)) {
            helper = getChromecastUIHelper(isPhone);
        } else if (GameDayMatchupsFragment.class.isAssignableFrom(fragmentClass)) {
            helper = getGameDayMatchupsUIHelper(isPhone);
        } else if (BasePlaylistFragment.class.isAssignableFrom(fragmentClass)) {
            // Any BasePlaylistFragment subclass not caught by an earlier branch receives the
            // GameDay playlist helper.
            helper = getGameDayPlaylistUIHelper(isPhone);
        } else if (BaseGameDayHighlightsFragment.class.isAssignableFrom(fragmentClass)) {
            helper = getGameDayUIHelper(isPhone);
        } else if (FullScreenGameDayVideoFragment.class.isAssignableFrom(fragmentClass)) {
            helper = getFullScreenUIHelper(isPhone);
        } else {
            // Throwing here leaves helper assigned on every path that reaches the log and return
            // below, so callers never receive null.
            throw new NoMatchingUIHelperException(fragmentClass);
        }

        // Logs the fully qualified name because the variants share simple names such as
        // PhoneHelper across several packages.
        Logger.d(TAG, "Helper Obtained: %s", helper.getClass().getName());

        return helper;
    }

    /** Gets the Helper for the Browser fragment. */
    private static BrowserUIHelper getBrowserUIHelper(boolean isPhone) {
        BrowserUIHelper helper;

        // The FireTV test comes before isPhone, so on FireTV the isPhone argument has no effect.
        // For example, getBrowserUIHelper(true) on FireTV still returns a FireTVHelper.
        if (Util.isFireTV()) {
            Logger.d(TAG, "Using FireTV variant.");
            // The unqualified FireTVHelper, PhoneHelper and TabletHelper names resolve through the
            // imports to the browser package. The other builders must use fully qualified names to
            // reach their own variants.
            helper = new FireTVHelper();
        } else {
            if (isPhone) {
                Logger.d(TAG, "Using Phone variant.");
                helper = new PhoneHelper();
            } else {
                Logger.d(TAG, "Using Tablet variant.");
                helper = new TabletHelper();
            }
        }

        return helper;
    }

    /** Gets the Helper for the ChannelContentFragment. */
    private static ChannelPlaylistUIHelper getChannelContentUIHelper(boolean isPhone) {
        // Typed as ChannelPlaylistUIHelper, the same type getHistoryUIHelper returns, but the
        // variants come from the channel package.
        ChannelPlaylistUIHelper helper;

        if (Util.isFireTV()) {
            Logger.d(TAG, "Using FireTV variant.");
            helper = new com.callerix.now.presentation.channel.FireTVHelper();
        } else {
            if (isPhone) {
                Logger.d(TAG, "Using Phone variant.");
                helper = new com.callerix.now.presentation.channel.PhoneHelper();
            } else {
                Logger.d(TAG, "Using Tablet variant.");
                helper = new com.callerix.now.presentation.channel.TabletHelper();
            }
        }

        return helper;
    }

    /** Gets the Helper for the HistoryFragment. */
    private static ChannelPlaylistUIHelper getHistoryUIHelper(boolean isPhone) {
        // Same selection rule as the channel builder, but it creates the history package variants.
        // Only the exact HistoryFragment class reaches this builder.
        ChannelPlaylistUIHelper helper;

        if (Util.isFireTV()) {
            Logger.d(TAG, "Using FireTV variant.");
            helper = new com.callerix.now.presentation.history.FireTVHelper();
        } else {
            if (isPhone) {
                Logger.d(TAG, "Using Phone variant.");
                helper = new com.callerix.now.presentation.history.PhoneHelper();
            } else {
                Logger.d(TAG, "Using Tablet variant.");
                helper = new com.callerix.now.presentation.history.TabletHelper();
            }
        }

        return helper;
    }

    /** Gets the Helper for the Full Screen fragment. */
    private static FullScreenVideoUIHelper getFullScreenUIHelper(boolean isPhone) {
        // Shared by FullScreenVideoFragment and FullScreenGameDayVideoFragment requests. Both get
        // the video package variants.
        FullScreenVideoUIHelper helper;

        if (Util.isFireTV()) {
            Logger.d(TAG, "Using FireTV variant.");
            helper = new com.callerix.now.presentation.video.FireTVHelper();
        } else {
            if (isPhone) {
                Logger.d(TAG, "Using Phone variant.");
                helper = new com.callerix.now.presentation.video.PhoneHelper();
            } else {
                Logger.d(TAG, "Using Tablet variant.");
                helper = new com.callerix.now.presentation.video.TabletHelper();
            }
        }

        return helper;
    }

    /** Gets the Helper for the Gameday fragment. */
    private static GameDayUIHelper getGameDayUIHelper(boolean isPhone) {
        // Reached only for BaseGameDayHighlightsFragment subclasses that passed none of the
        // earlier checks in getUIHelper.
        GameDayUIHelper helper;

        if (Util.isFireTV()) {
            Logger.d(TAG, "Using FireTV variant.");
            helper = new com.callerix.now.presentation.gameday.FireTVHelper();
        } else {
            if (isPhone) {
                Logger.d(TAG, "Using Phone variant.");
                helper = new com.callerix.now.presentation.gameday.PhoneHelper();
            } else {
                Logger.d(TAG, "Using Tablet variant.");
                helper = new com.callerix.now.presentation.gameday.TabletHelper();
            }
        }

        return helper;
    }

    /** Gets the Helper for the Gameday Matchups fragment. */
    private static GameDayMatchupsUIHelper getGameDayMatchupsUIHelper(boolean isPhone) {
        // Creates the gameday.matchups variants; the choice order is FireTV first, then phone,
        // then tablet.
        GameDayMatchupsUIHelper helper;

        if (Util.isFireTV()) {
            Logger.d(TAG, "Using FireTV variant.");
            helper = new com.callerix.now.presentation.gameday.matchups.FireTVHelper();
        } else {
            if (isPhone) {
                Logger.d(TAG, "Using Phone variant.");
                helper = new com.callerix.now.presentation.gameday.matchups.PhoneHelper();
            } else {
                Logger.d(TAG, "Using Tablet variant.");
                helper = new com.callerix.now.presentation.gameday.matchups.TabletHelper();
            }
        }

        return helper;
    }

    /** Gets the Helper for the Chromecast fragment. */
    private static ChromecastUIHelper getChromecastUIHelper(boolean isPhone) {
        // Creates the chromecast package variants for ChromecastFragment and its subclasses.
        ChromecastUIHelper helper;

        if (Util.isFireTV()) {
            Logger.d(TAG, "Using FireTV variant.");
            helper = new com.callerix.now.presentation.chromecast.FireTVHelper();
        } else {
            if (isPhone) {
                Logger.d(TAG, "Using Phone variant.");
                helper = new com.callerix.now.presentation.chromecast.PhoneHelper();
            } else {
                Logger.d(TAG, "Using Tablet variant.");
                helper = new com.callerix.now.presentation.chromecast.TabletHelper();
            }
        }

        return helper;
    }

    /** Gets the Helper for the Gameday Playlist fragment. */
    private static GameDayPlaylistUIHelper getGameDayPlaylistUIHelper(boolean isPhone) {
        // Creates the gameday.playlist variants. Its return type is GameDayPlaylistUIHelper, while
        // the matching branch in getUIHelper accepts any BasePlaylistFragment subclass.
        GameDayPlaylistUIHelper helper;

        if (Util.isFireTV()) {
            Logger.d(TAG, "Using FireTV variant.");
            helper = new com.callerix.now.presentation.gameday.playlist.FireTVHelper();
        } else {
            if (isPhone) {
                Logger.d(TAG, "Using Phone variant.");
                helper = new com.callerix.now.presentation.gameday.playlist.PhoneHelper();
            } else {
                Logger.d(TAG, "Using Tablet variant.");
                helper = new com.callerix.now.presentation.gameday.playlist.TabletHelper();
            }
        }

        return helper;
    }

    /** Gets the Helper for the Live playlist fragment. */
    private static UIHelper getLiveUIHelper(boolean isPhone) {
        // Declared as plain UIHelper rather than a narrower variant type. Callers get only the
        // base interface for live fragments.
        UIHelper helper;

        if (Util.isFireTV()) {
            Logger.d(TAG, "Using FireTV variant.");
            helper = new com.callerix.now.presentation.live.FireTVHelper();
        } else {
            if (isPhone) {
                Logger.d(TAG, "Using Phone variant.");
                helper = new com.callerix.now.presentation.live.PhoneHelper();
            } else {
                Logger.d(TAG, "Using Tablet variant.");
                helper = new com.callerix.now.presentation.live.TabletHelper();
            }
        }

        return helper;
    }

}
