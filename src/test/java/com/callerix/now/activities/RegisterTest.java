/*
 * Drives sign-up end to end through the running app, with state held in mHost from AccountAppTest.
 * openRegistration starts the app, waits for the team rosters and opens the register screen from
 * the sign-in dialog. fillForm fills the account form and waits for its submit button to enable.
 * The tests then follow the register pager by its page index: one goes through all four pages to
 * the main screen and checks the favourites stored on the server, the other submits a taken e-mail
 * and checks that the form stays put.
 */
package com.callerix.now.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewRootImpl;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.db.nflnow.TeamRosterUtils;
import com.callerix.now.fragments.channel.ChannelBrowserFragment;
import com.callerix.now.sync.AccountAppTest;
import com.callerix.now.widgets.CountrySpinner;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * Registration from the sign-in dialog's "register": the account form, then the favourite teams,
 * the favourite players and the last page.
 */
public class RegisterTest extends AccountAppTest {

    @Test
    public void registerThroughAllPagesStoresFavourites() {
        RegisterActivity register = openRegistration();
        fillForm(register, "dora", "dora@example.com");
        // The United States, listed first, has a three-letter code like every other country.
        assertEquals("USA", ((CountrySpinner) register.findViewById(R.id.country)).getCountryCode());
        // Submitting the form does not move the pager at once, so the teams page is polled for
        // below rather than asserted.
        register.findViewById(R.id.sign_in_button).performClick();

        // Favourite teams
        GridView teams = (GridView) register.findViewById(R.id.gridview);
        mHost.waitFor("the teams page", TIMEOUT_MS, () -> pagerPage(register) == 1);
        // Looks the BRK tile up by adapter item, not by position, so the test does not depend on
        // the teams' order.
        for (int i = 0; i < teams.getAdapter().getCount(); i++) {
            if ("BRK".equals(teams.getAdapter().getItem(i))) {
                // Child index i matches adapter position i only while the grid shows its items
                // from position 0; the row id passed is just the position.
                teams.performItemClick(teams.getChildAt(i), i, i);
                break;
            }
        }
        register.findViewById(R.id.textViewNext).performClick();

        // Favourite players, from the roster autocomplete
        assertEquals(2, pagerPage(register));
        AutoCompleteTextView player = (AutoCompleteTextView) register.findViewById(R.id.player_name);
        // Android shows the window on top and gives it the input focus; a field suggests only there.
        ViewRootImpl root = register.getWindow().getDecorView().getViewRootImpl();
        root.dispatchAppVisibility(true);
        root.windowFocusChanged(true);
        // Lets the visibility and focus changes settle before the field takes focus, or the
        // suggestion popup has no focused window to appear in.
        mHost.idle();
        player.requestFocus();
        // Typing starts the roster filter; the popup shows once the filtered suggestions arrive,
        // hence the wait.
        player.setText("Carl");
        mHost.waitFor("the suggestions", TIMEOUT_MS, player::isPopupShowing);
        // The completion's position 0 picks the first suggestion in the popup; the stored player
        // id below comes from that roster entry, not from the text.
        player.onCommitCompletion(new CompletionInfo(0, 0, "Carl Brook"));
        mHost.idle();
        register.findViewById(R.id.button_next).performClick();

        assertEquals(3, pagerPage(register));
        register.findViewById(R.id.start_watching_button).performClick();
        // Waits for both MainActivity on top and the sign-in dialog gone, since either alone could
        // pass mid-transition.
        mHost.waitFor("the main screen", TIMEOUT_MS, () -> mHost.top() instanceof MainActivity && loginDialog() == null);
        assertTrue(mainFragment() instanceof ChannelBrowserFragment);
        assertEquals("Welcome dora", ((TextView) mHost.top().findViewById(R.id.welcome_username)).getText().toString());

        // The favourites reach the server after the main screen shows, so they are polled;
        // comparing the serialised arrays means the lists must hold exactly one team and one
        // player.
        mHost.waitFor("the stored favourites", TIMEOUT_MS, () -> {
            JsonObject favourites = storedPreferences().getAsJsonObject("favoritesPreferences");
            return favourites.get("favoriteTeams").toString().equals("[\"BRK\"]")
                    && favourites.get("favoritePlayers").toString().equals("[\"BRK200001\"]");
        });
    }

    @Test
    public void takenEmailShowsServerError() {
        RegisterActivity register = openRegistration();
        // The e-mail is the one other tests sign in with, while the username is new, so the
        // server's rejection concerns the address.
        fillForm(register, "alicia", "alice@example.com");
        register.findViewById(R.id.sign_in_button).performClick();

        mHost.waitFor("the error", TIMEOUT_MS, () -> PasswordRecoveryTest.hasText(
                register.findViewById(R.id.error_tooltip), "That e-mail address is already registered."));
        // Page 0 and the same top activity show the rejected submission neither advanced the pager
        // nor left the screen.
        assertEquals(0, pagerPage(register));
        assertTrue(mHost.top() == register);
    }

    /** Opens the registration from the sign-in dialog, once the team rosters are in. */
    private RegisterActivity openRegistration() {
        startApp();
        // Waits until the rosters hold BRK, which the teams page and the player suggestions rely
        // on later.
        mHost.waitFor("the rosters", TIMEOUT_MS, () -> TeamRosterUtils.getTeamAbbrList(mHost.top()).contains("BRK"));
        tapDrawerItem(R.id.signin);
        loginDialog().getView().findViewById(R.id.button_signin_register).performClick();
        mHost.idle();
        // The click starts a new activity; after idling, the top activity is cast on the
        // assumption that it is the register screen.
        return (RegisterActivity) mHost.top();
    }

    private void fillForm(RegisterActivity register, String username, String email) {
        text(register, R.id.firstname, "Dora");
        text(register, R.id.lastname, "Finch");
        text(register, R.id.email, email);
        text(register, R.id.username, username);
        text(register, R.id.password, "wrens-fan-4");
        select(register, R.id.month, 4);
        select(register, R.id.year, 30);
        select(register, R.id.day, 12);
        select(register, R.id.country, 1);
        // The submit button enables only when the form is valid, so this wait also proves every
        // field above was accepted.
        mHost.waitFor("the valid form", TIMEOUT_MS, () -> register.findViewById(R.id.sign_in_button).isEnabled());
    }

    private void text(RegisterActivity register, int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    private void select(RegisterActivity register, int id, int position) {
        ((Spinner) register.findViewById(id)).setSelection(position);
        // A spinner reports its new selection through a posted callback, so idling runs it before
        // the next field is set.
        mHost.idle();
    }

    private int pagerPage(RegisterActivity register) {
        // Pages count from 0: the form, the teams, the players, then the last page (3).
        return ((android.support.v4.view.ViewPager) register.findViewById(R.id.register_pager)).getCurrentItem();
    }
}
