package com.callerix.now.rules.entitlement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.events.EntitlementsEvent;

import rx.Observable;

public class ChannelEntitlementRules extends BaseEntitlementRules {

    public ChannelEntitlementRules(@Nullable FragmentManager fragmentManager) {
        super(fragmentManager);
    } // End of constructor(FragmentManager)


    /**
     * Premium only when the entitlement string equals SUBSCRIBED, ignoring case; any other value,
     * including null, means free.
     */
    public boolean isPremium(@NonNull ChannelPayload channel) {
        return "SUBSCRIBED".equalsIgnoreCase(channel.getEntitlement());
    } // End of isPremium(ChannelPayload)


    /**
     * Checks entitlement of channel.
     *
     * @param channel Channel to check.
     * @param autoUpgrade If user does not have valid subscription, trigger login
     *                    than upsell once logged in.
     * @return Message indicating the final state of evaluation.
     */
    public Observable<EntitlementPromotion> checkEntitlement(@NonNull ChannelPayload channel,
                                                             boolean autoUpgrade) {
        // Free channels are granted at once, with no prompt; the observable emits Entitled and
        // completes.
        if (!isPremium(channel)) {
            return Observable.just(EntitlementPromotion.Entitled);
        }

        // Paid states only; REGISTERED users are offered the upsell for this channel when
        // autoUpgrade is set.
        return super.checkEntitlement(autoUpgrade,
                                      channel,
                                      EntitlementsEvent.State.SUBSCRIBED,
                                      EntitlementsEvent.State.TRIAL,
                                      EntitlementsEvent.State.COMPLIMENTARY);
    } // End of checkEntitlement(ChannelPayload, boolean)
} // End of class
