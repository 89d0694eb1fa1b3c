/*
 * Chooses a promotional banner from the last known entitlement state and starts the matching
 * entitlement flow when it is clicked. selectBanner offers Upgrade to TRIAL and REGISTERED users
 * and Personalize to SUBSCRIBED and COMPLIMENTARY users. preprocessClick raises the bar for
 * signed-in users.
 */
package com.callerix.now.rules.entitlement;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.callerix.now.events.EntitlementsEvent;

import rx.Observable;

public class BannerEntitlementRules extends BaseEntitlementRules {

    public enum Type {
        Register,
        Upgrade,
        Personalize
    }

    public BannerEntitlementRules(@Nullable FragmentManager fragmentManager) {
        super(fragmentManager);
    } // End of constructor(FragmentManager)


    public Type selectBanner() {
        switch (getLastEntitlementState()) {
            case TRIAL:
            case REGISTERED:
                return Type.Upgrade;
            case SUBSCRIBED:
            case COMPLIMENTARY:
                return Type.Personalize;
        }
        // Any state not listed above, e.g. ANONYMOUS, falls through to Register.
        return Type.Register;
    } // End of selectBanner()


    public Observable<EntitlementPromotion> preprocessClick() {
        switch (getLastEntitlementState()) {
            case SUBSCRIBED:
            case COMPLIMENTARY:
            case TRIAL:
            case REGISTERED:
                // For signed-in users only paid levels count, so a REGISTERED user is shown the
                // upsell dialog.
                return super.checkEntitlement(EntitlementsEvent.State.SUBSCRIBED, EntitlementsEvent.State.COMPLIMENTARY);
            default:
                // For other states, e.g. ANONYMOUS, reaching REGISTERED by logging in already
                // counts as entitled, so the flow ends after login without an upsell.
                return super.checkEntitlement(EntitlementsEvent.State.SUBSCRIBED, EntitlementsEvent.State.COMPLIMENTARY,
                                              EntitlementsEvent.State.TRIAL, EntitlementsEvent.State.REGISTERED);
        }
    } // End of preprocessClick()

} // End of class
