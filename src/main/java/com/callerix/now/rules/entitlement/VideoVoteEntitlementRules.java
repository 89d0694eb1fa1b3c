package com.callerix.now.rules.entitlement;

import android.support.v4.app.FragmentManager;

import com.callerix.now.events.EntitlementsEvent;

import rx.Observable;

/**
 * VideoVoteEntitlementRules determines if the user is allowed to vote
 * on a video based on their activation state
 */
public class VideoVoteEntitlementRules extends BaseEntitlementRules {
    /**
     * Constructor
     * @param fm popup & dialog requires the FragmentManager to show the popup window for sign in
     */
    public VideoVoteEntitlementRules(FragmentManager fm) {
        super(fm);
    }

    /**
     * checks the permission for voting a video
     * @return
     *      returns an observable which contains whether the user is allowed to vote
     */
    public Observable<BaseEntitlementRules.EntitlementPromotion> checkVideoVoteEntitlement() {

        // Only these four states may vote; adding or removing one changes who is allowed.
        return super.checkEntitlement(new EntitlementsEvent.State[] {
                EntitlementsEvent.State.REGISTERED,
                EntitlementsEvent.State.SUBSCRIBED,
                EntitlementsEvent.State.TRIAL,
                EntitlementsEvent.State.COMPLIMENTARY
        });
    }
}
