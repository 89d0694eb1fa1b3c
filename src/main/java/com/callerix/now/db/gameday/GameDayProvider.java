/*
 * Serves four game-day tables through a ProviGen content provider over a SQLite database named
 * "gameday". openHelper creates and stores the helper that bulkInsert writes through, so
 * openHelper must run before any bulk insert. sContractClasses feeds both the helper and
 * contractClasses, and the nested helper builds each table with a uniqueness rule on its key
 * column.
 */
package com.callerix.now.db.gameday;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.callerix.now.db.gameday.contract.GameDayVideo;
import com.callerix.now.db.gameday.contract.GameMatchup;
import com.callerix.now.db.gameday.contract.GameSchedule;
import com.callerix.now.db.gameday.contract.TeamStanding;
import com.callerix.now.util.Logger;
import com.tjeannin.provigen.ProviGenOpenHelper;
import com.tjeannin.provigen.ProviGenProvider;
import com.tjeannin.provigen.helper.TableBuilder;
import com.tjeannin.provigen.model.Contract;

import java.util.Arrays;

public class GameDayProvider extends ProviGenProvider {
    private static final String TAG = "GameDayProvider";

    private SQLiteOpenHelper mOpenHelper;

    /**
     * onCreate does not call super, so a class added here gets no table unless onCreate builds it
     * too.
     */
    private static Class[] sContractClasses = new Class[]{
            GameSchedule.class,
            GameDayVideo.class,
            GameMatchup.class,
            TeamStanding.class
    };
    /**
     * Inserts all values within a single transaction and notifies observers of the URI afterwards.
     *
     * @param uri    The URI where the items will be inserted.
     * @param valuesToInsert  An array of {@link ContentValues} objects.
     * @return  The number of items inserted.
     */
    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] valuesToInsert) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int returnCount = 0;
        // An unmatched URI gives null: the method logs, skips the transaction and the notify, and
        // returns 0.
        Contract contract = findMatchingContract(uri);
        if (null == contract) {
            Logger.e(TAG, "URI was not found!");
        } else {
            // If anything in the loop throws, endTransaction runs without
            // setTransactionSuccessful, so the whole batch rolls back and no notify is sent.
            db.beginTransaction();
            try {
                for (ContentValues value : valuesToInsert) {
                    long _id = db.insert(contract.getTable(), null, value);

                    // insert returns -1 for a failed row, which is then skipped rather than
                    // aborting the batch; 5 values with one failure return 4.
                    if (_id > -1) {
                        returnCount++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Observers are notified once per batch, even when nothing was inserted.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return returnCount;
    }

    @Override
    public SQLiteOpenHelper openHelper(@NonNull Context context) {
        mOpenHelper = new GameDayDBOpenHelper(
            context, "gameday", null, 1, sContractClasses);
        return mOpenHelper;
    }

    @Override
    public Class[] contractClasses() {
        // A copy keeps callers from altering sContractClasses.
        return Arrays.copyOf(sContractClasses, sContractClasses.length);
    }

    private static final class GameDayDBOpenHelper extends ProviGenOpenHelper {

        public GameDayDBOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version, Class[] contractClasses) {
            super(context, dbName, factory, version, contractClasses);
        }

        /**
         * Creates the database.
         *
         * @param db The database.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.d("provider", "Creating database");
            // UNIQUE with REPLACE makes SQLite delete the stored row with the same game_id before
            // inserting, so a re-sent game replaces its old row instead of duplicating it.
            new TableBuilder(GameSchedule.class)
                .addConstraint(GameSchedule.GAME_ID, "UNIQUE", "REPLACE")
                .createTable(db);
            // IGNORE keeps the first row for each cms_id and drops later rows with that cms_id.
            new TableBuilder(GameDayVideo.class)
                .addConstraint(GameDayVideo.CMS_ID, "UNIQUE", "IGNORE")
                .createTable(db);
            new TableBuilder(GameMatchup.class)
                .addConstraint(GameMatchup.GAME_ID, "UNIQUE", "REPLACE")
                .createTable(db);
            new TableBuilder(TeamStanding.class)
                .addConstraint(TeamStanding.TEAM_ID, "UNIQUE", "REPLACE")
                .createTable(db);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }


}
