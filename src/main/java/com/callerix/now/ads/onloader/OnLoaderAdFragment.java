package com.callerix.now.ads.onloader;

/**
 * On Loader Ads.
 */
public abstract class OnLoaderAdFragment extends BaseOnLoaderAdFragment {
}
