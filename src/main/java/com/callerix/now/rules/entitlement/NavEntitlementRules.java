/*
 * Entitlement rules for the sign-in controls in navigation. signin runs the login flow with every
 * non-anonymous state allowed, using this class's own login dialog. isVisibileForEntitlement shows
 * the sign-in view only to anonymous users, and the username and sign-out views only to signed-in
 * users.
 */
package com.callerix.now.rules.entitlement;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.callerix.now.R;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.fragments.login.LoginDialogFragment;

import java.util.List;

import rx.Observable;

public class NavEntitlementRules extends BaseEntitlementRules {
    /**
     * Every state except ANONYMOUS, built once in the constructor.
     */
    private List<EntitlementsEvent.State> mAonAnonymous;

    public NavEntitlementRules(@Nullable FragmentManager fragmentManager) {
        super(fragmentManager);
        mAonAnonymous = nonAnonymous();
    } // End of NavEntitlementRules(FragmentManager)


    public Observable<EntitlementPromotion> signin() {
        // An anonymous user sees the login dialog once; if still anonymous afterwards, the result
        // is NotEntitled.
        return super.checkEntitlement(mAonAnonymous);
    } // End of signin()


    @Override
    protected Observable<Boolean> login() {
        // Overrides the base login, so signin uses this dialog variant instead of the default one.
        return LoginDialogFragment.showDialog(mFragmentManager, false);
    } // End of login()


    public boolean isVisibileForEntitlement(View view) {
        EntitlementsEvent.State entitlementStatus = getLastEntitlementState();

        boolean visible = false;
        switch (view.getId()) {
            case R.id.signin:
                visible = entitlementStatus == EntitlementsEvent.State.ANONYMOUS ;
                break;
            case R.id.welcome_username:
                visible = entitlementStatus != EntitlementsEvent.State.ANONYMOUS ;
                break;
            case R.id.signout:
                visible = entitlementStatus != EntitlementsEvent.State.ANONYMOUS ;
                break;
        }

        // Views with any other id stay hidden, because visible starts false.
        return visible;
    } // End of isVisibileForEntitlement(View)


    @Override
    public void dispose() {
        super.dispose();

        // signin must not be called after dispose, since the list is cleared and nulled.
        mAonAnonymous.clear();
        mAonAnonymous = null;
    } // End of dispose()

} // End of class
