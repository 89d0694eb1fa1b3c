/*
 * Checks that settings pages send the user's choices to the server's stored preferences and show
 * them again. Each test starts the app, usually signs in, opens a page through openSettingsPage,
 * then polls storedPreferences for the JSON the app sent. Favourite teams are read through
 * teamsShown from the horizontal list's adapter, whose last item is the PLACEHOLDER add tile, and
 * chosen in the selector grid through tapTeam. prepareData empties a fantasy team list in the
 * sample users, so the fantasy test can see the team it picks being stored. An anonymous user
 * tapping the add tile meets the sign-in dialog.
 */
package com.callerix.now.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.db.nflnow.TeamRosterUtils;
import com.callerix.now.events.fantasy.FantasyLoginEvent;
import com.callerix.now.fragments.settings.favorites.SettingsFavoritesFragment;
import com.callerix.now.sync.AccountAppTest;
import com.callerix.now.sync.identity.Me;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;

/**
 * Settings from the drawer: favourite teams, fantasy and alerts, each stored by the preferences
 * service; an anonymous user is sent to sign in.
 */
public class SettingsTest extends AccountAppTest {

    @Override
    protected void prepareData() throws IOException {
        // The replacement is literal, so users.json must hold this exact text; the list becomes
        // empty.
        edit("users.json", "\"fantasyTeams\": [{ \"leagueId\": \"101\", \"teamId\": \"1\" }]", "\"fantasyTeams\": []");
    }

    @Test
    public void favouriteTeamChangesAreStoredAndShownOnReopening() {
        startApp();
        signIn("alice@example.com", "owls-fan-1");
        openSettingsPage(R.id.favorites);
        // The signed-in user starts with one team, AVA, followed by the PLACEHOLDER add tile.
        mHost.waitFor("alice's teams", TIMEOUT_MS, () -> teamsShown().equals(List.of("AVA", "PLACEHOLDER")));

        // The add tile opens the team selector, once the rosters are in: add one team, remove the other.
        mHost.waitFor("the rosters", TIMEOUT_MS, () -> TeamRosterUtils.getTeamAbbrList(mHost.top()).contains("BRK"));
        // Child 1 is the add tile, after the single team.
        favouriteTeams().getChildAt(1).performClick();
        mHost.idle();
        GridView grid = (GridView) mHost.top().findViewById(R.id.gridview);
        // Tapping BRK adds it and tapping AVA, already chosen, removes it, so the stored list
        // becomes just BRK.
        tapTeam(grid, "BRK");
        tapTeam(grid, "AVA");
        // Polls the server's copy, since the save reaches it after the taps return.
        mHost.waitFor("the stored teams", TIMEOUT_MS, () -> storedPreferences().getAsJsonObject("favoritesPreferences")
                .getAsJsonArray("favoriteTeams").toString().equals("[\"BRK\"]"));
        // Back leaves the selector for the favourites page, which then lists the new choice.
        mHost.top().onBackPressed();
        mHost.waitFor("the chosen teams", TIMEOUT_MS, () -> teamsShown().equals(List.of("BRK", "PLACEHOLDER")));

        // Opens the page again, so the check covers what it shows when built anew.
        openSettingsPage(R.id.favorites);
        mHost.waitFor("the stored teams shown", TIMEOUT_MS, () -> teamsShown().equals(List.of("BRK", "PLACEHOLDER")));
    }

    @Test
    public void fantasyTeamChoiceAndFantasyOffAreStored() {
        startApp();
        signIn("bruno@example.com", "foxes-fan-2");
        // Waits for the fantasy token, so the fantasy page opens with the user logged into
        // fantasy.
        mHost.waitFor("the fantasy login", TIMEOUT_MS, () -> Me.getMe().getFantasyToken() != null);
        openSettingsPage(R.id.fantasy);
        ListView teams = (ListView) mHost.top().findViewById(R.id.fantasy_list);
        // This user has one fantasy team listed.
        mHost.waitFor("bruno's fantasy team", TIMEOUT_MS, () -> teams.getChildCount() == 1);
        Switch fantasy = (Switch) mHost.top().findViewById(R.id.fantasy_toggle);
        // The master switch is waited for rather than asserted at once, as it may be set after the
        // page shows.
        mHost.waitFor("fantasy shown on", TIMEOUT_MS, fantasy::isChecked);

        ((Switch) teams.getChildAt(0).findViewById(R.id.fantasy_team_switch)).performClick();
        // Turning the team's own switch on stores it as league 101, team 1 in fantasyPreferences.
        mHost.waitFor("the stored team", TIMEOUT_MS, () -> storedPreferences().getAsJsonObject("fantasyPreferences")
                .getAsJsonArray("fantasyTeams").toString().equals("[{\"leagueId\":\"101\",\"teamId\":\"1\"}]"));
        // Switching the master toggle off stores includeFantasy as false.
        fantasy.performClick();
        mHost.waitFor("fantasy stored off", TIMEOUT_MS, () -> !storedPreferences()
                .getAsJsonObject("fantasyPreferences").get("includeFantasy").getAsBoolean());
    }

    @Test
    public void userWithoutFantasyAccountIsOfferedToJoin() {
        startApp();
        signIn("alice@example.com", "owls-fan-1");
        // This user has no fantasy account: the fantasy login event arrives with isFantasyUser
        // false.
        mHost.waitFor("the fantasy login", TIMEOUT_MS, () -> FantasyLoginEvent.getLatestFantasyLoginEvent() != null);
        assertFalse(FantasyLoginEvent.getLatestFantasyLoginEvent().isFantasyUser());
        openSettingsPage(R.id.fantasy);
        // Without a fantasy account the master switch is disabled.
        assertFalse(mHost.top().findViewById(R.id.fantasy_toggle).isEnabled());

        mHost.top().findViewById(R.id.static_signup_link).performClick();
        mHost.idle();
        // The sign-up link's intent is the first one the host recorded as leaving the app.
        assertTrue(mHost.externalIntents.get(0).getData().toString().startsWith("http://www.league.example/m/ff"));
    }

    @Test
    public void pushSwitchedOffIsStoredAndShown() {
        startApp();
        signIn("alice@example.com", "owls-fan-1");
        openSettingsPage(R.id.alerts);
        Switch push = (Switch) mHost.top().findViewById(R.id.settings_alerts_push_switch);
        // Push alerts start on.
        assertTrue(push.isChecked());

        push.performClick();
        // Switching push off stores PUSH_TYPE in the excluded notifications list.
        mHost.waitFor("the stored exclusion", TIMEOUT_MS, () -> storedPreferences().getAsJsonObject("messaging")
                .getAsJsonArray("excludedNotifications").toString().equals("[\"PUSH_TYPE\"]"));

        openSettingsPage(R.id.alerts);
        Switch reopened = (Switch) mHost.top().findViewById(R.id.settings_alerts_push_switch);
        // The reopened switch shows the stored exclusion once the preferences are loaded.
        mHost.waitFor("the exclusion shown", TIMEOUT_MS, () -> !reopened.isChecked());
        TextView label = (TextView) mHost.top().findViewById(R.id.settings_alerts_push_text_view);
        // The label is compared with the app's push-notification-on string resource.
        assertEquals(mHost.top().getString(R.string.settings_alerts_push_notification_on), label.getText().toString());
    }

    @Test
    public void anonymousUserChoosingTeamsIsSentToSignIn() {
        startApp();
        openSettingsPage(R.id.favorites);
        // An anonymous user sees only the add tile.
        mHost.waitFor("the empty teams", TIMEOUT_MS, () -> teamsShown().equals(List.of("PLACEHOLDER")));

        // Child 0 is then the add tile. Its tap shows the sign-in dialog while the favourites page
        // stays.
        favouriteTeams().getChildAt(0).performClick();
        mHost.idle();
        assertNotNull(loginDialog());
        assertTrue(mainFragment() instanceof SettingsFavoritesFragment);
    }

    /** Opens Settings from the drawer, then a page of its menu (a screen of its own on a phone). */
    private void openSettingsPage(int item) {
        tapDrawerItem(R.id.settings);
        // The page item is looked up in the top activity after the drawer tap; idle lets the page
        // switch finish.
        mHost.top().findViewById(item).performClick();
        mHost.idle();
    }

    private HListView favouriteTeams() {
        return (HListView) mHost.top().findViewById(R.id.favorite_teams);
    }

    /**
     * Reads the adapter's items, not the laid-out children. It returns an empty list while the
     * list view isn't there yet, so waits can poll it from the start.
     */
    private List<String> teamsShown() {
        List<String> teams = new ArrayList<>();
        HListView list = favouriteTeams();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            teams.add((String) list.getAdapter().getItem(i));
        }
        return teams;
    }

    /**
     * Clicks the grid child at the same position as the matching adapter item, so that team must
     * be among the laid-out children; the id passed is the position. Throws an AssertionError if
     * no item equals the abbreviation.
     */
    private void tapTeam(GridView grid, String team) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (team.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no team " + team);
    }
}
