/*
 * Gates the fantasy and favorites settings. Both methods accept the same four states, REGISTERED
 * through COMPLIMENTARY, so only a user outside them, such as an anonymous one, is prompted to log
 * in. Since REGISTERED already passes, no upsell dialog is ever shown from here.
 */
package com.callerix.now.rules.entitlement;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.callerix.now.events.EntitlementsEvent;

import rx.Observable;

public class SettingsEntitlementRules extends BaseEntitlementRules {

    public SettingsEntitlementRules(@Nullable FragmentManager fragmentManager) {
        super(fragmentManager);
    } // End of SettingsEntitlementRules(FragmentManager)


    public Observable<EntitlementPromotion> checkFantasyEntitlement() {
        // The varargs overload uses autoUpgrade true, so an anonymous user gets one login prompt
        // and then Entitled or NotEntitled.
        return super.checkEntitlement(EntitlementsEvent.State.REGISTERED,
                                      EntitlementsEvent.State.SUBSCRIBED,
                                      EntitlementsEvent.State.TRIAL,
                                      EntitlementsEvent.State.COMPLIMENTARY);
    } // End of checkFantasyEntitlement()


    public Observable<EntitlementPromotion> checkFavoritesEntitlement() {
        return super.checkEntitlement(EntitlementsEvent.State.REGISTERED,
                                      EntitlementsEvent.State.SUBSCRIBED,
                                      EntitlementsEvent.State.TRIAL,
                                      EntitlementsEvent.State.COMPLIMENTARY);
    } // End of checkFavoritesEntitlement()

} // End of class
