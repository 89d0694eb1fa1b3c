/*
 * Gates the history screen, requiring only that the user is not anonymous, so an anonymous user is
 * asked to log in. The allowed list is built once in the constructor and reused for each check
 * until dispose empties it.
 */
package com.callerix.now.rules.entitlement;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.callerix.now.events.EntitlementsEvent;

import java.util.List;

import rx.Observable;

public class HistoryEntitlementRules extends BaseEntitlementRules {
    private List<EntitlementsEvent.State> mNonAnonymous ;

    public HistoryEntitlementRules(@Nullable FragmentManager fragmentManager) {
        super(fragmentManager);
        mNonAnonymous  = nonAnonymous();
    } // End of constructor


    public Observable<EntitlementPromotion> checkEntitlement() {
        return super.checkEntitlement(mNonAnonymous);
    } // End of checkEntitlement()


    @Override
    public void dispose() {
        super.dispose();

        // checkEntitlement must not be called after dispose, because the list is cleared and
        // nulled here.
        mNonAnonymous.clear();
        mNonAnonymous = null;
    } // End of dispose()
} // End of class
