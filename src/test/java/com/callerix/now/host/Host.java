package com.callerix.now.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.callerix.now.sync.NFLNowSyncService;
import com.callerix.now.sync.identity.AuthConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part of a run under Robolectric, which has no activity manager of its own: it starts
 * the backend replacement and points the app at it, launches activities as a launcher would, and
 * while it runs the main looper it does what Android's system does for the app: it starts the
 * activities and services the app asks for, finishes, hands results back and runs requested syncs.
 */
public final class Host {

    private static final String SYNC_AUTHORITY = "com.callerix.now.provider.auth";
    private static final long STEP_MS = 10;

    /** The classes that keep the app's process-wide state, reset when a new process is emulated. */
    private static final String[] PROCESS_STATE = {
            "com.callerix.now.common.CommBus", "com.callerix.now.common.NetworkStateBus",
            "com.callerix.now.common.EndptMgr", "com.callerix.now.sync.identity.Me",
            "com.callerix.now.services.ConfigService", "com.callerix.now.services.NFLPollingService",
            "com.callerix.now.services.NowChannelService", "com.callerix.now.services.GameDayService",
            "com.callerix.now.services.GenericPollingService", "com.callerix.now.services.governor.BatteryGovernor",
            "com.callerix.now.data.playlists.controller.QueueMaster",
            "com.callerix.now.data.playlists.PersonalizedFeedPlaylistQueue",
            "com.callerix.now.data.playlists.GameDayPlaylistQueue", "com.callerix.now.api.alerts.AlertsApiClient",
            "com.callerix.now.api.config.VideoBitratePreference", "com.callerix.now.sync.NFLNowSyncService",
            "com.callerix.now.fragments.BaseNavigationDrawerFragment",
            "com.callerix.now.analytics.ConvivaVideoTracker", "com.callerix.now.analytics.omniture.AnalyticEventWatcher",
            "com.callerix.now.ads.preroll.PreRollAdSchedule", "com.callerix.now.ads.onloader.OnLoaderAdSchedule",
            "com.callerix.now.ads.VideoAdSession",
            "com.callerix.now.presentation.common.OnOrientationChangeListener",
            "com.google.android.gms.gcm.GoogleCloudMessaging",
    };

    /** The static maps that a new process starts without (null), unlike those it starts empty. */
    private static final List<Field> NULL_MAPS = new ArrayList<>();

    static {
        try {
            for (String name : PROCESS_STATE) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        if (field.get(null) == null) {
                            NULL_MAPS.add(field);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** An activity the host runs, and who started it for a result. */
    private static final class Task {
        final ActivityController<? extends Activity> mController;
        final Task mCaller;
        final Intent mIntent;
        final int mRequestCode;

        Task(ActivityController<? extends Activity> controller, Task caller, Intent intent, int requestCode) {
            mController = controller;
            mCaller = caller;
            mIntent = intent;
            mRequestCode = requestCode;
        }
    }

    private final BackendServer mServer;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Task> mTasks = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final Map<Account, Integer> mSyncRequests = new HashMap<>();
    /** The intents for other apps (browser, store, share sheet, settings), in the order asked. */
    public final List<Intent> externalIntents = new ArrayList<>();
    private int mStartId;

    /**
     * Starts the backend replacement on a loopback port with the given data folder and points
     * the app's hard-coded bases at it.
     */
    public Host(File dataDir) {
        // The device is on Wi-Fi.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        mServer = new BackendServer(dataDir);
        mServer.start(0);
        System.setProperty("callerix.server", mServer.baseUrl());
    }

    public BackendServer server() {
        return mServer;
    }

    /**
     * Ends the run as Android ends a process's components: the activities, top first, then the
     * services; then the backend stops.
     */
    public void stop() {
        while (!mTasks.isEmpty()) {
            top().finish();
            finishActivities();
        }
        for (ServiceController<? extends Service> service : mServices.values()) {
            service.destroy();
        }
        mServices.clear();
        shadowOf(Looper.getMainLooper()).idle();
        mServer.stop();
    }

    /**
     * Forgets the app's process-wide state, as a new process would start without it.
     */
    public static void newProcess() {
        for (String name : PROCESS_STATE) {
            try {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        Object value = field.get(null);
                        if (value instanceof Map && !NULL_MAPS.contains(field)) {
                            ((Map<?, ?>) value).clear();
                        } else if (!field.getType().isPrimitive()) {
                            field.set(null, null);
                        } else if (field.getType() == int.class) {
                            field.setInt(null, 0);
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Launches an activity as the launcher would and runs until it has settled.
     */
    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        intent.setComponent(new ComponentName(mApp, activityClass));
        start(intent, null, -1);
        idle();
        return activityClass.cast(mTasks.get(mTasks.size() - 1).mController.get());
    }

    /** The controller of the activity on top, to leave the app and come back as a user does. */
    public ActivityController<? extends Activity> topController() {
        return mTasks.get(mTasks.size() - 1).mController;
    }

    /** The activity on top, or null. */
    public Activity top() {
        return mTasks.isEmpty() ? null : mTasks.get(mTasks.size() - 1).mController.get();
    }

    /**
     * Runs the main looper and the host's part until the condition holds; the app's background
     * threads run meanwhile, and the looper's clock moves on with real time.
     */
    public void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.nanoTime() + timeoutMs * 1000000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        }
    }

    /**
     * Moves the looper's clock on by the given time at once, doing the host's part on the way.
     */
    public void advance(Duration duration) {
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            idle();
        }
    }

    /**
     * Runs what is due on the main looper and hands on every start, stop and finish the app asked
     * for, until nothing more is asked.
     */
    public void idle() {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = startActivities() | runServices() | finishActivities() | runSyncs();
        }
    }

    private boolean startActivities() {
        boolean started = false;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(mApp).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            ComponentName component = intent.getComponent();
            if (component != null && mApp.getPackageName().equals(component.getPackageName())) {
                start(intent, mTasks.isEmpty() ? null : mTasks.get(mTasks.size() - 1), next.requestCode);
            } else {
                externalIntents.add(intent);
            }
            started = true;
        }
        shadowOf(mApp).clearNextStartedActivities();
        return started;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Task caller, int requestCode) {
        Class<? extends Activity> activityClass;
        ActivityInfo info;
        try {
            activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            info = mApp.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // An instance on top of a singleTop activity, or any instance under CLEAR_TOP, gets the intent.
        for (int i = mTasks.size() - 1; i >= 0; i--) {
            Task task = mTasks.get(i);
            boolean isTop = i == mTasks.size() - 1;
            if (task.mController.get().getClass() == activityClass && !task.mController.get().isFinishing()
                    && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || (isTop && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP))) {
                while (mTasks.size() - 1 > i) {
                    mTasks.get(mTasks.size() - 1).mController.get().finish();
                    finishActivities();
                }
                task.mController.pause().newIntent(intent).resume().postResume();
                return;
            }
        }
        Task below = mTasks.isEmpty() ? null : mTasks.get(mTasks.size() - 1);
        if (below != null) {
            below.mController.pause();
        }
        Task task = new Task(Robolectric.buildActivity(activityClass, intent), caller, intent, requestCode);
        mTasks.add(task);
        task.mController.setup();
        if (below != null && !below.mController.get().isFinishing()) {
            below.mController.stop();
        }
    }

    private boolean finishActivities() {
        boolean finished = false;
        for (int i = mTasks.size() - 1; i >= 0; i--) {
            Task task = mTasks.get(i);
            Activity activity = task.mController.get();
            if (!activity.isFinishing() || activity.isDestroyed()) {
                continue;
            }
            boolean wasTop = i == mTasks.size() - 1;
            mTasks.remove(i);
            if (wasTop) {
                task.mController.pause();
            }
            if (task.mCaller != null && task.mRequestCode >= 0 && mTasks.contains(task.mCaller)) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(task.mCaller.mController.get()).receiveResult(task.mIntent, shadow.getResultCode(),
                        shadow.getResultIntent());
            }
            if (wasTop && !mTasks.isEmpty()) {
                Task top = mTasks.get(mTasks.size() - 1);
                if (!top.mController.get().isFinishing()) {
                    top.mController.restart().resume().postResume();
                }
            }
            task.mController.stop().destroy();
            finished = true;
        }
        return finished;
    }

    @SuppressWarnings("unchecked")
    private boolean runServices() {
        boolean ran = false;
        ShadowApplication app = shadowOf(mApp);
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                externalIntents.add(intent);
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = mServices.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    mServices.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            service.withIntent(intent).startCommand(0, ++mStartId);
            ran = true;
        }
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = mServices.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                ran = true;
            }
        }
        return ran;
    }

    /**
     * Runs the app's sync adapter, through the binder its sync service hands out, for each sync
     * the app requested on one of its accounts.
     */
    private boolean runSyncs() {
        boolean ran = false;
        for (Account account : AccountManager.get(mApp).getAccountsByType(AuthConstants.SSO_ACCOUNT_TYPE.toString())) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, SYNC_AUTHORITY, true);
            Integer done = mSyncRequests.get(account);
            if (done != null && done >= status.syncRequests) {
                continue;
            }
            mSyncRequests.put(account, status.syncRequests);
            IBinder binder = Robolectric.buildService(NFLNowSyncService.class).create().get().onBind(new Intent());
            // The sync manager calls as the system; a sync adapter ignores other callers.
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            try {
                ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                    }
                }, SYNC_AUTHORITY, account, status.syncExtras != null ? status.syncExtras : new Bundle());
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            } finally {
                ShadowBinder.reset();
            }
            ran = true;
        }
        return ran;
    }
}
