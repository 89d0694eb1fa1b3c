/*
 * Content provider for the video, playlist and history contracts, built on ProviGen, which creates
 * tables and handles queries from the contract classes. The database file is "now_videos" at
 * schema version 1. onCreate gives each table one UNIQUE column with REPLACE on conflict, so
 * NowDBHelper inserts overwrite matching rows rather than failing. onUpgrade only adds missing
 * contract columns and keeps existing data.
 */
package com.callerix.now.db.now;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.callerix.now.db.now.contract.NowHistory;
import com.callerix.now.db.now.contract.NowPlaylist;
import com.callerix.now.db.now.contract.NowVideo;
import com.callerix.now.util.Logger;
import com.tjeannin.provigen.ProviGenOpenHelper;
import com.tjeannin.provigen.ProviGenProvider;
import com.tjeannin.provigen.helper.TableBuilder;
import com.tjeannin.provigen.helper.TableUpdater;

import java.util.Arrays;

public class NowProvider extends ProviGenProvider {

  private final static String TAG = "NowProvider";
  /**
   * Raising this runs onUpgrade, which can only add columns; any other schema change needs more
   * upgrade code.
   */
  private static final int SCHEMA_VERSION = 1;

  private final static Class[] sContracts = new Class[]{
          NowVideo.class,
          NowPlaylist.class,
          NowHistory.class};

  @Override
  public SQLiteOpenHelper openHelper(@NonNull Context context) {
    return new NowDBOpenHelper(context, "now_videos", null, SCHEMA_VERSION, sContracts);
  }

  @Override
  public Class[] contractClasses() {
    // Returns a copy so callers cannot change the shared array the open helper was built with.
    return Arrays.copyOf(sContracts, sContracts.length);
  }

  private final static class NowDBOpenHelper extends ProviGenOpenHelper {

    public NowDBOpenHelper(@NonNull Context context, @NonNull String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, Class[] contracts) {
      super(context, databaseName, factory, databaseVersion, contracts);
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase sqLiteDatabase) {
      Logger.d(TAG, "Creating the NFL Now database");
      // Each table's conflict column sets its identity: video_identifier for videos, channel for
      // playlists, key for history.
      new TableBuilder(NowVideo.class)
              .addConstraint("video_identifier", "UNIQUE", "REPLACE")
              .createTable(sqLiteDatabase);
      new TableBuilder(NowPlaylist.class)
              .addConstraint("channel", "UNIQUE", "REPLACE")
              .createTable(sqLiteDatabase);
      new TableBuilder(NowHistory.class)
              .addConstraint("key", "UNIQUE", "REPLACE")
              .createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase database, int oldVersion, int newVersion) {
      Logger.d(TAG, "Upgrading the NFL Now database");
      // Adds columns declared in a contract but missing from the table; it does not drop, rename
      // or change constraints on existing columns.
      TableUpdater.addMissingColumns(database, NowVideo.class);
      TableUpdater.addMissingColumns(database, NowPlaylist.class);
      TableUpdater.addMissingColumns(database, NowHistory.class);
    }
  }

  @Override
  public Cursor query(Uri uri, String[] cols, String where, String[] whereArgs, String sortOrder) {
    // Passes straight through to ProviGen's query with the same arguments.
    return super.query(uri, cols, where, whereArgs, sortOrder);
  }
}
