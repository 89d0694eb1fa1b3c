package com.callerix.now.rules.entitlement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.callerix.now.api.nflnow.model.live.LiveEvent;
import com.callerix.now.events.EntitlementsEvent;

import rx.Observable;

public class LiveEntitlementRules extends BaseEntitlementRules {

    public LiveEntitlementRules(@Nullable FragmentManager fragmentManager) {
        super(fragmentManager);
    } // End of LiveEntitlementRules(FragmentManager)


    /**
     * whether the live event only requires a registered entitlement
     *
     * @param liveEvent the live event to check
     * @return true if the live event's entitlement is REGISTERED
     */
    public boolean isFree(@NonNull LiveEvent liveEvent) {
        // Exact, case-sensitive match, unlike ChannelEntitlementRules.isPremium.
        return "REGISTERED".equals(liveEvent.getEntitlement());
    } // End of isFree(LiveEvent)


    /**
     * preprocess for playing a live video
     *
     * @return observable that tells the caller if attempting login or upsell, then entitled or not
     */
    public Observable<EntitlementPromotion> checkEntitlement(boolean attemptUpsell) {
        // Only paid states pass. With attemptUpsell false no dialog is shown at all, login
        // included, and a REGISTERED user gets NotEntitled directly.
        return super.checkEntitlement(attemptUpsell,
                                      EntitlementsEvent.State.SUBSCRIBED,
                                      EntitlementsEvent.State.TRIAL,
                                      EntitlementsEvent.State.COMPLIMENTARY);
    } // End of checkEntitlement(boolean)

} // End of class
