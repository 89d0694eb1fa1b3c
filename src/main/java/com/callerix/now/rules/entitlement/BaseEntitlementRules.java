package com.callerix.now.rules.entitlement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.fragments.login.LoginDialogFragment;
import com.callerix.now.fragments.premium.UpsellDialogFragment;
import com.callerix.now.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.ReplaySubject;

/**
 * classes that need to be aware of entitlement policies should extend this,
 * to make use of common policies
 */
public abstract class BaseEntitlementRules {
    private static final String TAG = BaseEntitlementRules.class.getSimpleName();

    // the fragment manager is used to display dialogs when attempting entitlement
    protected FragmentManager mFragmentManager;


    protected BaseEntitlementRules(@Nullable FragmentManager fragmentManager) {
        super();
        mFragmentManager = fragmentManager;
    } // End of constructor(FragmentManager)

    /**
     * Every State value except ANONYMOUS.
     */
    protected List<EntitlementsEvent.State> nonAnonymous() {
        return negate(EntitlementsEvent.State.ANONYMOUS);
    } // End of nonAnonymous()


    /**
     * Returns all State values minus the given ones, in enum order, as a new mutable list.
     * Example: negate(ANONYMOUS) yields every other state. With no arguments it yields all states,
     * and duplicates change nothing.
     */
    protected List<EntitlementsEvent.State> negate(@NonNull EntitlementsEvent.State... disallowedStates) {
        ArrayList<EntitlementsEvent.State> allowedStates = new ArrayList<>();
        allowedStates.addAll(Arrays.asList(EntitlementsEvent.State.values()));
        allowedStates.removeAll(Arrays.asList(disallowedStates));
        return allowedStates;
    } // End of negate(State array)


    public enum EntitlementPromotion {
        /** user is not entitled to anything */
        NotEntitled,

        /** user is attempting to login */
        AttemptingLogin,

        /** user is attempting to upsell */
        AttemptingUpsell,

        /** user is entitled to something */
        Entitled
    }


    /**
     * Defaults to auto-upgrade, so an anonymous user is offered login and a registered one the
     * upsell.
     */
    protected Observable<EntitlementPromotion> checkEntitlement(@NonNull List<EntitlementsEvent.State> allowedStates) {
        return checkEntitlement(true, allowedStates);
    } // End of checkEntitlement(List)


    /**
     * returns an observable for the process of logging in and upselling for an allowed channel
     *
     * @param allowedEntitlementLevels on these channels, auto-login and auto-upsell
     * @return observable that tells the caller if attempting login or upsell, then entitled or not
     */
    protected Observable<EntitlementPromotion> checkEntitlement(boolean autoUpgrade,
                                                                @NonNull List<EntitlementsEvent.State> allowedEntitlementLevels) {
        // The promoter checks the state in its constructor, so values may be emitted before anyone
        // subscribes; its ReplaySubject keeps them for later subscribers.
        return new EntitlementPromoter(autoUpgrade, allowedEntitlementLevels).observe();
    } // End of checkEntitlement(autoUpgrade, List)


    /**
     * Channel variant; the channel is passed on to the upsell dialog.
     */
    protected Observable<EntitlementPromotion> checkEntitlement(boolean autoUpgrade,
                                                                @NonNull ChannelPayload channel,
                                                                @NonNull List<EntitlementsEvent.State> allowedStates) {
        return new EntitlementPromoter(autoUpgrade, channel, allowedStates).observe();
    } // End of checkEntitlement(autoUpgrade, ChannelPayload, List)


    /**
     * Varargs forms wrap the states with Arrays.asList, a fixed-size list that the promoter only
     * reads.
     */
    protected Observable<EntitlementPromotion> checkEntitlement(@NonNull EntitlementsEvent.State... allowedLevels) {
        return checkEntitlement(true, allowedLevels);
    } // End of checkEntitlement(States)


    protected Observable<EntitlementPromotion> checkEntitlement(boolean autoUpgrade,
                                                                @NonNull EntitlementsEvent.State... allowedLevels) {
        return checkEntitlement(autoUpgrade, Arrays.asList(allowedLevels));
    } // End of checkEntitlement(autoUpgrade, States)


    protected Observable<EntitlementPromotion> checkEntitlement(boolean autoUpgrade,
            @NonNull ChannelPayload channel,
            @NonNull EntitlementsEvent.State... allowedLevels) {
        return checkEntitlement(autoUpgrade, channel, Arrays.asList(allowedLevels));
    } // End of checkEntitlement(autoUpgrade, ChannelPayload, States)


    /**
     * One evaluation run. If the current state is allowed, it emits Entitled. Otherwise an
     * ANONYMOUS user gets one login attempt and a REGISTERED user one upsell attempt, and the
     * state is re-read after each. Any other case ends in NotEntitled. Example: ANONYMOUS with
     * allowed {SUBSCRIBED}, login succeeds, upsell declined: AttemptingLogin, AttemptingUpsell,
     * NotEntitled.
     */
    class EntitlementPromoter {

        private final boolean mAutoUpgrade;
        private final List<EntitlementsEvent.State> mAllowedStates;
        private final ChannelPayload mChannel;
        private EntitlementsEvent.State mState;
        private boolean mCompleted = false;
        /**
         * Each prompt is shown at most once per run; once it has been seen, reaching the same
         * state again ends the run.
         */
        final AtomicBoolean mLoginSeen = new AtomicBoolean(false);
        final AtomicBoolean mUpsellSeen = new AtomicBoolean(false);
        /**
         * Replays every value, so late subscribers still see the attempts and the final result.
         */
        private ReplaySubject<EntitlementPromotion> mSubject;


        public EntitlementPromoter(boolean autoUpgrade, @NonNull ChannelPayload channel,
                                   @NonNull List<EntitlementsEvent.State> allowedStates) {
            mAutoUpgrade = autoUpgrade;
            mChannel = channel;
            mAllowedStates = allowedStates;
            mSubject = ReplaySubject.create();
            // Runs the first check at once, which may already complete the subject.
            checkUserState();
        } // End of constructor(boolean, ChannelPayload, List)


        public EntitlementPromoter(boolean autoUpgrade, @NonNull List<EntitlementsEvent.State> allowedStates) {
            mAutoUpgrade = autoUpgrade;
            mAllowedStates = allowedStates;
            // Without a channel, upsell is called with null.
            mChannel = null;
            mSubject = ReplaySubject.create();
            checkUserState();
        } // End of constructor(boolean, List)


        public void checkUserState() {
            // After the final result, further callbacks change nothing.
            if (mCompleted) {
                Logger.d(TAG, "already completed");
                return;
            }

            // isEntitled also refreshes mState, which the switch below reads, so it must run
            // first.
            if (isEntitled()) {
                Logger.d(TAG, "Entitled");

                setEntitled(true);
                return;
            }

            Logger.d(TAG, "testing %s", mState);

            switch (mState) {
                case ANONYMOUS:
                    // Without auto-upgrade, or after the one login attempt, an anonymous user ends
                    // as NotEntitled.
                    if (!mAutoUpgrade || mLoginSeen.get()) {
                        Logger.d(TAG, "Not entitled");
                        setEntitled(false);
                        break;
                    }
                    mSubject.onNext(EntitlementPromotion.AttemptingLogin);
                    // The Boolean result is only logged; the outcome comes from re-reading the
                    // last entitlement update.
                    login().subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean loggedIn) {
                            Logger.d(TAG, "login result was %s", loggedIn);
                            // Marked before re-checking, so a user who is still anonymous ends the
                            // run instead of seeing login again.
                            mLoginSeen.set(true);
                            checkUserState();
                        }
                    });
                    break;

                case REGISTERED:
                    if (!mAutoUpgrade || mUpsellSeen.get()) {
                        Logger.d(TAG, "Not entitled");
                        setEntitled(false);
                        break;
                    }
                    mSubject.onNext(EntitlementPromotion.AttemptingUpsell);
                    // mChannel is null when the promoter was built without a channel.
                    upsell(mChannel).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean upsold) {
                            Logger.d(TAG, "upsell result was %s", upsold);
                            // Marked before re-checking, so a user who is still REGISTERED ends
                            // the run instead of seeing the upsell again.
                            mUpsellSeen.set(true);
                            checkUserState();
                        }
                    });
                    break;

                // Any other disallowed state, for example TRIAL when only paid states are allowed,
                // is not promoted.
                default:
                    Logger.w(TAG, "Unexpectedly setting to not entitled.");
                    setEntitled(false);
                    break;
            }

        } // End of checkUserState()


        /**
         * Emits an optional AttemptingLogin and/or AttemptingUpsell, then exactly one Entitled or
         * NotEntitled, then completes.
         */
        public Observable<EntitlementPromotion> observe() {
            return mSubject.asObservable();
        } // End of observe()


        /**
         * Emits the final result and completes.
         * @param entitled If true, emits Entitled. Otherwise emits NotEntitled.
         */
        public void setEntitled(boolean entitled) {
            mSubject.onNext(entitled ? EntitlementPromotion.Entitled : EntitlementPromotion.NotEntitled);
            mSubject.onCompleted();
            mCompleted = true;
        } // End of setEntitled(boolean)


        /**
         * Not a pure query: it stores the state it read in mState.
         */
        public boolean isEntitled() {
            mState = getLastEntitlementState();
            return mAllowedStates.contains(mState);
        } // End of isEntitled()
    } /* End of class */


    /**
     * asks the user to login via a LoginDialogFragment
     *
     * @return an observable that the caller may subscribe to, to wait
     * for the logging in process to complete, true if login was successful
     */
    protected Observable<Boolean> login() {
        // Uses whatever mFragmentManager holds now, which is null after dispose().
        return LoginDialogFragment.showDialog(mFragmentManager);
    } // End of login()


    /**
     * asks the user to upsell via an UpsellDialogFragment
     *
     * @param channel the channel to upsell for
     * @return an observable that the caller may subscribe to, to wait
     * for the upsell process to complete, true if upsell was successful
     */
    protected Observable<Boolean> upsell(ChannelPayload channel) {
        return UpsellDialogFragment.showDialog(mFragmentManager, channel);
    } // End of upsell(ChannelPayload)


    /**
     * Releases the fragment manager; later login or upsell calls pass null to the dialogs.
     */
    public void dispose() {
        mFragmentManager = null;
    } // End of dispose()


    /**
     * get the most recent Entitlement State.
     */
    public EntitlementsEvent.State getLastEntitlementState() {
        // Read fresh on every call and never cached here.
        return CommBus.getLastEntitlementUpdate().getState();
    } // End of getLastEntitlementState()

} // End of class
