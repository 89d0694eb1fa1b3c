package com.callerix.now.fragments.channel.helpers;

/**
 * Helper class for {@link BaseChannelBrowserFragment}
 *
 */
public class BaseChannelBrowserFragmentHelper {

    /**
     * Queue playback is blocked exactly in phone mode; subclasses may override this rule.
     */
    public boolean shouldPreventQueuePlayback(boolean isPhoneMode) {
        return isPhoneMode;
    }
}
