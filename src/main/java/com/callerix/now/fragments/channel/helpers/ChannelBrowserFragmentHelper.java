package com.callerix.now.fragments.channel.helpers;

/**
 * Helper class for {@link com.callerix.now.fragments.channel.ChannelBrowserFragment}
 *
 */
public class ChannelBrowserFragmentHelper extends BaseChannelBrowserFragmentHelper {
}
