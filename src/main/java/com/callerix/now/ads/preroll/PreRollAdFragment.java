/*
 * Concrete pre-roll ad fragment that uses the base behaviour unchanged.
 */
package com.callerix.now.ads.preroll;

public class PreRollAdFragment extends BasePreRollAdFragment {
}
