/*
 * Shows a horizontal strip of game-day highlight videos next to a timeline scrubber and keeps the
 * two in step. Nothing loads until a GameWeekSelectionEvent arrives. changeGameDayWeek then starts
 * or restarts cursor loaders for five things: the week's schedule (drawn on the timeline bar), its
 * videos (fed to the adapter and the shared playlist queue), a timestamp-only copy for the
 * timeline graph, per-filter counts for the radio labels, and a count of videos newer than a
 * remembered time. Dragging the scrubber moves the strip to the first later video, and scrolling
 * the strip after a touch moves the scrubber. While resumed, a main-thread runnable caps the
 * scrubber at the current time for the current week and shows a new-video badge once the user has
 * moved more than two minutes back.
 */
package com.callerix.now.fragments.gameday;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.PicLoader;
import com.callerix.now.data.playlists.GameDayPlaylistQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.gameday.contract.GameDayVideo;
import com.callerix.now.db.gameday.contract.GameSchedule;
import com.callerix.now.db.now.HistoryHelper;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.gameday.GameWeekSelectionEvent;
import com.callerix.now.events.gameday.IsGameInProgressEvent;
import com.callerix.now.events.video.ForwardEvent;
import com.callerix.now.events.video.player.PlayVideoEvent;
import com.callerix.now.events.video.player.VideoWatchedEvent;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.fragments.gameday.callbacks.GamedayScheduleCursorLoaderCallback;
import com.callerix.now.fragments.gameday.callbacks.GamedayVideoCursorLoaderCallback;
import com.callerix.now.fragments.gameday.helpers.PreSeason;
import com.callerix.now.fragments.gameday.helpers.RegularSeason;
import com.callerix.now.models.Video;
import com.callerix.now.ui.gameday.TimeLineBar;
import com.callerix.now.ui.gameday.TimeLineLayout;
import com.callerix.now.util.GameDayVideoToNflVideo;
import com.callerix.now.util.Logger;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for its own timeline layout and gallery, so the selection, scrub-time and
 * bleeding-edge fields below are shared by these listeners, the loader callbacks, the bus handlers
 * and the ticking runnable.
 */
public class GameDayTimeLineFragment extends BaseFragment implements TimeLineLayout.OnTimeLineSeekBarChangeListener, AbsHListView.OnScrollListener, View.OnTouchListener {
    private static final String TAG = "GameDayTimeLineFragment";
    /**
     * Loader ids. LOADER_GAMEDAY_VIDEO and LOADER_GAMEDAY_VIDEO_GRAPH share one callback that
     * branches on the id, and the three filter-count ids share another.
     */
    private static final int LOADER_GAMEDAY_VIDEO = 1;
    private static final int LOADER_GAMEDAY = 2;
    private static final int LOADER_FILTER_BIG_PLAY_COUNT = 3;
    private static final int LOADER_FILTER_TOUCHDOWN_COUNT = 4;
    private static final int LOADER_FILTER_TOTAL_COUNT = 5;
    private static final int LOADER_GAMEDAY_VIDEO_GRAPH = 6;
    private static final int LOADER_GAMEDAY_NEWEST_VIDEO_COUNT = 7;

    /**
     * In minutes: a video at 7:44 floors to the 7:30 segment, so videos at 7:31 and 7:44 share one
     * divider and one time label.
     */
    private static final int MINUTE_INCREMENT = 15; // Groups videos into window of time this wide
    private static final String TIME_ZONE = "America/New_York";
    private static final String BUNDLE_ARG_GAME_WEEK = "game_week";
    private static final String BUNDLE_FILTER = "filter";

    private HListView mGallery;
    private SimpleCursorAdapter mGamedayVideoAdapter;
    private TimeLineLayout mTimeLineLayout;
    private Time mSingleGameTime = new Time();
    /**
     * Stays -1 until the user drags the scrubber. At -1 the runnable's difference from now is
     * huge, so it never pins the scrubber to the live time.
     */
    private long mUserSelectedTime = -1l;
    /**
     * Set on any touch of the gallery and cleared when the user moves the scrubber. Only while it
     * is true do gallery scrolls move the scrubber.
     */
    private boolean mUserScrolled;
    /**
     * Adapter position of the row showing the now-playing marker, or -1 for none. The binder
     * compares each cursor position against it.
     */
    private int mSelectedRow;
    /**
     * Checked radio button id, passed under BUNDLE_FILTER whenever the video loader restarts so
     * the strip keeps its filter across week changes.
     */
    private int mFilter = R.id.filter_total_highlights;
    private RadioGroup mFilterGroup;
    private GameDayPlaylistQueue mPlaylistQueue = GameDayPlaylistQueue.getInstance();
    /**
     * Null until the first week selection event; initLoaders waits for it because every loader
     * query needs the week.
     */
    private GameWeek mSelectedGameWeek;
    private Handler mMainThreadHandler = new Handler();

    private View mScrubbingOverlay;
    private TextView mScrubbingOverlayTextView;
    private static final String BUNDLE_LAST_GAME_HIGHLIGHT_TIME = "last_highlight";

    private HistoryHelper mHistoryHelper;
    /**
     * Upper bound for scrubbing on a game-day week, refreshed by the runnable to the current
     * whole-second time.
     */
    private long mMaxAllowedScrubTime;
    /**
     * Count of videos newer than mBleedingEdgeTimeWhenUserScrubbedAway, written by the
     * newest-video loader and shown as the badge value.
     */
    private int mNewVideosAvailable;
    /**
     * True after the user scrubs more than two minutes behind the cap, and cleared on returning
     * within two minutes. mBleedingEdgeTimeWhenUserScrubbedAway keeps the cap at the moment of
     * leaving and anchors the badge.
     */
    private boolean mUserScrubbedAwayFromBleedingEdge;
    private long mBleedingEdgeTimeWhenUserScrubbedAway;

    /**
     * Binds each mapped view itself and returns true. Returning false lets SimpleCursorAdapter's
     * default binding apply. mCal is shared state: showSplitter leaves it at the current row's
     * segment start, and the time case then formats that value.
     */
    private SimpleCursorAdapter.ViewBinder mViewBinder = new SimpleCursorAdapter.ViewBinder() {

        private Calendar mCal = Calendar.getInstance();
        // Twelve-hour clock with no AM/PM marker.
        private SimpleDateFormat mSdf = new SimpleDateFormat("h:mm");

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            boolean isViewBound = false;

            switch (view.getId()) {
                case R.id.game_day_item_divider:
                    // Looks the time column up by name because the divider is mapped to the _ID
                    // column. If the column is absent, the divider is hidden.
                    int arrivalTimeColumnIdx = cursor.getColumnIndex("event_occurred_date");
                    boolean newArrivalhour = (arrivalTimeColumnIdx != -1 && showSplitter(cursor, arrivalTimeColumnIdx, false));
                    // INVISIBLE rather than GONE keeps every item the same width.
                    view.setVisibility(newArrivalhour ? View.VISIBLE : View.INVISIBLE);
                    isViewBound = true; // return true because the data was bound to the Views
                    break;

                case R.id.game_day_item_time:
                    TextView gameTimeView = (TextView) view;
                    // Passing true makes row 0 also load mCal. For later rows, showSplitter's last
                    // getAdjustedMinutes call is on the current row, so mCal holds its segment
                    // start. Rows at 1:02 and 1:14 share the 1:00 segment, so the second is blank,
                    // while a row at 1:16 shows "1:15".
                    if (showSplitter(cursor, columnIndex, true)) {
                        gameTimeView.setText(mSdf.format(mCal.getTime()));
                    } else {
                        gameTimeView.setText("");
                    }
                    isViewBound = true; // return true because the data was bound to the Views
                    break;

                case R.id.game_day_item_image:
                    // A negative column index or a cursor not on a row falls back to the
                    // placeholder instead of reading a column.
                    if (columnIndex < 0 || cursor == null || cursor.isAfterLast() || cursor.isBeforeFirst()) {
                        Logger.d(TAG, "Unable to load game day image. Using placeholder.");
                        ImageView imageView = (ImageView) view;
                        imageView.setImageResource(R.drawable.nflvideo_placeholder);
                        isViewBound = true;
                        break;
                    }

                    String imageUrl = cursor.getString(columnIndex);
                    ImageView imageView = (ImageView) view;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        PicLoader.loadImage(imageUrl, imageView);
                    } else {
                        imageView.setImageResource(R.drawable.nflvideo_placeholder);
                    }

                    isViewBound = true; // return true because the data was bound to the Views
                    break;

                case R.id.game_day_item_viewed_overlay:
                    // Returning false here hands the view to the adapter's default binding.
                    if (cursor.isBeforeFirst()) {
                        Logger.d(TAG, "No Game Day Item Viewed. Cursor ignored.");
                        isViewBound = false;
                        break;
                    }

                    // The watched column is 1 once a video has been watched; see the update in the
                    // VideoWatchedEvent handler.
                    int viewed = cursor.getInt(columnIndex);
                    view.setVisibility(viewed == 1 ? View.VISIBLE : View.INVISIBLE);
                    isViewBound = true; // return true because the data was bound to the Views
                    break;

                case R.id.game_day_item_now_playing:
                    // Mapped to cms_id but ignores it: the marker depends only on whether this
                    // row's position is mSelectedRow.
                    int pos = cursor.getPosition();
                    view.setVisibility(mSelectedRow == pos ? View.VISIBLE : View.INVISIBLE);
                    isViewBound = true; // return true because the data was bound to the Views
                    break;

                case R.id.game_day_item_title:
                    TextView textView = (TextView) view;
                    String title = cursor.getString(columnIndex);
                    // Summary is read by name since only the title column is mapped to this view.
                    int summaryIndex = cursor.getColumnIndex("summary");
                    String summary = cursor.getString(summaryIndex);
                    SpannableStringBuilder sb = new SpannableStringBuilder(title);
                    // Same case-insensitive substring test as the touchdown filter query, so rows
                    // with the icon match that filter. "2 TD pass" lowercases to contain "td".
                    if (!TextUtils.isEmpty(summary) && (summary.toLowerCase().contains("touchdown") || summary.toLowerCase().contains("td"))) {
                        // Two spaces are inserted: the span replaces the first with the icon and
                        // the second separates it from the title.
                        sb.insert(0, "  ");
                        ImageSpan is = new ImageSpan(getActivity(), R.drawable.touchdown_indicator, ImageSpan.ALIGN_BASELINE);
                        sb.setSpan(is, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    textView.setText(sb, TextView.BufferType.SPANNABLE);
                    isViewBound = true; // return true because the data was bound to the Views
                    break;
            }
            return isViewBound;
        }

        // Returns true for the first row or when this row's segment differs from the previous
        // row's. It steps the cursor back one row and forward again, so the cursor ends on the row
        // it started on. When pos is 0 it returns early without moving.
        private boolean showSplitter(Cursor cursor, int columnIndex, boolean forceCalUpdate) {
            int selPos = cursor.getPosition();
            if (selPos == 0) {
                if (forceCalUpdate) {
                    getAdjustedMinutes(cursor.getLong(columnIndex));
                }
                return true;
            }
            cursor.moveToPrevious();
            long lastTime = getAdjustedMinutes(cursor.getLong(columnIndex));
            cursor.moveToNext();
            long selectionTime = getAdjustedMinutes(cursor.getLong(columnIndex));
            return selectionTime != lastTime;
        }

        // Floors the timestamp to the start of its segment and leaves mCal set to that instant.
        // 9:47:33.250 gives minute 47, then (47/15)*15 = 45, then 9:45:00.000. The seconds and
        // milliseconds are cleared so two rows in one segment compare equal.
        private long getAdjustedMinutes(long dbDate) {
            mCal.setTimeInMillis(dbDate);
            int minutes = mCal.get(Calendar.MINUTE);
            int firstInSegment = (minutes / MINUTE_INCREMENT) * MINUTE_INCREMENT;
            mCal.set(Calendar.MINUTE, firstInSegment);
            mCal.set(Calendar.SECOND, 0);
            mCal.set(Calendar.MILLISECOND, 0);
            return mCal.getTimeInMillis();
        }
    };

    // Simple class to hold info on week selection for Callbacks.
    public static class GameWeek implements Parcelable {
        public String season;
        public String seasonType;
        public int week;
        // UI Flag
        public boolean isGameDay;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.season);
            dest.writeString(this.seasonType);
            dest.writeInt(this.week);
            // The boolean goes through the parcel as one byte: 1 for true, 0 for false.
            dest.writeByte((byte) (this.isGameDay ? 0x01 : 0x00));
        }

        public GameWeek() {
        }

        private GameWeek(Parcel in) {
            this.season = in.readString();
            this.seasonType = in.readString();
            this.week = in.readInt();
            this.isGameDay = in.readByte() != 0x00;
        }

        /**
         * The CREATOR field is what Bundle.getParcelable uses to rebuild the object.
         */
        public static Parcelable.Creator<GameWeek> CREATOR = new Parcelable.Creator<GameWeek>() {
            @Override
            public GameWeek createFromParcel(Parcel source) {
                return new GameWeek(source);
            }

            @Override
            public GameWeek[] newArray(int size) {
                return new GameWeek[size];
            }
        };
    }

    /**
     * Counts the week's videos whose event time is strictly after BUNDLE_LAST_GAME_HIGHLIGHT_TIME
     * and stores the count in mNewVideosAvailable for the badge.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mNewestVideoLoaderCallback = new GamedayVideoCursorLoaderCallback() {
        private GameWeek mLoaderGameweek;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (args == null) {
                args = new Bundle();
            }
            // The raw parcelable is kept before the default is substituted, and onLoadFinished
            // reads isGameDay from it.
            GameWeek week = args.getParcelable(BUNDLE_ARG_GAME_WEEK);
            mLoaderGameweek = week;
            if (week == null) {
                week = new GameWeek();
            }
            // The key defaults to now when missing. Callers always supply
            // mBleedingEdgeTimeWhenUserScrubbedAway, which is 0 until the user first scrubs away,
            // so the first count covers every video of the week.
            long lastVideoTime = args.getLong(BUNDLE_LAST_GAME_HIGHLIGHT_TIME, System.currentTimeMillis());

            // The aggregate projection returns one row with one column, which onLoadFinished reads
            // at index 0.
            String[] projection = new String[]{"count( event_occurred_date )"};
            StringBuilder whereClause = getWhereClause();
            // The extra placeholder is appended after the base clause, so its argument must be
            // added after the base arguments to line up.
            whereClause.append(" AND ").append("event_occurred_date").append(" > ? ");
            ArrayList<String> whereParms = getWhereClauseArgs(week);
            whereParms.add(String.valueOf(lastVideoTime));

            return new CursorLoader(getActivity(), GameDayVideo.CONTENT_URI,
                    projection,
                    whereClause.toString(),
                    whereParms.toArray(new String[whereParms.size()]),
                    "event_occurred_date ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Only current weeks update the count; other weeks leave the previous value.
            if (mLoaderGameweek.isGameDay) {
                data.moveToFirst();
                mNewVideosAvailable = data.getInt(0);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Serves two loaders: LOADER_GAMEDAY_VIDEO gets full rows for the strip and queue, and
     * LOADER_GAMEDAY_VIDEO_GRAPH gets event times only for the graph.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mGamedayVideoLoaderCallback = new GamedayVideoCursorLoaderCallback() {
        private GameWeek mLoaderGameweek;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            if (args == null) {
                args = new Bundle();
            }
            GameWeek week = args.getParcelable(BUNDLE_ARG_GAME_WEEK);
            mLoaderGameweek = week;
            if (week == null) {
                week = new GameWeek();
            }

            // A null projection returns all columns. The adapter mapping, the binder's summary
            // lookup and the cursor-to-video conversion all need them.
            String[] projection = null;
            if (LOADER_GAMEDAY_VIDEO_GRAPH == id) {
                projection = new String[]{
                        "event_occurred_date",
                };
            }

            StringBuilder whereClause = getWhereClause();

            ArrayList<String> whereClauseArgs = getWhereClauseArgs(week);

            // With no filter in the bundle, as for the graph loader, all highlights are returned.
            int filterType = args.getInt(BUNDLE_FILTER, R.id.filter_total_highlights);

            switch (filterType) {
                // These clauses are fixed text added after the base clause. They match the count
                // loader's clauses, so each button's label count equals the rows the filter shows.
                case R.id.filter_big_plays:
                    whereClause.append(" AND ").append("sub_type").append(" LIKE '%BIG_PLAY%' ");
                    break;

                case R.id.filter_touchdowns:
                    whereClause.append(" AND (").append("summary").append(" LIKE '%touchdown%' ");
                    whereClause.append(" OR ").append("summary").append(" LIKE '%td%')");
                    break;
                case R.id.filter_total_highlights:
                default:
            }

            // Ascending time order is required by showSplitter's segment comparison and by the
            // scan in onStopTrackingTouch.
            String sortOrder = "event_occurred_date ASC";

            return new CursorLoader(getActivity(), GameDayVideo.CONTENT_URI, projection, whereClause.toString(), whereClauseArgs.toArray(new String[whereClauseArgs.size()]), sortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            Logger.d(TAG, "onLoadFinished: %d", cursor.getCount());
            switch (loader.getId()) {
                case LOADER_GAMEDAY_VIDEO:

                    mGamedayVideoAdapter.swapCursor(cursor);

                    // Reads the last posted in-progress event and treats its absence as not in
                    // progress.
                    IsGameInProgressEvent isGameInProgressEvent = CommBus.getInstance().getStickyEvent(IsGameInProgressEvent.class);
                    boolean isGameInProgress = (isGameInProgressEvent == null) ? false : isGameInProgressEvent.isGameInProgress();

                    mGamedayVideoAdapter.swapCursor(cursor);
                    // The queue gets the same cursor as the adapter, so queue positions equal
                    // strip positions. postPlayEvent and the bus handlers rely on this.
                    mPlaylistQueue.setDataCursor(cursor, isGameInProgress);
                    QueueMaster.getInstance().loadPlaylistQueue(mPlaylistQueue, true);
                    QueueMaster.getInstance().allowPlayback(true);
                    break;

                case LOADER_GAMEDAY_VIDEO_GRAPH:
                    TimeLineBar timeLineBar = (TimeLineBar) mTimeLineLayout.findViewById(R.id.gameday_timeline_bar);
                    // Season type "PRE" selects the pre-season graph layout; every other type uses
                    // the regular-season layout.
                    if ("PRE".equals(mLoaderGameweek.seasonType)) {
                        new PreSeason.TimeLineGraphBuilder(timeLineBar).build(cursor);
                    } else {
                        RegularSeason.TimeLineGraphBuilder builder = new RegularSeason.TimeLineGraphBuilder((TimeLineBar) mTimeLineLayout.findViewById(R.id.gameday_timeline_bar));
                        builder.build(cursor);
                    }
                    break;

            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Only the strip's cursor is released; the graph's cursor is consumed once in
            // onLoadFinished.
            if (LOADER_GAMEDAY_VIDEO == loader.getId()) {
                mGamedayVideoAdapter.swapCursor(null);
            }
        }
    };


    /**
     * Loads the week's schedule sorted by game_time_iso and builds the timeline bar's game layout
     * from it.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mGameScheduleCallback = new GamedayScheduleCursorLoaderCallback() {
        private GameWeek mLoaderGameweek;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (args == null) {
                args = new Bundle();
            }
            GameWeek week = args.getParcelable(BUNDLE_ARG_GAME_WEEK);
            if (week == null) {
                week = new GameWeek();
            }
            // Unlike the video callbacks, this stores the defaulted week, not the raw parcelable.
            mLoaderGameweek = week;
            StringBuilder whereClause = getWhereClause();
            ArrayList<String> whereClauseArgs = getWhereClauseArgs(week);
            String sortOrder = "game_time_iso ASC";

            return new CursorLoader(getActivity(), GameSchedule.CONTENT_URI, null, whereClause.toString(), whereClauseArgs.toArray(new String[whereClauseArgs.size()]), sortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            TimeLineBar timeLineBar = (TimeLineBar) mTimeLineLayout.findViewById(R.id.gameday_timeline_bar);

            if ("PRE".equals(mLoaderGameweek.seasonType)) {
                // The pre-season builder also receives the week; the regular-season builder takes
                // only the cursor.
                new PreSeason.TimeLineBuilder(timeLineBar).week(mLoaderGameweek).build(cursor);
            } else {
                RegularSeason.TimeLineBuilder builder = new RegularSeason.TimeLineBuilder((TimeLineBar) mTimeLineLayout.findViewById(R.id.gameday_timeline_bar));
                builder.build(cursor);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * One callback for the three count loaders. The total id adds no extra clause, so it counts
     * every video of the week.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mFilterCountCallback = new GamedayVideoCursorLoaderCallback() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            GameWeek week = args.getParcelable(BUNDLE_ARG_GAME_WEEK);
            if (week == null) {
                week = new GameWeek();
            }
            StringBuilder whereClause = getWhereClause();
            ArrayList<String> whereClauseArgsAsList = getWhereClauseArgs(week);

            switch (id) {
                case LOADER_FILTER_BIG_PLAY_COUNT:
                    whereClause.append(" AND ").append("sub_type").append(" LIKE '%BIG_PLAY%' ");
                    break;
                case LOADER_FILTER_TOUCHDOWN_COUNT:
                    whereClause.append(" AND (").append("summary").append(" LIKE '%touchdown%' ");
                    whereClause.append(" OR ").append("summary").append(" LIKE '%td%')");
                    break;
            }

            // count(_ID) yields a single row whose first column is the number of matching videos.
            return new CursorLoader(getActivity(), GameDayVideo.CONTENT_URI, new String[]{"count(" + BaseColumns._ID + ")"}, whereClause.toString(), whereClauseArgsAsList.toArray(new String[whereClauseArgsAsList.size()]), "event_occurred_date");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The count is formatted into the button's label string, so the label resource must
            // take one integer argument.
            if (data.getCount() >= 1) {
                data.moveToFirst();
                int count = data.getInt(0);
                RadioButton button;

                // These defaults cover LOADER_FILTER_TOTAL_COUNT, which has no case below.
                int buttonId = R.id.filter_total_highlights;
                int label = R.string.gameday_filter_total;

                switch (loader.getId()) {
                    case LOADER_FILTER_BIG_PLAY_COUNT:
                        buttonId = R.id.filter_big_plays;
                        label = R.string.gameday_filter_big_plays;
                        break;

                    case LOADER_FILTER_TOUCHDOWN_COUNT:
                        buttonId = R.id.filter_touchdowns;
                        label = R.string.gameday_filter_touchdowns;
                        break;

                }
                button = (RadioButton) mFilterGroup.findViewById(buttonId);
                button.setText(getActivity().getString(label, count));
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used when a video is reported watched, to record it in history as well as in the
        // game-day table.
        mHistoryHelper = new HistoryHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_day_time_line, container, false);
        // No now-playing marker until a click or playback event sets one.
        mSelectedRow = -1;

        mScrubbingOverlay = view.findViewById(R.id.scrubbing_overlay);
        mScrubbingOverlayTextView = (TextView) view.findViewById(R.id.scrubbing_overlay_textview);

        // Columns map to views pairwise by index: cms_id feeds the now-playing marker,
        // event_occurred_date the time label and _ID the divider. The binder ignores the values
        // for the marker and the divider.
        mGamedayVideoAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_item_game_day_gallery, null, new String[]{"short_headline", "video_image_url", "cms_id", "watched", "event_occurred_date", BaseColumns._ID,}, new int[]{R.id.game_day_item_title, R.id.game_day_item_image, R.id.game_day_item_now_playing, R.id.game_day_item_viewed_overlay, R.id.game_day_item_time, R.id.game_day_item_divider}, 0);
        mGamedayVideoAdapter.setViewBinder(mViewBinder);
        mGallery = (HListView) view.findViewById(R.id.game_day_gallery);
        mGallery.setAdapter(mGamedayVideoAdapter);
        mGallery.setOnScrollListener(this);
        mGallery.setOnTouchListener(this);

        mTimeLineLayout = (TimeLineLayout) view.findViewById(R.id.gameday_timeline);
        mTimeLineLayout.setTimeLineOnSeekBarChangeListener(this);

        // A tap makes the row now-playing, advances the queue to it and redraws so the marker
        // moves.
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedRow = position;
                Logger.d(TAG, "onItemClick %d ", position);
                postPlayEvent(mSelectedRow);

                mGamedayVideoAdapter.notifyDataSetChanged();

                // Logs the tap as a click that starts a video.
                AnalyticEventWatcher.getInstance().logLinkClickThatStartsVideo(getString(R.string.omniture_value_dashboard_highlights), getString(R.string.omniture_value_watch_now));
            }
        });

        initFilters(view);

        return view;
    }

    /**
     * Called once, when the first week arrives; changeGameDayWeek then restarts these loaders with
     * the full arguments. The timestamp is added only after the other loaders are started, because
     * only the newest-video count uses it.
     */
    private void initLoaders() {
        Bundle startingBundle = new Bundle();
        startingBundle.putParcelable(BUNDLE_ARG_GAME_WEEK, mSelectedGameWeek);
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(LOADER_GAMEDAY, startingBundle, mGameScheduleCallback);
        loaderManager.initLoader(LOADER_GAMEDAY_VIDEO, startingBundle, mGamedayVideoLoaderCallback);
        loaderManager.initLoader(LOADER_GAMEDAY_VIDEO_GRAPH, startingBundle, mGamedayVideoLoaderCallback);

        loaderManager.initLoader(LOADER_FILTER_BIG_PLAY_COUNT, startingBundle, mFilterCountCallback);
        loaderManager.initLoader(LOADER_FILTER_TOUCHDOWN_COUNT, startingBundle, mFilterCountCallback);
        loaderManager.initLoader(LOADER_FILTER_TOTAL_COUNT, startingBundle, mFilterCountCallback);
        startingBundle.putLong(BUNDLE_LAST_GAME_HIGHLIGHT_TIME, mBleedingEdgeTimeWhenUserScrubbedAway);
        loaderManager.initLoader(LOADER_GAMEDAY_NEWEST_VIDEO_COUNT, startingBundle, mNewestVideoLoaderCallback);
    }

    private void initFilters(View view) {
        mFilterGroup = (RadioGroup) view.findViewById(R.id.filter_choices);
        mFilterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A value of -1 comes from clearing the group; it leaves the filter and the query
                // unchanged.
                if (checkedId > -1) {
                    mFilter = checkedId;
                    Bundle newArgs = new Bundle();
                    newArgs.putParcelable(BUNDLE_ARG_GAME_WEEK, mSelectedGameWeek);
                    newArgs.putInt(BUNDLE_FILTER, mFilter);
                    // Only the strip's loader restarts, because the graph and the filter counts
                    // cover the whole week whatever the filter.
                    getLoaderManager().restartLoader(LOADER_GAMEDAY_VIDEO, newArgs, mGamedayVideoLoaderCallback);

                    switch (checkedId) {
                        case R.id.filter_total_highlights:
                            AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.omniture_value_filter), getString(R.string.omniture_value_all_highlights));
                            break;
                        case R.id.filter_big_plays:
                            AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.omniture_value_filter), getString(R.string.omniture_value_big_plays));
                            break;
                        case R.id.filter_touchdowns:
                            AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.omniture_value_filter), getString(R.string.omniture_value_touchdowns));
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The bus registration and the ticking runnable are paired with onPause, so neither runs
        // while the fragment is paused.
        CommBus.getInstance().register(this);
        mMainThreadHandler.post(mAdvanceTimelineScrubberRunnable);

    }

    @Override
    public void onPause() {

        CommBus.getInstance().unregister(this);
        mMainThreadHandler.removeCallbacks(mAdvanceTimelineScrubberRunnable);
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the gallery still handles the touch and scrolls.
        mUserScrolled = true;
        return false;
    }

    /**
     * Drops the milliseconds: 12,345,678 ms becomes 12,345,000 ms.
     */
    private long normalizeMillis(long millis) {
        long roundedSeconds = millis / 1000;
        long reAdjustedTime = roundedSeconds * 1000;
        return reAdjustedTime;
    }

    @Override
    public void onTimeChanged(long time, boolean isFromUser) {
        // Programmatic seek changes and a time of 0 are ignored.
        if (isFromUser && time != 0l) {

            if (mSelectedGameWeek.isGameDay && time > mMaxAllowedScrubTime) {
                mScrubbingOverlay.setVisibility(View.INVISIBLE);
            } else {

                mScrubbingOverlay.setVisibility(View.VISIBLE);
            }

            // Worked case: with the cap at 20:00:00, dragging to 19:55 is 5 minutes behind, which
            // exceeds 2, so 20:00:00 is recorded and the flag is set. Dragging to 19:59 is 1
            // minute behind, which clears it. At exactly 2 minutes neither branch changes
            // anything.
            long countAsUpToDateBoundary = TimeUnit.MINUTES.toMillis(2);
            if (mSelectedGameWeek.isGameDay && mMaxAllowedScrubTime - time > countAsUpToDateBoundary && !mUserScrubbedAwayFromBleedingEdge) {
                mBleedingEdgeTimeWhenUserScrubbedAway = mMaxAllowedScrubTime;
                mUserScrubbedAwayFromBleedingEdge = true;
            }
            if (mSelectedGameWeek.isGameDay && mMaxAllowedScrubTime - time < countAsUpToDateBoundary) {
                mUserScrubbedAwayFromBleedingEdge = false;
            }
            mUserScrolled = false;
            // Format %I:%M gives a twelve-hour hour and minutes for the overlay.
            mSingleGameTime.set(time);
            mScrubbingOverlayTextView.setText(mSingleGameTime.format("%I:%M"));
            // Read by onStopTrackingTouch's scan and by the runnable's distance-from-now test.
            mUserSelectedTime = time;

            AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.omniture_value_dashboard_timeline), getString(R.string.omniture_value_time_select));
        }
    }

    @Override
    public void onStartTrackingTouch() {
        mScrubbingOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch() {

        mScrubbingOverlay.setVisibility(View.INVISIBLE);
        // getItem returns the adapter's own cursor moved to that row, so the loop below walks the
        // whole result.
        Cursor cursor = (Cursor) mGamedayVideoAdapter.getItem(0);
        if (cursor == null || cursor.moveToFirst() == false) {

        } else {
            int position = 0;
            int columnIndex = cursor.getColumnIndex("event_occurred_date");
            do {
                long time = cursor.getLong(columnIndex);
                // Selects the first video strictly after the chosen time. With videos at 1:00,
                // 1:10 and 1:20, picking 1:05 selects position 1; if none is later, the strip
                // stays put.
                if (time > mUserSelectedTime) {
                    mGallery.setSelection(position);
                    break;
                }
                position++;
            } while (cursor.moveToNext());
        }

        // Restarts the newest-video count from the remembered bleeding-edge time so the badge
        // value matches the latest scrub.
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_LAST_GAME_HIGHLIGHT_TIME, mBleedingEdgeTimeWhenUserScrubbedAway);
        bundle.putParcelable(BUNDLE_ARG_GAME_WEEK, mSelectedGameWeek);

        getLoaderManager().restartLoader(LOADER_GAMEDAY_NEWEST_VIDEO_COUNT, bundle, mNewestVideoLoaderCallback);
    }

    @Override
    public void onScrollStateChanged(AbsHListView absHListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsHListView absHListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mUserScrolled) {
            int numItems = absHListView.getCount();
            // Guards against a position past the end when the list is empty.
            if (firstVisibleItem < numItems) {
                Cursor cursor = (Cursor) absHListView.getItemAtPosition(firstVisibleItem);
                int columnIndex = cursor.getColumnIndex("event_occurred_date");
                long time = cursor.getLong(columnIndex);
                mTimeLineLayout.setSeekBarToTime(time);
            }
        }
    }

    /**
     * Reschedules itself every second once a week is chosen, and every 10 seconds before that.
     * onPause removes it, so only one copy runs.
     */
    private Runnable mAdvanceTimelineScrubberRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSelectedGameWeek == null) {
                mMainThreadHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
            } else {

                if (mSelectedGameWeek.isGameDay) {
                    // Each tick the cap becomes the current whole-second time, so the scrubber
                    // cannot go past now.
                    long now = normalizeMillis(System.currentTimeMillis());
                    long diff = now - mUserSelectedTime;
                    mMaxAllowedScrubTime = now;
                    mTimeLineLayout.restrictSeekBarProgressTo(mMaxAllowedScrubTime);

                    // If the user's last pick is within two minutes of now, the scrubber follows
                    // the live time, the away flag clears and the badge hides. At the initial -1
                    // this never holds.
                    boolean userHasGoneElsehwhere = diff < TimeUnit.MINUTES.toMillis(2);

                    if (userHasGoneElsehwhere) {
                        mTimeLineLayout.setSeekBarToTime(now);
                        mUserScrubbedAwayFromBleedingEdge = false;
                        mTimeLineLayout.showBadge(false);
                    }
                    boolean newVideo = mNewVideosAvailable > 0;
                    // The badge appears only when newer videos exist and the user is still away,
                    // placed at the time they left with the count as its value.
                    if (newVideo && mUserScrubbedAwayFromBleedingEdge) {
                        mTimeLineLayout.setBadgeAtTime(mBleedingEdgeTimeWhenUserScrubbedAway);
                        mTimeLineLayout.setBadgeValue(mNewVideosAvailable);
                        mTimeLineLayout.showBadge(true);
                    }
                } else {
                    // Past and future weeks can be scrubbed across their whole range.
                    mTimeLineLayout.clearSeekBarProgressRestriction();
                }
                mMainThreadHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
            }
        }
    };

    /**
     * Ignores empty results, then advances the queue to the same position, which works because the
     * queue holds the adapter's cursor, and posts a ForwardEvent.
     */
    private void postPlayEvent(int currentPosition) {
        Cursor cursor = (Cursor) mGamedayVideoAdapter.getItem(currentPosition);

        if (cursor == null || cursor.getCount() < 1) {
            return;
        }
        mPlaylistQueue.advanceTo(currentPosition);
        CommBus.getInstance().post(new ForwardEvent());
    }

    private void changeGameDayWeek(GameWeek gameWeek) {
        // The first week triggers initLoaders, and every call then restarts the loaders with this
        // week's bundles.
        if (mSelectedGameWeek == null) {
            mSelectedGameWeek = gameWeek;
            initLoaders();
        } else {
            mSelectedGameWeek = gameWeek;
        }

        LoaderManager loaderManager = getLoaderManager();

        // The filter goes only into this first bundle; the schedule and count loaders get a fresh
        // bundle with just the week.
        Bundle nullBundle = new Bundle();
        nullBundle.putParcelable(BUNDLE_ARG_GAME_WEEK, gameWeek);
        nullBundle.putInt(BUNDLE_FILTER, mFilter);
        loaderManager.restartLoader(LOADER_GAMEDAY_VIDEO, nullBundle, mGamedayVideoLoaderCallback);
        loaderManager.restartLoader(LOADER_GAMEDAY_VIDEO_GRAPH, nullBundle, mGamedayVideoLoaderCallback);

        nullBundle = new Bundle();
        nullBundle.putParcelable(BUNDLE_ARG_GAME_WEEK, gameWeek);
        loaderManager.restartLoader(LOADER_GAMEDAY, nullBundle, mGameScheduleCallback);
        loaderManager.restartLoader(LOADER_FILTER_BIG_PLAY_COUNT, nullBundle, mFilterCountCallback);
        loaderManager.restartLoader(LOADER_FILTER_TOUCHDOWN_COUNT, nullBundle, mFilterCountCallback);
        loaderManager.restartLoader(LOADER_FILTER_TOTAL_COUNT, nullBundle, mFilterCountCallback);

        // A newly chosen current week starts with the badge hidden.
        if (gameWeek.isGameDay) {
            mTimeLineLayout.showBadge(false);
        }
    }

    public void onEventMainThread(PlayVideoEvent event) {
        Video videoBeingPlayed = event.getVideoPlayed();

        // Checks the row one before the queue's current position, floored at 0. If that row's
        // video equals the one being played, it becomes the now-playing row and the strip scrolls
        // to it.
        int secondNowPlayingRow = Math.max(mPlaylistQueue.getCurrentPosition() - 1, 0);

        Cursor videoAtPosition = (Cursor) mGamedayVideoAdapter.getItem(secondNowPlayingRow);
        NFLVideo videoCursor = GameDayVideoToNflVideo.createNflVideoFromCursor(videoAtPosition);

        if (videoBeingPlayed != null && videoCursor != null) {

            if (videoCursor.equals(videoBeingPlayed)) {
                mSelectedRow = secondNowPlayingRow;
                mGamedayVideoAdapter.notifyDataSetChanged();
                mGallery.setSelection(mSelectedRow);
            }
        }
    }

    public void onEventMainThread(VideoWatchedEvent videoWatchedEvent) {

        if (videoWatchedEvent.getVideoPlayed() instanceof NFLVideo) {
            NFLVideo video = (NFLVideo) videoWatchedEvent.getVideoPlayed();
            if (video.getVideoIdentifier() != null) {
                Logger.d(TAG, "Received video watched event for " + video.getVideoIdentifier());
                Logger.d(TAG, video.getVideoIdentifier() + " watched " + video.getShortHeadline());
                ContentResolver cr = getActivity().getContentResolver();
                // An AsyncQueryHandler with no callbacks overridden runs the update off the main
                // thread and ignores its result.
                AsyncQueryHandler queryHandler = new AsyncQueryHandler(cr) {
                };
                ContentValues cv = new ContentValues();
                cv.put("watched", 1);
                // Sets watched to 1 on every row with this cms_id, which makes the binder show the
                // viewed overlay.
                queryHandler.startUpdate(LOADER_GAMEDAY_VIDEO, null, GameDayVideo.CONTENT_URI, cv, "cms_id = ?", new String[]{video.getVideoIdentifier()});
                mHistoryHelper.markWatched(video);
            }
        }
        // The marker follows the queue's position. With 10 rows and position 10 it falls past the
        // end and becomes -1, meaning no marker.
        mSelectedRow = mPlaylistQueue.getCurrentPosition();
        if (mSelectedRow >= mGamedayVideoAdapter.getCount()) {
            mSelectedRow = -1;
        }

        mGallery.setSelection(mSelectedRow);
        mGamedayVideoAdapter.notifyDataSetChanged();
    }


    /**
     * When a gameday week is chosen.
     */
    public void onEventMainThread(GameWeekSelectionEvent gameWeekSelectionEvent) {
        // Builds a week from the event, turning the season number into the string form the queries
        // use.
        GameWeek gameWeek = new GameWeek();
        gameWeek.season = String.valueOf(gameWeekSelectionEvent.getSeason());
        gameWeek.seasonType = gameWeekSelectionEvent.getSeasonType();
        gameWeek.week = gameWeekSelectionEvent.getWeek();
        gameWeek.isGameDay = gameWeekSelectionEvent.isCurrentWeek();
        changeGameDayWeek(gameWeek);
    }
}
