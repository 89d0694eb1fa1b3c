/*
 * Serves the TeamRoster and Player tables through a ProviGen content provider over a SQLite
 * database named "nflnow". openHelper creates and keeps the helper that bulkInsert writes with, so
 * openHelper must have run before a bulk insert. bulkInsert batches rows in one transaction and,
 * unlike the gameday provider, passes over null entries. The nested helper builds each table with
 * a UNIQUE REPLACE constraint on its key column.
 */
package com.callerix.now.db.nflnow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.callerix.now.db.nflnow.contract.Player;
import com.callerix.now.db.nflnow.contract.TeamRoster;
import com.callerix.now.util.Logger;
import com.tjeannin.provigen.ProviGenOpenHelper;
import com.tjeannin.provigen.ProviGenProvider;
import com.tjeannin.provigen.helper.TableBuilder;
import com.tjeannin.provigen.model.Contract;

import java.util.Arrays;

public class NflNowProvider extends ProviGenProvider {
    private static final String TAG = "NflNowProvider";

    private SQLiteOpenHelper mOpenHelper;

    private static Class[] sContractClasses = new Class[]{
            TeamRoster.class, Player.class
    };

    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] valuesToInsert) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int returnCount = 0;
        // A URI matching no contract is logged, returns 0, and sends no change notification.
        Contract contract = findMatchingContract(uri);
        if (null == contract) {
            Logger.e(TAG, "Unable to find URI.");
        } else {
            db.beginTransaction();
            try {
                for (ContentValues value : valuesToInsert) {
                    // Null entries are skipped and not counted, so {a, null, b} with both inserts
                    // succeeding returns 2.
                    if (null == value) {
                        continue;
                    }

                    long _id = db.insert(contract.getTable(), null, value);

                    // insert returns -1 when a row fails; that row is left out of the count, and
                    // the rest of the batch still commits.
                    if (_id > -1) {
                        returnCount++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return returnCount;
    }

    @Override
    public SQLiteOpenHelper openHelper(@NonNull Context context) {
        mOpenHelper = new NflNowDBOpenHelper(
                context, "nflnow", null, 1, sContractClasses);
        return mOpenHelper;
    }

    @Override
    public Class[] contractClasses() {
        // Returns a copy, so callers cannot change sContractClasses.
        return Arrays.copyOf(sContractClasses, sContractClasses.length);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    private static final class NflNowDBOpenHelper extends ProviGenOpenHelper {

        public NflNowDBOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version, Class[] contractClasses) {
            super(context, dbName, factory, version, contractClasses);
        }

        /**
         * Creates the database.
         *
         * @param db The database.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.d("provider", "Creating NflNow database");
            // REPLACE makes a re-inserted team_id overwrite the stored roster row; onCreate does
            // not call super, so only these two tables are built.
            new TableBuilder(TeamRoster.class)
                    .addConstraint("team_id", "UNIQUE", "REPLACE")
                    .createTable(db);
            // esb_id is the key for players: a row with a stored esb_id replaces the older one.
            new TableBuilder(Player.class)
                    .addConstraint("esb_id", "UNIQUE", "REPLACE")
                    .createTable(db);
        }
    }
}
