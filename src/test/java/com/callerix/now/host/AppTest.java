package com.callerix.now.host;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.activities.SplashActivity;
import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.api.premium.EntitlementApiClient;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.login.LoginEvent;
import com.callerix.now.sync.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Base of the job tests: each runs the app from its launcher against the backend replacement,
 * serving a copy of the sample data that a test may change first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final long TIMEOUT_MS = 30000;

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    protected File mData;
    protected Host mHost;

    @Before
    public void startHost() throws IOException {
        mData = mTemp.newFolder("data");
        Path sample = Paths.get("stubs/backend/data");
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = mData.toPath().resolve(sample.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        prepareData();
        mHost = new Host(mData);
    }

    /** Changes the data before the backend serves it. */
    protected void prepareData() throws IOException {
    }

    @After
    public void stopHost() {
        mHost.stop();
        Host.newProcess();
    }

    /** Replaces a text in a data file. */
    protected void edit(String file, String from, String to) throws IOException {
        Path path = mData.toPath().resolve(file);
        String text = new String(Files.readAllBytes(path), "UTF-8");
        if (!text.contains(from)) {
            throw new AssertionError(file + " has no " + from);
        }
        Files.write(path, text.replace(from, to).getBytes("UTF-8"));
    }

    /** Starts the app from its launcher and waits for the main screen's first fragment. */
    protected MainActivity startApp() {
        mHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        mHost.waitFor("the main screen", TIMEOUT_MS, () -> mainFragment() != null);
        return (MainActivity) mHost.top();
    }

    /**
     * Signs in through the app's UserManager, as the sign-in dialog does, and waits until the
     * session and its entitlements are in.
     */
    protected void signIn(String user, String password) {
        UserManager.login(mHost.top(), user, password, null);
        mHost.waitFor("the sign-in", TIMEOUT_MS, () -> {
            LoginEvent event = CommBus.getInstance().getStickyEvent(LoginEvent.class);
            return event != null && event.getStatus() == LoginEvent.LoginStatus.LOGGED_IN;
        });
    }

    /**
     * Plays the store for the signed-in user, as on another of the user's devices: the store
     * confirms a paid purchase to the server, and the purchase request that the app's purchase
     * flow sends follows. The app hears of it when it next asks for its entitlement.
     */
    protected void subscribe() {
        mHost.server().confirmPurchase("test-purchase");
        new EntitlementApiClient().subscribeToPremiumContent(mHost.top(), "test-purchase").toBlocking().lastOrDefault(null);
    }

    /** The fragment the main screen shows, or null. */
    protected Fragment mainFragment() {
        return mHost.top() instanceof MainActivity
                ? ((MainActivity) mHost.top()).getSupportFragmentManager().findFragmentByTag("Main") : null;
    }

    /** Taps a row of a list or grid, scrolled into view first. */
    protected void tap(AdapterView<?> list, int position) {
        list.setSelection(position);
        mHost.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        mHost.idle();
    }

    /** Taps the home screen's tile of that channel once it shows. */
    protected void tapTile(String title) {
        final AdapterView<?> grid = (AdapterView<?>) mainFragment().getView().findViewById(R.id.channels_grid);
        mHost.waitFor("the " + title + " tile", TIMEOUT_MS, () -> position(grid, title) >= 0);
        tap(grid, position(grid, title));
    }

    private static int position(AdapterView<?> grid, String title) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof ChannelPayload && title.equals(((ChannelPayload) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the main screen's drawer, taps an item and lets the drawer close, running its slide
     * as frames would (the drawer posts its item's screen once it has closed).
     */
    protected void tapDrawerItem(int id) {
        DrawerLayout drawer = (DrawerLayout) mHost.top().findViewById(R.id.main_drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        mHost.waitFor("the drawer to open", TIMEOUT_MS, () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        mHost.top().findViewById(id).performClick();
        mHost.waitFor("the drawer to close", TIMEOUT_MS, () -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(GravityCompat.START);
        });
        // The drawer tells it has closed from a post of its own.
        mHost.idle();
    }
}
