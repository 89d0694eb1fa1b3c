package com.callerix.now.db.nflnow;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.FilterQueryProvider;

import com.callerix.now.db.nflnow.contract.Player;
import com.callerix.now.db.nflnow.contract.TeamRoster;
import com.callerix.now.util.Lumberjack;

import java.util.ArrayList;
import java.util.List;

/** Helpful methods for quick access to data.
 *
 */
public final class TeamRosterUtils {
    private static final String TAG = "TeamRosterUtils";
    private final static Lumberjack LOG = new Lumberjack(false);

    /** Get a list of all the team abbreviations in the database.
     *
     * @param ctx Android Context.
     * @return a list of all the teams in the database.
     */
    public static List<String> getTeamAbbrList(@NonNull final Context ctx) {
        // A null cursor, when the provider cannot be reached, yields an empty list rather than
        // null.
        Cursor cursor = ctx.getApplicationContext().getContentResolver().query(
                TeamRoster.CONTENT_URI,
                new String[] { "team_abbr" },
                null,   // Selection
                null, // Selection Args
                null  // Sort order
        );
        List<String> items;
        if (null != cursor) {
            items = new ArrayList<>(cursor.getCount());
            // This relies on team_abbr being in the projection requested just above.
            int index = cursor.getColumnIndex("team_abbr");
            while (cursor.moveToNext()) {
                // No sort order is given, so list order follows the provider. Null or repeated
                // abbreviations are added as they are.
                String teamAbbr = cursor.getString(index);
                items.add(teamAbbr);
            }
            cursor.close();
        } else {
            items = new ArrayList<>(0);
        }
        return items;
    }

    /** Gets the full name of a team by abbreviation.
     *
     * @param ctx Android Context.
     * @param teamAbbr NFL Team Abbreviation.
     * @return Team Name, or null if not found.
     */
    @Nullable
    public static String getTeamNameUsingAbbreviation(@NonNull final Context ctx, @NonNull final String teamAbbr) {
        LOG.d(TAG, "Looking up full team name by abbr: %s", teamAbbr);
        String teamName = null;
        // The abbreviation is bound as an argument rather than pasted into the SQL.
        String selectString = String.format("%s = ?", "team_abbr");
        Cursor cursor = ctx.getApplicationContext().getContentResolver().query(
                TeamRoster.CONTENT_URI,
                null,
                selectString,
                new String[] { teamAbbr },
                null
        );
        if (null != cursor) {
            // If several rows share the abbreviation, only the first one returned is read.
            // team_abbr has no unique constraint.
            if (cursor.moveToNext()) {
                try {
                    // If the column is absent, the exception is caught and logged, and null is
                    // returned.
                    teamName = cursor.getString(cursor.getColumnIndex("team_full_name"));
                    LOG.d(TAG, "Team full name: %s", teamName);
                } catch (Exception e) {
                    LOG.e(TAG, e);
                }
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
        return teamName;
    }

    /** Gets the team nickname of a team by abbreviation.
     *
     * @param ctx Android Context.
     * @param teamAbbr NFL Team Abbreviation.
     * @return Team nickname, or null if not found.
     */
    @Nullable
    public static String getTeamNicknameUsingAbbreviation(@NonNull final Context ctx, @NonNull final String teamAbbr) {
        LOG.d(TAG, "Looking up team nickname by abbr: %s", teamAbbr);
        String teamName = null;
        String selectString = String.format("%s = ?", "team_abbr");
        Cursor cursor = ctx.getApplicationContext().getContentResolver().query(
                TeamRoster.CONTENT_URI,
                null,
                selectString,
                new String[]{teamAbbr},
                null
        );
        if (null != cursor) {
            if (cursor.moveToNext()) {
                try {
                    teamName = cursor.getString(cursor.getColumnIndex("team_nickname"));
                    LOG.d(TAG, "Team nickname: %s", teamName);
                } catch (Exception e) {
                    LOG.e(TAG, e);
                }
            }
            cursor.close();
        }
        return teamName;
    }

    /** Gets a list of all players in the database.
     *
     * @param ctx Android Context.
     * @return One list item per player.
     */
    public static List<Player> getAllPlayers(@NonNull final Context ctx) {
        LOG.d(TAG, "Finding all Players in DB.");
        // A null cursor yields an empty list, never null.
        Cursor cursor = ctx.getApplicationContext().getContentResolver().query(Player.CONTENT_URI, null, null, null, null);
        List<Player> players;
        if (null != cursor) {
            players = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Player player = Player.createFromCursor(cursor);
                players.add(player);
            }
            cursor.close();
        } else {
            players = new ArrayList<>(0);
        }
        LOG.d(TAG, "Returning %d Players.", players.size());
        return players;
    }

    /** Creates a Cursor over all Player entities.
     *
     * @param ctx Android Context.
     * @return The Player cursor, or null if the query failed.
     */
    public static Cursor createPlayerCursor(@NonNull final Context ctx) {
        // May return null. The caller owns the cursor and must close it.
        return ctx.getApplicationContext().getContentResolver().query(Player.CONTENT_URI, null, null, null, null);
    }

    /** Creates a FilterQueryProvider that matches Players by display name.
     *
     * @param ctx Android Context.
     * @return The filter query provider.
     */
    public static FilterQueryProvider createPlayerFilterQueryProvider(@NonNull final Context ctx) {
        return new PlayerFilterQueryProvider(ctx);
    }

    /**
     * Keeps the context it is given. Queries always go through its application context.
     */
    private static final class PlayerFilterQueryProvider implements FilterQueryProvider {
        private Context mContext;
        public PlayerFilterQueryProvider(@NonNull final Context ctx) {
            mContext = ctx;
        }

        @Override
        public Cursor runQuery(@Nullable CharSequence sequence) {
                Cursor cursor;
            // A null or empty filter returns every player.
            if (TextUtils.isEmpty(sequence)) {
                cursor = mContext.getApplicationContext().getContentResolver().query(Player.CONTENT_URI, null, null, null, null);
            } else {
                LOG.d(TAG, "Querying for player with name like: %s", sequence.toString());
                String selectString = String.format("%s LIKE ?", "display_name");
                // Wraps the input for a substring match. For example, "rod" becomes "%rod%" and
                // matches "Brodie". SQLite LIKE ignores ASCII case.
                String sqlFilter = "%" + sequence + "%";
                cursor = mContext.getApplicationContext().getContentResolver().query(Player.CONTENT_URI, null, selectString, new String[] { sqlFilter } , null);
                if (null != cursor) {
                    LOG.d(TAG, "Found %d matching players", cursor.getCount());
                }
            }
            // The caller takes ownership of the returned cursor.
            return cursor;
        }
    }

    /**
     * Only static helpers, so instances are never created.
     */
    private TeamRosterUtils() {

    }
}
