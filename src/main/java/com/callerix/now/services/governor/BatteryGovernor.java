/*
 * Sends each registered PendingIntent over and over at its own fixed interval, from one shared
 * singleton, until it is terminated or everything is killed. monitorPollingIntent starts an RxJava
 * timer whose OnPoll observer sends the intent on each tick, and stores that subscription in a map
 * keyed by the intent. terminatePollingIntent and killAllPollingIntents unsubscribe the stored
 * timers and cancel the intents. All public instance methods are synchronized on the singleton, so
 * registering, terminating and checking never interleave.
 */
package com.callerix.now.services.governor;

import android.app.PendingIntent;
import android.support.annotation.NonNull;

import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.util.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Keeps track of polling {@link PendingIntent}s and sends each of them at its own fixed interval until it is
 * terminated. This is a singleton.
 */
public final class BatteryGovernor {
    private static final String TAG = "BatteryGovernor";

    /**
     * One timer subscription per PendingIntent; the intent's own equality decides whether a new
     * registration replaces an old one.
     */
    private ConcurrentHashMap<PendingIntent, Subscription> mPollers = new ConcurrentHashMap<>();

    /**
     * Shared across the process and only touched under the class lock, so each caller of
     * getUniqueRequestCode gets a fresh value: 1 on the first call, 2 on the next.
     */
    private static int sCurRequestCode = 0;

    private static BatteryGovernor sInstance;
    public static synchronized BatteryGovernor getInstance() {
        if (sInstance == null)
            sInstance = new BatteryGovernor();

        return sInstance;
    }
    private BatteryGovernor() { }

    public static synchronized int getUniqueRequestCode() {
        return ++sCurRequestCode;
    }

    public synchronized void monitorPollingIntent(@NonNull final String sender, @NonNull final PendingIntent pendingIntent, final long pollingInterval) {

        // A zero or negative period is refused before anything is created, and any poller already
        // running for this intent keeps its old interval.
        if (pollingInterval <=0) {
            Logger.d(TAG, "Unable to comply. Polling interval of %d ms is invalid.", pollingInterval);
            return;
        }

        Logger.d(TAG, "Setting up a Poller - %s with interval %d ms", sender, pollingInterval);

        // An initial delay of 0 makes the first send happen right away, then again every
        // pollingInterval ms; each tick is delivered to OnPoll on the computation scheduler.
        Subscription sub = Observable.timer(0, pollingInterval, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.computation())
            .subscribe(new OnPoll(pendingIntent, sender));

        // The new timer is stored before the old one is stopped, so registering the same intent
        // again switches it to the new interval rather than running two timers.
        Subscription previous = mPollers.put(pendingIntent, sub);
        if (previous != null) {
            previous.unsubscribe();
        }

        Logger.d(TAG, "Total Pollers Registered: %d", mPollers.size());
    }

    public synchronized void terminatePollingIntent(@NonNull final String sender, @NonNull final PendingIntent pendingIntent) {

        Logger.d(TAG, "Terminating a Polling Intent - %s", sender);

        Subscription subscription = mPollers.remove(pendingIntent);

        if (subscription == null) {
            Logger.d(TAG, "Poller already removed - If the app is going to sleep, ignore this.");
        } else {
            subscription.unsubscribe();
        }

        // The intent is cancelled even when no poller was found, so a late tick from a stopped
        // timer fails inside OnPoll instead of sending.
        pendingIntent.cancel();

        Logger.d(TAG, "Total Pollers Registered: %d", mPollers.size());
    }

    public synchronized boolean isPendingIntentRegistered(@NonNull final PendingIntent pendingIntent) {
        return mPollers.containsKey(pendingIntent);
    }

    public synchronized void killAllPollingIntents() {
        Logger.d(TAG, "Total Leftover Pollers to Kill: %d", mPollers.size());

        // Stop the pollers and cancel their intents
        for (Subscription sub : mPollers.values()) {
            sub.unsubscribe();
        }

        // Cancelling happens after every timer is unsubscribed, and the map is only cleared
        // afterwards, so both loops see the same entries.
        for (PendingIntent pIntent : mPollers.keySet()) {
            pIntent.cancel();
        }

        // Reset our ConcurrentHashMap, since we don't need to use it now.
        mPollers.clear();

        Logger.d(TAG, "All pollers terminated: %d left.", mPollers.size());
    }

    /**
     * Inner class used for sending the intent payloads.
     */
    private static final class OnPoll extends NetworkAwareObserver<Long> {

        private final PendingIntent mPending;
        private final String mSender;

        private OnPoll(@NonNull final PendingIntent pendingIntent, @NonNull final String sender) {
            mPending = pendingIntent;
            mSender = sender;
        }

        @Override
        public void onCompleted() {}

        @Override
        public void onNext(@NonNull Long time) {
            try {
                Logger.d(TAG, "Poll update triggered - %s", mSender);
                // A tick that arrives after the intent was cancelled throws CanceledException
                // here; it is only logged, and the timer keeps running until it is unsubscribed.
                mPending.send();
            } catch (PendingIntent.CanceledException ex) {
                Logger.d(TAG, "Pending intent was already canceled! If terminating, ignore.");
            }
        }
    }
}
