package com.callerix.now.rules.entitlement;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.callerix.now.common.CommBus;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.EntitlementsEvent;

import rx.Observable;

public class HighlightEntitlementRules extends BaseEntitlementRules {

    public HighlightEntitlementRules(@Nullable FragmentManager fragmentManager) {
        super(fragmentManager);
    } // End of HighlightEntitlementRules(FragmentManager)


    public Observable<EntitlementPromotion> checkEntitlement() {
        // With the highlights trial flag on, every user is entitled, including anonymous ones.
        if (isEnabledHighlightsTrial()) {
            return Observable.just(EntitlementPromotion.Entitled);
        }

        // Otherwise only paid states pass, with login and upsell offered.
        return super.checkEntitlement(EntitlementsEvent.State.SUBSCRIBED,
                                      EntitlementsEvent.State.TRIAL,
                                      EntitlementsEvent.State.COMPLIMENTARY);
    } // End of checkEntitlement()


    /**
     * Whether or not the highlights trial is enabled in the last app config. Defaults to false.
     */
    public boolean isEnabledHighlightsTrial() {
        return isEnabledHighlightsTrial(CommBus.getLastConfigUpdate());
    } // End of isEnabledHighlightsTrial()


    /**
     * Any null along the config chain reads as false, because the NullPointerException is caught
     * here.
     */
    public boolean isEnabledHighlightsTrial(AppConfigEvent event) {
        boolean enabled = false;
        try {
            enabled = event.getUpdatedConfig().getAppFlags().isEnabledHighlightsTrial();
        } catch (NullPointerException e) {
            // Do nothing
        }
        return enabled;
    } // End of isEnabledHighlightsTrial(AppConfigEvent)

} // End of class
