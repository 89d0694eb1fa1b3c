/*
 * Describes one player row in the provider's player table and also serves as the Gson target for
 * player JSON. The annotated String constants name the table columns and their SQL types, while
 * createFromCursor turns the current cursor row back into an object. Identity for equals and
 * hashCode rests on the ESB id alone.
 */
package com.callerix.now.db.nflnow.contract;

import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;
import com.tjeannin.provigen.annotation.Id;

/**
 * Represent a single player on a {@link TeamRoster}
 */
public class Player {
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse("content://com.callerix.now.provider.nflnow/player");

    // Fields

    @Id
    @Column(value = Column.Type.INTEGER)
    public static final String ID = "_id";

    @Column(value = Column.Type.TEXT)
    public static final String ESB_ID = "esb_id";

    @Column(value = Column.Type.TEXT)
    public static final String DISPLAY_NAME = "display_name";

    @Column(value = Column.Type.TEXT)
    public static final String POSITION = "position";

    @Column(value = Column.Type.TEXT)
    public static final String TEAM_ID = "team_id";

    @Column(value = Column.Type.TEXT)
    public static final String TEAM_ABBR = "team_abbr";


    @Column(value = Column.Type.TEXT)
    public static final String TEAM_NICKNAME = "team_nickname";

    @Nullable
    public static Player createFromCursor(Cursor cursor) {
        // Returns null unless the cursor exists and sits on a row, so callers must move it first
        // with moveToFirst or moveToNext. A fresh cursor is before the first row and yields null.
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }

        final Player player = new Player();

        // Each column must be in the cursor's projection, because getColumnIndex gives -1 for an
        // absent one. The ESB_ID column, not the _id primary key, fills mId, so the row's _id is
        // never read here.
        int columnIndex = cursor.getColumnIndex(Player.ESB_ID);
        player.mId = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(Player.DISPLAY_NAME);
        player.mName = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(Player.POSITION);
        player.mPosition = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(Player.TEAM_ID);
        player.mTeamId = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(Player.TEAM_ABBR);
        player.mTeamAbbr = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(Player.TEAM_NICKNAME);
        player.mTeamNick = cursor.getString(columnIndex);
        
        return player;
    }

    /** ESB id of this player */
    @SerializedName("esbId")
    private String mId;

    /** Player name */
    @SerializedName("displayName")
    private String mName;

    /** Player position */
    @SerializedName("position")
    private String mPosition;

    /** What team this player is on */
    private String mTeamId;

    /** What team this player is on */
    private String mTeamAbbr;

    private String mTeamNick;

    @Nullable
    public String getId() {
        return mId;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    @Nullable
    public String getPosition() {
        return mPosition;
    }

    @Nullable
    public String getTeamId() {
        return mTeamId;
    }

    @Nullable
    public String getTeamAbbr() {
        return mTeamAbbr;
    }

    @Nullable
    public String getTeamNick() {
        return mTeamNick;
    }

    public void setTeamId(String teamId) {
        mTeamId = teamId;
    }

    public void setTeamAbbr(String teamAbbr) {
        mTeamAbbr = teamAbbr;
    }

    public void setTeamNick(String teamNick) {
        mTeamNick = teamNick;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null-id players as equal.
        return mId == null ? 0 : mId.hashCode();
    }

    @Override
    public boolean equals(Object anObject) {
        // Only mId is compared. Two players with esbId "X" but different names or positions are
        // equal, so a set keeps just one of them.
        if ((anObject != null) && (anObject instanceof Player)) {
            Player otherPlayer = (Player)anObject;
            if (mId == null) {
                return otherPlayer.mId == null;
            }
            return mId.equals(otherPlayer.mId);
        }
        return false;
    }
}
