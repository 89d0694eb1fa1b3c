/*
 * Runs the app's main screen: a navigation drawer, a fixed video player fragment, and a swappable
 * content fragment tagged "Main". Navigation requests arrive from bus events, deep-link intents
 * and a sticky cast event, and all go through navigate(). navigate() writes the screen's
 * orientation, video and full-screen flags into the new fragment's arguments and pushes it onto
 * the back stack. The back-stack listener then reads those arguments in process() to set
 * orientation, player visibility and action-bar chrome. Lifecycle callbacks start and stop the
 * polling services, the playback queue and the bus registrations in matching pairs.
 */
package com.callerix.now.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.callerix.now.R;
import com.callerix.now.activities.base.CastAwareActivity;
import com.callerix.now.ads.onloader.BaseOnLoaderAdFragment;
import com.callerix.now.ads.preroll.BasePreRollAdFragment;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.NetworkStateBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.common.PicLoader;
import com.callerix.now.common.UserVideoInteraction;
import com.callerix.now.data.playlists.ads.OnloaderUpdateListener;
import com.callerix.now.data.playlists.ads.PrerollUpdateListener;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.dialogs.HighlightsFreeTrialDialog;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.NetworkEvent;
import com.callerix.now.events.ads.AdBumperEvent;
import com.callerix.now.events.login.LoginEvent;
import com.callerix.now.events.navigation.AdBumperNavigationEvent;
import com.callerix.now.events.navigation.ChannelBrowserNavigationEvent;
import com.callerix.now.events.navigation.ChromeCastVideoNavigationEvent;
import com.callerix.now.events.navigation.NavigationEvent;
import com.callerix.now.events.navigation.RestoreAfterAdEvent;
import com.callerix.now.events.navigation.ScreenProperties;
import com.callerix.now.events.video.ForwardEvent;
import com.callerix.now.fragments.NavigationDrawerFragment;
import com.callerix.now.fragments.feedback.FeedbackDialogFragment;
import com.callerix.now.fragments.premium.UpsellDialogFragment;
import com.callerix.now.fragments.video.VideoPlayerFragment;
import com.callerix.now.fragments.video.screens.FullScreenVideoFragment;
import com.callerix.now.rules.entitlement.BaseEntitlementRules;
import com.callerix.now.rules.entitlement.GcmEntitlementRules;
import com.callerix.now.services.ConfigService;
import com.callerix.now.services.NFLPollingService;
import com.callerix.now.services.governor.BatteryGovernor;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;
import com.callerix.now.widgets.VideoPlayer;

import net.hockeyapp.android.CrashManager;

import rx.Observable;
import rx.functions.Action1;

/**
 * Uses mVideoCastManager and mMini, which are not declared in this class and are set in onCreate,
 * together with cast tutorial and title helpers called below.
 */
public class MainActivity extends CastAwareActivity {

    /**
     * Looked up in onCreate from the layout; onBackPressed asks it first, so it must be set before
     * any back press.
     */
    NavigationDrawerFragment mDrawerFragment;
    /**
     * Intent extra key for a Parcelable ScreenProperties. onResume removes it after reading so a
     * deep link navigates once, and onNewIntent strips it when the location is the default one.
     */
    public final static String NAVIGATION_PROPERTIES = "NAVIGATION_PROPERTIES";

    /** Constants **/

    private static final String TAG = MainActivity.class.getSimpleName();

    /** Member Variables **/

    private OnLayoutListener mLayoutObserver;

    /**
     * Kept in a field so onDestroy can remove this exact instance; it calls process() on the
     * "Main" fragment after every back-stack change.
     */
    private OnBackStateChange mBackStackListener;

    /**
     * Shown in normal mode and set to GONE in full-screen mode by doFullScreenModeUpdate.
     */
    private View mSpacerView;

    /**
     * Set when onConfigurationChanged could not detach and reattach the active fragment.
     * OnLayoutListener then reprocesses that fragment on the next global layout and clears the
     * flag.
     */
    private boolean mUpdateFragmentLayoutPending;

    /**
     * Orientation argument of the current screen, kept so unlockModal can restore it after
     * lockModal forced a fixed orientation; 0 maps to sensor-driven orientation in
     * doOrientationChange.
     */
    private int mSavedScreenOrientation;

    /**
     * Orientation of the last successful detach/attach rebuild. A change to the same orientation
     * skips the rebuild, and the UNDEFINED start value makes the first change always rebuild.
     */
    private int mPrevFragOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * True between lockModal and unlockModal; navigate drops every request while it is set.
     */
    private boolean mIgnoreNavEvent = false;

    /**
     * Created and registered in onStart and unregistered in onStop, so onStop relies on onStart
     * having run.
     */
    private UserVideoInteraction mUserVideoInteraction;

    /**
     * Stored by onCreateOptionsMenu; onPrepareOptionsMenu reads the cast item from it, so menu
     * creation must come first.
     */
    private Menu mMenu;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /** Life Cycle Methods **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class onCreate runs first so its cast and bus setup exists before the views
        // below use it.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before getMainLayout and the findViewById calls below, which
        // would otherwise return null.
        setContentView(R.layout.activity_main);

        mLayoutObserver = new OnLayoutListener();
        // The listener stays attached from creation on, but does nothing until
        // mUpdateFragmentLayoutPending is set.
        ViewTreeObserver vto = getMainLayout().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(mLayoutObserver);

        mBackStackListener = new OnBackStateChange();
        // From here on every commit that changes the back stack, including those in navigate,
        // triggers process() on the new active fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(mBackStackListener);

        mSpacerView = findViewById(R.id.main_spacer);
        mUpdateFragmentLayoutPending = false;

        //set up drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        // The toggle keeps the action bar home indicator in step with the drawer's open or closed
        // state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The drawer fragment is declared in the layout, so it exists once setContentView has run;
        // the drawer layout is handed to it so it can open and close the drawer.
        mDrawerFragment = (NavigationDrawerFragment)getSupportFragmentManager()
            .findFragmentById(R.id.main_navigation_drawer_fragment);
        mDrawerFragment.setDrawerLayout(mDrawerLayout);

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            // Up is enabled so the home button reaches onOptionsItemSelected, which routes it to
            // the drawer toggle or to onBackPressed.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setIcon(R.drawable.ab_now_logo);
        }else {
            Logger.e(TAG, "Action Bar is null!");
        }

        // Configure VideoCaster chromecast support.
        mVideoCastManager = VideoCaster.getInstance(this);
        // Reconnects to a previous cast session if the cast library can.
        mVideoCastManager.reconnectSessionIfPossible(this, true);
        // The mini controller is only wired up in phone mode; on other layouts mMini is not set
        // here.
        if (Util.isPhoneMode(this)) {
            mMini = (MiniController) findViewById(R.id.miniController1);
            VideoCaster.addMiniController(mMini,this);
        }
    } // End of onCreate

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d(TAG, "onResume");

        // Do navigation event from deeplink passed in
        final Intent intent = getIntent();
        // The deep-link intent is checked for entitlement first; navigation only happens for
        // Entitled, NotEntitled just logs, and any other result is ignored.
        if (intent != null) {
            GcmEntitlementRules entitlementRules = new GcmEntitlementRules(getSupportFragmentManager());
            Observable<BaseEntitlementRules.EntitlementPromotion> observable = entitlementRules.checkEntitlement(intent);
            observable.subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>() {
                @Override
                public void call(BaseEntitlementRules.EntitlementPromotion entitlement) {
                    if(entitlement == BaseEntitlementRules.EntitlementPromotion.Entitled) {
                        Logger.d(TAG,"Entitled for navigation");

                        if (intent.hasExtra(NAVIGATION_PROPERTIES)) {
                            // The extra is removed right after reading so a later onResume with
                            // the same intent does not navigate again.
                            final ScreenProperties props = intent.getParcelableExtra(NAVIGATION_PROPERTIES);
                            intent.removeExtra(NAVIGATION_PROPERTIES);
                            String location = intent.getStringExtra("location");

                            // A feedback location on a non-phone device opens the feedback dialog
                            // instead of navigating; on phones it falls through to
                            // navigate(props).
                            if(GcmEntitlementRules.Location.FEEDBACK.toString().equals(location)
                               && !NflNowApplication.instance().isPhoneMode()) {
                                // launch feedback drawer
                                final FeedbackDialogFragment feedbackDialogFragment = new FeedbackDialogFragment();
                                feedbackDialogFragment.show(getSupportFragmentManager(),"feedbackModal");
                            } else {
                                // Attempt to navigate to location
                                navigate(props);
                            }
                        }
                    } else if (entitlement == BaseEntitlementRules.EntitlementPromotion.NotEntitled){
                        Logger.d(TAG,"NOT Entitled  for navigation");
                    }
                }
            });

        }

        // Do navigation event passed through the event bus
        ChromeCastVideoNavigationEvent event = CommBus.getInstance().getStickyEvent(ChromeCastVideoNavigationEvent.class);
        if (event !=  null) {
            CommBus.getInstance().removeStickyEvent(ChromeCastVideoNavigationEvent.class);
            navigate(event.getScreenProperties(getApplicationContext()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // The location extra decides whether the new intent's navigation properties are kept.
        String location = intent.getStringExtra("location");
        Logger.d(TAG, "location %s", location);

        // If we have a new intent but this is the default location AND
        // we're already in the app then skip the navigation rules and remove
        // the navigation properties in the intent
        if ((intent != null ) && GcmEntitlementRules.Location.DEFAULT.toString().equals(location)) {
            Logger.d(TAG, "default location when app is already open, don't navigate");
            // Dropping the properties means the onResume that follows finds no navigation extra,
            // so the current screen stays in place.
            intent.removeExtra(NAVIGATION_PROPERTIES);
        }

        // setIntent makes the onResume that follows read this new intent instead of the one that
        // launched the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done after restoration so the drawer indicator matches whatever drawer state was
        // restored.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Guarded because onResumeFragments registers too; whichever runs first registers, and the
        // other skips.
        if (!CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().register(this);
            Logger.d(TAG, "Main activity is registered for events.");
        }
        // Analytics watching is restarted here and cleaned up in onStop.
        AnalyticEventWatcher.getInstance().reinit();
        // A fresh interaction tracker per start, paired with unregister in onStop.
        mUserVideoInteraction = new UserVideoInteraction();
        mUserVideoInteraction.register();
    } // End of onStart

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // The library takes only a well-formed id (32 characters); this one reports to no app.
        CrashManager.register(this, "00000000000000000000000000000000");

        // onPause unregisters from CommBus, so after a pause without a stop this is the call that
        // registers again.
        if (!CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().register(this);
            Logger.d(TAG, "Main activity is registered for events.");
        }

        // Both polling services are started here and stopped in onPause with their matching stop
        // intents.
        startService(ConfigService.getStartPollingIntent(this));
        startService(NFLPollingService.getStartPollingIntent());

        // Listeners are set before activate so visibility updates during activation already
        // refresh the menu.
        QueueMaster.getInstance().setOnLoaderUpdateListener(new OnOnloaderVisibilityChange());
        QueueMaster.getInstance().setPrerollUpdateListener(new OnPrerollVisibilityChange());
        QueueMaster.getInstance().activate(this);

        // Start networkStateBus broadcast
        NetworkStateBus.getLastNetworkUpdate();

        // Make sure listening outside of pause/resume
        if (!NetworkStateBus.getInstance().isRegistered(this)) {
            // registerSticky delivers the last network state straight away to
            // onEventMainThread(NetworkEvent). The registration is undone in onPause.
            NetworkStateBus.getInstance().registerSticky(this);
        }

        // Check for network connectivity before attempting to auto-play
        boolean connected = NflNowApplication.instance().connectedToNetwork();

        // Auto-play runs only when nothing is being cast, the player fragment exists, the network
        // is up and the active screen has video. A loaded video resumes, and otherwise a
        // ForwardEvent asks the queue for the next one.
        if (!VideoCaster.isConnected() && getVideoPlayerFragment() != null && connected &&
            doesActiveFragmentHaveVideo()) {
            if (getVideoPlayerFragment().isVideoLoaded()) {
                getVideoPlayerFragment().resumeVideo();
            } else {
                // No video loaded. Try to load the next when possible.
                CommBus.getInstance().post(new ForwardEvent());
            }
        }
    } // End of onResumeFragments

    @Override
    public void onEventMainThread(@NonNull NetworkEvent event) {
        // After the base handling, a loaded video resumes when connected and pauses when not; with
        // no video loaded nothing happens, and screens without video are left alone.
        super.onEventMainThread(event);

        // Check for network connectivity before attempting to auto-play
        if (getVideoPlayerFragment() != null && doesActiveFragmentHaveVideo()) {
            if (getVideoPlayerFragment().isVideoLoaded() && !event.isNotConnected()) {
                getVideoPlayerFragment().resumeVideo();
            } else if (getVideoPlayerFragment().isVideoLoaded()) {
                getVideoPlayerFragment().pauseVideo();
            }
        }
    }

    @Override
    protected void onPause() {
        // If any video is playing, forcibly halt it.
        if(getVideoPlayerFragment() != null && doesActiveFragmentHaveVideo()) {
            if(getVideoPlayerFragment().isVideoLoaded()) {
                getVideoPlayerFragment().pauseVideo();
            }
        }
        // Stops the services started in onResumeFragments, in reverse order.
        startService(NFLPollingService.getStopPollingIntent());
        startService(ConfigService.getStopPollingIntent(this));
        QueueMaster.getInstance().setOnLoaderUpdateListener(null);
        // The queue is deactivated while paused; onResumeFragments activates it again.
        QueueMaster.getInstance().deactivate();
        // Unregistering keeps bus events from reaching the activity while it is paused.
        if (CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().unregister(this);
        }

        if (NetworkStateBus.getInstance().isRegistered(this)) {
            NetworkStateBus.getInstance().unregister(this);
        }

        // Stop all polling alarms during pause
        BatteryGovernor.getInstance().killAllPollingIntents();

        // The base onPause runs last, after this class's teardown.
        super.onPause();
    } // End of onPause

    @Override
    public void onStop() {
        Logger.d(TAG,"Stopping...");

        // kill image caches if there are any
        // important to kill it here for now. When the app runs in the background we shouldn't
        // be burning cycles.
        mUserVideoInteraction.unregister();
        // Analytics, image memory and sticky network state are cleared when the activity is no
        // longer visible.
        AnalyticEventWatcher.getInstance().cleanup();
        PicLoader.clearMemoryCache();
        // Clearing sticky events keeps a stale network state from being replayed by the next
        // registerSticky.
        NetworkStateBus.getInstance().removeAllStickyEvents();
        super.onStop();
    } // End of onStop

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "Destroying activity...");

        // The queue is destroyed only here, while onPause merely deactivates it.
        QueueMaster.getInstance().destroy();
        // Removes the same listener instances added in onCreate, and nulls them only after
        // removal.
        getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
        removeViewTreeObserver();
        PicLoader.destroy();
        mLayoutObserver = null;
        mBackStackListener = null;
        super.onDestroy();
    }

    /**
     * Override volume keys to control loaded cast video volume
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // The volume key event goes to VideoCaster first, with 0.05 passed as its step argument.
        // Normal dispatch runs only when VideoCaster does not consume the event.
        boolean handled = VideoCaster.getInstance().onDispatchVolumeKeyEvent(event, 0.05);
        return handled || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean handled = true;
        // The drawer toggle gets the first chance. Otherwise the home button acts as back, so it
        // follows the same ad blocking and last-screen rules as onBackPressed.
        if(!mDrawerToggle.onOptionsItemSelected(item)) {
            switch(item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return handled;
    }

    /** Logic Methods **/

        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
            // Activity-level configuration handling decides whether the content fragment must be
            // rebuilt for the new configuration.
            Fragment curActiveFrag = getActiveFragment();

            if (curActiveFrag != null && !isFinishing()) {
                // A repeat change to the orientation already rebuilt is skipped. For example, with
                // mPrevFragOrientation at portrait, rotating to landscape rebuilds, and a later
                // change that is still landscape only logs.
                if (mPrevFragOrientation != Configuration.ORIENTATION_UNDEFINED &&
                        mPrevFragOrientation == newConfig.orientation) {
                    Logger.d(TAG, "Orientation change not required");
                } else {
                    Logger.d(TAG, "Configuration has changed: %s", newConfig.orientation);
                    Logger.d(TAG, "Notifying children of orientation change and updating video size.");

                    FragmentManager manager = getSupportFragmentManager();
                    try {
                        // Detaching, running the base handling, then reattaching makes the
                        // fragment recreate its view under the new configuration. Each commit is
                        // executed at once so the order holds.
                        manager.beginTransaction()
                                .detach(getActiveFragment())
                                .commit();
                        manager.executePendingTransactions();
                        super.onConfigurationChanged(newConfig);
                        manager.beginTransaction()
                                .attach(getActiveFragment())
                                .commit();
                        manager.executePendingTransactions();
                        // The orientation is recorded only after both transactions succeed, so a
                        // failed attempt is retried on the next change.
                        mPrevFragOrientation = newConfig.orientation;
                        mDrawerToggle.onConfigurationChanged(newConfig);
                        // Returns early because the base handling and the drawer toggle have
                        // already been given the configuration inside the try.
                        return;

                    }
                    catch (java.lang.IllegalStateException e) {
                        Logger.w(TAG, "Activity not ready. Postponing configuration update to video.");
                        // The rebuild is deferred to the next global layout. The listener is
                        // removed before it is added back so it is never registered twice.
                        mUpdateFragmentLayoutPending = true;
                        removeViewTreeObserver();
                        getMainLayout().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutObserver);
                    }
                }
            } else {
                Logger.d(TAG, "Skipping config change");
            }

            // Reached when the change is skipped or the rebuild failed; the base handling still
            // has to see the configuration.
            super.onConfigurationChanged(newConfig);

            // this should also happen if we ignore the config change
            mDrawerToggle.onConfigurationChanged(newConfig);

        } // End of onConfigurationChanged


    @Override
        public void onBackPressed() {

            Logger.d(TAG, "Back has been pressed.");
            // The drawer fragment may consume back itself; only when it returns false does the
            // activity apply its own rules.
            if(!mDrawerFragment.onBackPressed()) {
                Fragment curActiveFrag = getActiveFragment();

                // Back does nothing while an onloader or preroll ad fragment is the active screen.
                if(curActiveFrag instanceof BaseOnLoaderAdFragment ||
                        curActiveFrag instanceof BasePreRollAdFragment) {
                    Logger.d(TAG, "Ad in progress. Back is blocked.");
                } else {
                    Logger.d(TAG, "Standard back stack behavior in progress.");
                    Logger.d(TAG, "Backstack Size: %d", getSupportFragmentManager()
                            .getBackStackEntryCount());
                    // Every navigate adds a back-stack entry, so a count of 1 means the first
                    // screen is showing. The activity finishes instead of popping it, which would
                    // leave the content area empty.
                    if (getSupportFragmentManager().getBackStackEntryCount() ==
                            1) {
                        finish(); // Last screen on the back stack, back out of app.
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        } // onBackPressed

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        FragmentManager fm = getSupportFragmentManager();
        // Results go to the upsell dialog only while it is found by its class-name tag and is
        // visible; otherwise normal dispatch applies.
        Fragment fragment = fm.findFragmentByTag(UpsellDialogFragment.class.getSimpleName());
        if (fragment != null && fragment.isVisible()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
        * On ad bumper event, either post the navigation event right away or
        * queue it up when a player is on screen.
        *
        * @param event The ad bumper event
        */
       public void onEventMainThread(@NonNull AdBumperEvent event) {

           AdBumperNavigationEvent adBumperNavEvent = event.getAdBumperNavigationEvent();

           // if mini player or portrait fragment is present, then let fragment decide what it can show
           if (isMiniPlayerPresent() || isPortraitPlayerPresent()) {
               // With a mini or portrait player on screen, the bumper navigation is stored on the
               // queue rather than posted, so the player side decides when to act.
               QueueMaster.getInstance().setCurrentAdBumperNavigationEvent(event.getAdBumperNavigationEvent());
           } else {
               // With no player visible, the bumper navigation is posted on the bus right away.
               CommBus.getInstance().post(adBumperNavEvent);
           }
       }

       private boolean isMiniPlayerPresent() {
           View miniPlayerContainer = getMiniPlayerContainer();

           // A null container or any visibility other than VISIBLE counts as no mini player.
           return miniPlayerContainer != null && miniPlayerContainer.getVisibility() == View.VISIBLE;
       }

       private boolean isPortraitPlayerPresent() {
           Fragment activeFrag = getActiveFragment();
           // A portrait player means a normal video screen: not full-screen video, not an ad, and
           // HasVideo set in arguments that navigate always provides.
           return activeFrag != null && !(activeFrag instanceof FullScreenVideoFragment)
               && !(activeFrag instanceof BaseOnLoaderAdFragment)
               && !(activeFrag instanceof BasePreRollAdFragment)
               && activeFrag.getArguments().getBoolean("HasVideo");
       }

    /**
     * When we receive restore after ad event we just need to make sure that
     * we pop the backstack if there's no mini player
     *
     * @param event The restore after ad event
     */
    public void onEventMainThread(@NonNull RestoreAfterAdEvent event) {
        Logger.d(TAG, "RestoreAfterAdEvent received");
        // The ad screen is popped only when no player remains to continue from; otherwise the
        // player handles the restore.
        if (!isMiniPlayerPresent() && !isPortraitPlayerPresent()) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
    * Responds to a login event by reseting the fragment stack and navigating to
    * the main channel browser.
    *
    * @param event The login event
    */

    public void onEventMainThread(@NonNull LoginEvent event) {
        if(event.getStatus().equals(LoginEvent.LoginStatus.LOGGED_OUT)) {
            Logger.d(TAG, "Detecting logout. Resetting backstack.");
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once, so the next
            // screen starts a fresh stack.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Posted after the stack is emptied so the channel browser becomes the single entry,
            // and back from there finishes the activity.
            CommBus.getInstance().post(new ChannelBrowserNavigationEvent());
        }
    }

    /**
        * This is the main point of contact between events and fragments. The
        * navigation event is mapped to a screen and navigated to.
        *
        * @param event The navigation event that we'll map to a fragment
        */
       public void onEventMainThread(@NonNull NavigationEvent event) {
           Logger.d(TAG, "Received navigation event %s", event.getClass().getSimpleName());
           // Properties are built with the application context and go through navigate's lock and
           // same-screen checks.
           navigate(event.getScreenProperties(getApplicationContext()));
       }

       /**
         * The container view for the little square video player
         *
         * @return The video player
         */
        public VideoPlayer getVideoPlayer() {
            // The player fragment is returned as a VideoPlayer; it is null if the layout has no
            // such fragment.
            return getVideoPlayerFragment();
        }

        /**
         * @return The active screen in the main layout
         */
        @Nullable
        private Fragment getActiveFragment() {
            // The "Main" tag is assigned by navigate's replace, so this returns the newest screen
            // or null before the first navigation.
            return getSupportFragmentManager().findFragmentByTag("Main");
        }

        /**
         * @return The video player fragment of the main layout
         */
        private VideoPlayerFragment getVideoPlayerFragment() {
            // The player fragment is declared in the layout and is shown or hidden, never
            // replaced.
            return ((VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.main_video_player_fragment));
        }

        /**
         * @return The main content layout view
         */
        private View getMainLayout() {
            return findViewById(R.id.main_content_layout);
        }

        /**
         * Navigates to the desired screen. See {@link com.callerix.now.events.navigation.ScreenProperties}
         * for more details about the rules that will be applied here.
         *
         * @param props The properties that we want to apply to our transition
         */
        public void navigate(@NonNull ScreenProperties props) {
            // A locked modal drops the request entirely; it is not queued for later.
            if (mIgnoreNavEvent) {
                Logger.d(TAG, "Screen orientation is locked! Ignoring nav event");
            } else {
                FragmentManager manager = getSupportFragmentManager();
                Fragment active = getActiveFragment();

                // Navigating to the class already showing does nothing, even if props carries
                // different arguments, so repeated events do not stack duplicate entries.
                if (active != null && active.getClass().equals(props.fragmentClass)) {
                    Logger.d(TAG, "Already on screen. No action required.");
                } else {
                    Logger.d(TAG, "Navigating to: %s", props.fragmentClass.getSimpleName());
                    try {
                        // Any cast tutorial is hidden before the screen is swapped.
                        hideCastTutorial();
                        FragmentTransaction tx = manager.beginTransaction();
                        // newInstance needs an accessible no-argument constructor; if it fails,
                        // the error is logged and the current screen stays.
                        Fragment fragment = (Fragment) props.fragmentClass.newInstance();

                        // A Bundle supplied in props is reused and the keys below are written into
                        // it.
                        Bundle bundle = (props.args != null) ? props.args : new Bundle();

                        // What happens to the screen?
                        boolean hasVideo =
                                ((props.flags & 8) != 0);

                        // What happens to the rest of the phone?
                        boolean fullScreen =
                                ((props.flags & 2) != 0);

                        // These keys are read back by process, doFullScreenModeUpdate,
                        // doesActiveFragmentHaveVideo and isPortraitPlayerPresent, so they must
                        // keep these names.
                        bundle.putInt("Orientation", props.orientation);
                        bundle.putBoolean("HasVideo", hasVideo);
                        bundle.putBoolean("FullScreen", fullScreen);
                        bundle.putString("Title", props.title);

                        fragment.setArguments(bundle);
                        Logger.d(TAG, "Navigation Arguments: %d - %b",
                                props.orientation,
                                hasVideo);
                        // replace with the "Main" tag makes the new fragment the active one, and
                        // addToBackStack lets back return to the previous screen.
                        tx.replace(R.id.main_content_layout, fragment, "Main");
                        tx.addToBackStack(null);
                        tx.commit();
                        // Executing at once applies the transaction before navigate returns, so
                        // the back-stack listener and getActiveFragment already see the new
                        // screen.
                        manager.executePendingTransactions();
                    } catch (InstantiationException e) {
                        Logger.e(TAG, e);
                    } catch (IllegalAccessException e) {
                        Logger.e(TAG, e);
                    }
                }
            }
        } // End of navigate


        /**
         * Query the properties associated with the active fragment to answer whether or not it would require
         * video to be on screen.
         *
         * This method only works after you have navigated and the arguments have been stored in the fragment.
         *
         * @return Does the active fragment or "screen" display video?
         */
        public boolean doesActiveFragmentHaveVideo() {
            // Looks up the same "Main" fragment that getActiveFragment returns.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("Main");
            boolean hasVideo = false;

            if(fragment == null) {
                Logger.w(TAG, "No main fragment in layout!");
            } else {
               // Missing HasVideo defaults to false; the arguments Bundle itself is expected to
               // exist, as navigate always sets one.
               hasVideo = fragment.getArguments().getBoolean("HasVideo", false);
            }
            return hasVideo;
        }

        /**
         * When a new screen is attached to the view, read the capabilities bestowed upon it and
         * apply the expected changes.
         *
         * @param fragment The fragment with the expected properties.
         */
        private void process(@NonNull Fragment fragment) {
            // Arguments written by navigate drive orientation, player visibility and chrome,
            // applied in that order.
            Bundle args = fragment.getArguments();

            if (args != null) {
                // A missing Orientation key gives 0, which doOrientationChange turns into sensor
                // orientation.
                mSavedScreenOrientation = args.getInt("Orientation", 0);
                doOrientationChange(mSavedScreenOrientation);
            } else {
                // With no arguments the saved orientation is reset, but no orientation is
                // requested.
                mSavedScreenOrientation = 0;
            }

            // Player visibility is updated for every processed screen, with or without arguments.
            doVideoPlayerVisibilityUpdate();
            if(args != null) {
                doFullScreenModeUpdate(args);
            }
        } // End of process

        /**
         * Hide anything else on the screen that might be in the way.
         *
         * @param args The screen properties of the active fragment.
         */
        private void doFullScreenModeUpdate(@NonNull Bundle args) {
            // FullScreen defaults to false, which keeps the action bar, spacer and drawer
            // available.
            boolean fullScreen = args.getBoolean("FullScreen", false);

            ActionBar ab = getSupportActionBar();
            // Full screen hides the action bar and spacer and locks the start drawer closed; the
            // other branch restores all three.
            if(fullScreen) {
                if(ab != null) {
                    ab.hide();
                }
                mSpacerView.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                        Gravity.START);

            } else {
                if(ab != null) {
                    ab.show();
                }
                mSpacerView.setVisibility(View.VISIBLE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                        Gravity.START);
            }
            String title = args.getString("Title", "");

            if(ab != null) {
                // The title is applied only when there is an action bar to show it.
                setStylizedTitle(title);
            }
        }

        /**
         * @param fragment Target screen
         * @return The suggested orientation, for the fragment.
         */
        private int getOrientation(@NonNull Fragment fragment) {
            Bundle arguments = fragment.getArguments();
            // 0 is returned both when there are no arguments and when the Orientation key is
            // absent.
            return (arguments != null) ? arguments.getInt("Orientation", 0)
                    : 0;
        } // End of getOrientation

        public void lockModal() {
            // Navigation is blocked and orientation pinned: portrait in phone mode, landscape
            // otherwise. mSavedScreenOrientation is left untouched so unlockModal can restore it.
            mIgnoreNavEvent = true;
            if(Util.isPhoneMode(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        public void unlockModal() {
            mIgnoreNavEvent = false;
            // Requests the current screen's own orientation again once the modal is gone.
            doOrientationChange(mSavedScreenOrientation);
        }

        private void doOrientationChange(int orientation) {
            // Configuration constants map to ActivityInfo requests. For example,
            // ORIENTATION_LANDSCAPE becomes SCREEN_ORIENTATION_LANDSCAPE, and any other value,
            // including 0, lets the sensor decide.
            switch(orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

        /**
         * Some screens need the video player mounted and ready. Some do not.
         *
         * This method will ultimately result in the video player being one of two states:
         *
         *    Hidden
         *    Shown
         */
        private void doVideoPlayerVisibilityUpdate() {
            FragmentManager manager = getSupportFragmentManager();
            boolean hasVideo = doesActiveFragmentHaveVideo();
            FragmentTransaction tx = manager.beginTransaction();

            // When shown, a cast session only logs; otherwise a loaded video resumes, or an
            // inactive queue is started and asked for the next video. An active queue with nothing
            // loaded gets no request here.
            if (hasVideo) {
                Logger.d(TAG, "Showing the video player.");
                tx.show(getVideoPlayerFragment());
                // The commit is asynchronous, so the player may become visible only after this
                // method returns.
                tx.commit();
                if (VideoCaster.isConnected()) {
                    Logger.d(TAG, "Showing the casting interface.");
                } else if (getVideoPlayerFragment().isVideoLoaded()) {
                    getVideoPlayerFragment().resumeVideo();
                } else if (!QueueMaster.getInstance().isActive()) {
                    // Queue isn't running yet: activate it and load the next video.
                    QueueMaster.getInstance().activate(this);
                    CommBus.getInstance().post(new ForwardEvent());
                }
            } else {
                Logger.d(TAG, "Hiding the video player.");
                // The hide commit is also asynchronous.
                tx.hide(getVideoPlayerFragment());
                tx.commit();

                // If the screen doesn't need a video player, then eliminate all traces of it.
                getVideoPlayerFragment().transitionTo(null, null, true);
            }
        } // End of doVideoPlayerVisibilityUpdate

        /**
         * Get the orientation of the current screen.
         *
         * @return Orientation
         */
        private int getScreenOrientation() {
            Display display = getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();

            display.getSize(screenSize);

            // Width below height counts as portrait and anything else, including a square display,
            // as landscape; for example, 1080 by 1920 gives portrait.
            return (screenSize.x < screenSize.y) ? Configuration.ORIENTATION_PORTRAIT :
                    Configuration.ORIENTATION_LANDSCAPE;
        }

        /**
         * SuppressLint is needed because the newer removal method is named here, and it is only
         * called on JELLY_BEAN and above.
         */
        @SuppressLint("NewApi")
        private void removeViewTreeObserver() {
            View mainLayout = getMainLayout();
            ViewTreeObserver observer = (mainLayout == null) ? null : mainLayout.getViewTreeObserver();

            if(observer == null) {
                Logger.e(TAG, "Failed to remove layout listener!");
            } else {
                // Before JELLY_BEAN the older method name is used to remove the same listener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeGlobalOnLayoutListener(mLayoutObserver);
                } else {
                    observer.removeOnGlobalLayoutListener(mLayoutObserver);
                }
            }
        }

        @Override
        public void onEventMainThread(@NonNull AppConfigEvent event) {
            // Only acts when the last entitlement update has status "REGISTERED".
            if("REGISTERED".equals(CommBus.getLastEntitlementUpdate()
                                                                     .getStatus())) {
                SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
                // The stored flag defaults to false, so a first enabled config counts as a change.
                boolean savedHighlightsFreeTrial = sharedPref.getBoolean(getString(R.string
                                                                                       .highlights_free_trial_preferences), false);

                boolean highlightsFreeTrial = event.getUpdatedConfig().getAppFlags()
                    .isEnabledHighlightsTrial();

                // Acts only on a change, and shows the dialog only when the trial turns on. For
                // example, stored false and config true shows the dialog and stores true, a repeat
                // true does nothing, and a later false just stores false.
                if(savedHighlightsFreeTrial != highlightsFreeTrial) {
                    SharedPreferences.Editor editor = sharedPref.edit();

                    if(highlightsFreeTrial) {
                        DialogFragment freeTrialDialog = new HighlightsFreeTrialDialog();
                        freeTrialDialog.show(getSupportFragmentManager(), "freeTrial");
                    }

                    editor.putBoolean(getString(R.string.highlights_free_trial_preferences),
                                      highlightsFreeTrial);
                    editor.apply();
                }
            }
        }

        // Chromecast Handling
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // The menu is inflated before the base call so the base class sees the items.
            getMenuInflater().inflate(R.menu.main_activity_actions, menu);

            super.onCreateOptionsMenu(menu);

            mMenu = menu;

            // Add a cast button.
            mVideoCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);

            return true;
        } // End of onCreateOptionsMenu

        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
            // Reads the item from the stored mMenu, which onCreateOptionsMenu must already have
            // set.
            MenuItem item = mMenu.findItem(R.id.media_route_menu_item);

            boolean currentVisibility = item.isVisible();
            boolean onLoaderVisibility = QueueMaster.getInstance().isOnloaderAdVisible();
            boolean prerollVisibility  = QueueMaster.getInstance().isPrerollAdUp();

            // The cast button shows only when neither an onloader nor a preroll ad is up and cast
            // is available.
            boolean castVisible = (!onLoaderVisibility) && (!prerollVisibility) && VideoCaster.isCastAvailable();

            item.setVisible(castVisible);

            // The menu is invalidated again only when visibility actually changed, so the next
            // pass finds it unchanged and stops.
            if (currentVisibility != castVisible) {
                invalidateOptionsMenu();
            }

            if (!castVisible) {
                // The cast tutorial is hidden whenever the button is hidden.
                hideCastTutorial();
            }

            return super.onPrepareOptionsMenu(menu);
        } // End of onPrepareOptionsMenu

        /** Inner Classes **/

        // Global Layout Listener
        private final class OnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
            @Override
            public void onGlobalLayout() {
                Fragment curFragment = getActiveFragment();

                // Runs on every global layout but only works while a deferred update is pending,
                // the activity is not finishing and a screen exists.
                if(mUpdateFragmentLayoutPending && !isFinishing() && curFragment != null) {
                    Logger.d(TAG, "Performing pending layout update.");
                    // Same idea as onConfigurationChanged: hide and detach, execute, reprocess the
                    // screen, then attach and show, executing each step at once to keep the order.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(curFragment)
                            .detach(curFragment)
                            .commit();

                    getSupportFragmentManager().executePendingTransactions();

                    process(curFragment);

                    getSupportFragmentManager()
                            .beginTransaction()
                            .attach(curFragment)
                            .show(curFragment)
                            .commit();

                    getSupportFragmentManager().executePendingTransactions();
                    // The flag is cleared and the listener removed so later layouts do nothing
                    // until onConfigurationChanged defers again.
                    mUpdateFragmentLayoutPending = false;
                    removeViewTreeObserver();
                }
            } // End of onGlobalLayout
        } // End of OnLayoutListener

        /**
         * Handles fragment transitions within the main screen.
         */
        private final class OnBackStateChange implements FragmentManager.OnBackStackChangedListener {
            @Override
            public void onBackStackChanged() {
                // After a pop that empties the stack, such as on logout, no "Main" fragment
                // remains and only a warning is logged.
                Fragment fragment = getActiveFragment();

                if(fragment != null) {
                    process(fragment);
                } else {
                    Logger.w(TAG, "No fragment to process.");
                }
            } // End of onBackStackChanged
        } // End of OnBackStateChange


    /**
     * Cast availability changes invalidate the menu so onPrepareOptionsMenu recomputes the cast
     * button.
     */
    private final class OnCast extends VideoCastConsumerImpl {
        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
            super.onCastAvailabilityChanged(castPresent);
            invalidateOptionsMenu();
        }
    }

    private final class OnOnloaderVisibilityChange implements OnloaderUpdateListener {
        /**
         * When onloaders are visible, we remove the chromecast button from the action bar
         *
         * @param isVisible Is an onloader visible?
         */
        @Override
        public void onOnloaderVisibilityUpdate(boolean isVisible) {
            // The isVisible argument is not read; onPrepareOptionsMenu reads the onloader state
            // from QueueMaster when the menu is rebuilt.
            MainActivity.this.invalidateOptionsMenu();
        }
    }

    private final class OnPrerollVisibilityChange implements PrerollUpdateListener {
        /**
         * When preroll Ad is visible, we remove the chromecast button from the action bar
         *
         * @param isVisible Is an preroll ad visible?
         */
        @Override
        public void onPrerollVisibilityUpdate(boolean isVisible) {
            // As with onloaders, the argument is not read and the preroll state comes from
            // QueueMaster in onPrepareOptionsMenu.
            MainActivity.this.invalidateOptionsMenu();
        }
    }
}
