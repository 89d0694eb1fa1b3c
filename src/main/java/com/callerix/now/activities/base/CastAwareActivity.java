/*
 * Ties a cast session, a mini controller and a one-time cast tutorial overlay to the activity
 * lifecycle. onCreate gets the shared cast manager, tries to reconnect an earlier session and, in
 * phone mode only, registers the mini controller. onResume and onPause raise and lower a UI
 * counter on VideoCaster in pairs, while onResumeFragments and onPause add and remove a consumer
 * that reacts to cast availability. The tutorial is shown from onPrepareOptionsMenu when the media
 * route item is visible, or when cast becomes available, and is hidden when it goes away;
 * dismissing it stores a preference that stops it from appearing again.
 */
package com.callerix.now.activities.base;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.callerix.now.R;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.util.Lumberjack;
import com.callerix.now.util.Util;

/**
 * Reusable class for maintaining Chromecast connectivity across application activities
 */
public abstract class CastAwareActivity extends BaseActivity {
    private static final Lumberjack LOG = new Lumberjack(false);
    private static final String TAG = CastAwareActivity.class.getSimpleName();

    /**
     * Preference key read by showCastTutorial, where it defaults to true, and set to false by
     * OnShowcaseClose, so the tutorial keeps appearing until the user closes it once.
     */
    private static final String PREF_SHOWCASE = "showShowcase";
    private static final int SHOWCASE_ID = 1;
    protected MiniController mMini;
    protected VideoCastManager mVideoCastManager = null;
    /**
     * Non-null only between onResumeFragments and onPause, so the consumer is registered at most
     * once per resume and always unregistered before the next one.
     */
    private OnCast mCastConsumer;
    /**
     * Saved here because onPrepareOptionsMenu looks up the media route item on this menu rather
     * than on its own argument.
     */
    private Menu mMenu;
    /**
     * Built lazily once per activity instance and then only toggled between visible and invisible,
     * never rebuilt.
     */
    private ShowcaseView mShowcaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVideoCastManager = VideoCaster.getInstance(this);
        mVideoCastManager.reconnectSessionIfPossible(this, true);

        // Outside phone mode mMini stays null, and onDestroy still passes it to
        // removeMiniController.
        if (Util.isPhoneMode(this)) {
            mMini = (MiniController) findViewById(R.id.miniController1);
            VideoCaster.addMiniController(mMini, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem mediaRouteMenuItem = mMenu.findItem(R.id.media_route_menu_item);
        if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
            showCastTutorial();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balanced by decrementUiCounter in onPause, so each resumed activity adds exactly one to
        // the count.
        VideoCaster.getInstance().incrementUiCounter();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mCastConsumer == null) {
            mCastConsumer = new OnCast();
            mVideoCastManager.addVideoCastConsumer(mCastConsumer);
        }
    }

    @Override
    protected void onPause() {
        if (mCastConsumer != null) {
            mVideoCastManager.removeVideoCastConsumer(mCastConsumer);
            mCastConsumer = null;
        }

        VideoCaster.getInstance().decrementUiCounter();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mVideoCastManager.removeMiniController(mMini);
        VideoCaster.destroy();
        super.onDestroy();
    }

    protected void showCastTutorial() {
        SharedPreferences sharedPreferences = getSharedPreferences("NFLNOW_APP", 0);
        boolean showShowcase = sharedPreferences.getBoolean(PREF_SHOWCASE, true);

        if (showShowcase) {
            if (mShowcaseView == null) {
                // points at the right end of the action bar, where the cast button sits
                Target homeTarget = new Target() {
                    @Override
                    public Point getPoint() {
                        int actionBarSize = getSupportActionBar().getHeight();
                        // Centre of a square as wide as the action bar is high, at the right edge
                        // of the screen. With a width of 1080 and a bar height of 112, x = 1080 -
                        // 56 = 1024 and y = 56. The bar height is read each time the showcase asks
                        // for the point.
                        int x = getResources().getDisplayMetrics().widthPixels - actionBarSize / 2;
                        int y = actionBarSize / 2;
                        return new Point(x, y);
                    }
                };

                mShowcaseView = new ShowcaseView.Builder(this)
                        .setContentTitle("Touch to cast videos to your TV")
                        .singleShot(SHOWCASE_ID)
                        .setStyle(R.style.NFLNow_Showcase_Theme)
                        .setTarget(homeTarget)
                        .build();
                mShowcaseView.overrideButtonClick(new OnShowcaseClose());
            }
            // Brings back an overlay that hideCastTutorial made invisible when cast went away.
            if (mShowcaseView.getVisibility() == View.INVISIBLE) {
                mShowcaseView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideCastTutorial() {
        if (mShowcaseView != null) {
            mShowcaseView.setVisibility(View.INVISIBLE);
        }
    }

    private final class OnCast extends VideoCastConsumerImpl {

        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
            super.onCastAvailabilityChanged(castPresent);
            // Rebuilding the menu runs onPrepareOptionsMenu again, which can also call
            // showCastTutorial if the route item is now visible.
            invalidateOptionsMenu();
            LOG.d(TAG, "Cast status: %b", castPresent);

            if (castPresent) {
                showCastTutorial();
            } else {
                hideCastTutorial();
            }
        }

    }

    private final class OnShowcaseClose implements View.OnClickListener {
        @SuppressLint("CommitPrefEdits")
        @Override
        public void onClick(View v) {
            SharedPreferences sharedPreferences = getSharedPreferences("NFLNOW_APP", 0);
            // After this write, every later showCastTutorial call reads false and does nothing.
            sharedPreferences.edit().putBoolean(PREF_SHOWCASE, false).commit();
            mShowcaseView.hide();
        }
    }
}
