/*
 * Turns two cursors into a game-day timeline. TimeLineBuilder reads game start times and groups
 * them by weekday in a fixed time zone. It then sets each matching TimeFrame child of a
 * TimeLineBar to span from the day's first start to its last start plus a fixed game length.
 * TimeLineGraphBuilder reads event timestamps, counts them per timestamp within each weekday
 * group, and hands the counts to the same TimeFrame children. Both builders split Sunday at 20:00
 * into an early frame and a night frame. Only TimeLineBuilder inflates the frame layout, and the
 * graph builder skips any frame it cannot find.
 */
package com.callerix.now.fragments.gameday.helpers;

import android.database.Cursor;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.callerix.now.R;
import com.callerix.now.ui.gameday.TimeFrame;
import com.callerix.now.ui.gameday.TimeLineBar;

import java.util.Collections;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class RegularSeason {
    /**
     * Added to the last start time of a day to get the frame's end, so a last kickoff at 13:00
     * gives a frame ending at 17:00.
     */
    private static final long GAME_LENGTH_MILLIS = 4 * DateUtils.HOUR_IN_MILLIS;
    private static final String TIME_ZONE = "America/New_York";
    private static final int NIGHTIME_GAME_BOUNDARY_HOUR = 20; //hour from which Sunday games count as night games

    public static class TimeLineBuilder {
        private TimeLineBar mTimeLineBar;

        public TimeLineBuilder(TimeLineBar timeLineBar) {
            mTimeLineBar = timeLineBar;
        }
    
        public void build(Cursor cursor) {
            buildTimeLineSchedule(cursor);
        }

        private void buildTimeLineSchedule(Cursor cursor) {
            // The layout resource id is kept as a keyed tag on the bar. The frame layout is
            // inflated only on the first build, or when the bar held another layout, and later
            // builds reuse the same TimeFrame children.
            Integer timeframeLayout = (Integer) mTimeLineBar.getTag(mTimeLineBar.getId());
            if (timeframeLayout == null || timeframeLayout != R.layout.timeline_regular_season) {
                mTimeLineBar.removeAllViews();
                LayoutInflater.from(mTimeLineBar.getContext()).inflate(R.layout.timeline_regular_season, mTimeLineBar, true);
                mTimeLineBar.setTag(mTimeLineBar.getId(), R.layout.timeline_regular_season);
            }

            //build a sorted map of game times for each different day
            int gameTimeColumn = cursor.getColumnIndex("game_time_iso");
            // One Time object is reused for every row; set plus normalize fill in weekDay for the
            // row's instant as seen in TIME_ZONE, so a game's day is that zone's day rather than
            // the device's.
            Time time = new Time( TIME_ZONE );
            // Keyed by weekDay, where 0 is Sunday. Each value is a set of start times, and because
            // a TreeSet drops duplicates, two games at the same instant count once.
            SparseArray<TreeSet<Long>> gameTimes = new SparseArray<TreeSet<Long>>();
            while(cursor.moveToNext()) {
                Long curTime = cursor.getLong(gameTimeColumn);
                //games w/o a schedule time are ignored
                if(curTime < 1) {
                    continue;
                }
                time.set(cursor.getLong(gameTimeColumn));
                time.normalize(false);
                int dayOfTheWeek = time.weekDay;
                TreeSet<Long> gameTimesForDay = gameTimes.get(dayOfTheWeek);
                if(gameTimesForDay == null) {
                    //initialize if we have to create it
                    //TreeSets are sorted order, by game time so it'll be easy to find the last and first
                    gameTimesForDay = new TreeSet<Long>();
                    gameTimes.put(dayOfTheWeek,gameTimesForDay);
                }
                //add to set at that dayOfTheWeek slot
                gameTimesForDay.add(curTime);
            }
            // Every child is hidden before the apply methods run, so a frame whose day has no
            // games in this cursor does not keep a range from an earlier build; each apply method
            // makes its own frame visible again.
            hideTimeFrames();
            int numberOfDays = gameTimes.size();
            // keyAt walks only days that received at least one game, so every set passed on is
            // non-empty and first() and last() cannot throw. Tuesday, Wednesday and Friday have no
            // case and are dropped.
            for(int i = 0; i < numberOfDays; i++) {
                TreeSet<Long> time_frame_values;
                int x = gameTimes.keyAt(i);
                switch (x) {
                    case Time.SUNDAY:
                        time_frame_values = gameTimes.get(x);
                        applySundayTimesToTimeFrame(time_frame_values);
                        break;
                    case Time.MONDAY:
                        time_frame_values = gameTimes.get(x);
                        applyMondayTimesToTimeFrame(time_frame_values);
                        break;
                    case Time.THURSDAY:
                        time_frame_values = gameTimes.get(x);
                        applyThursTimesToTimeFrame(time_frame_values);
                        break;
                    case Time.SATURDAY:
                        time_frame_values = gameTimes.get(x);
                        applySaturdayTimesToTimeFrame(time_frame_values);
                        break;
                }
            }
        }

        private void hideTimeFrames() {
            int childViews = mTimeLineBar.getChildCount();
            for(int i = 0; i < childViews; i++) {
                mTimeLineBar.getChildAt(i).setVisibility(View.GONE);
            }
        }

        /**
         * If the layout has no Thursday frame, the games are ignored.
         */
        private void applyThursTimesToTimeFrame(TreeSet<Long> gameTimes) {
            TimeFrame child = (TimeFrame) mTimeLineBar.findViewById(R.id.timeframe_thu);
            if(child != null) {
                //short cut for TreeSets, sorted by comparator, gives lowest and highest values in log N time
                long dayStart = gameTimes.first();
                long dayEnd = gameTimes.last() + GAME_LENGTH_MILLIS;
                child.setStartTimeAsEpochMillis(dayStart);
                child.setEndTimeAsEpochMills(dayEnd);
                child.setVisibility(View.VISIBLE);
            }
        }

        private void applySaturdayTimesToTimeFrame(TreeSet<Long> gameTimes) {
            TimeFrame child = (TimeFrame) mTimeLineBar.findViewById(R.id.timeframe_sat);
            if(child != null) {
                //short cut for TreeSets, sorted by comparator, gives lowest and highest values in log N time
                long dayStart = gameTimes.first();
                long dayEnd = gameTimes.last() + GAME_LENGTH_MILLIS;
                child.setStartTimeAsEpochMillis(dayStart);
                child.setEndTimeAsEpochMills(dayEnd);
                child.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Fill out the timeframes for Sunday games: games starting before the night game boundary
         * go into the Sunday timeframe, games from the boundary on go into the SNF timeframe.
         */
        private void applySundayTimesToTimeFrame(TreeSet<Long> gameTimes) {
            TimeFrame earlyTimeFrame = (TimeFrame) mTimeLineBar.findViewById(R.id.timeframe_sun);
            if(earlyTimeFrame != null && gameTimes != null) {
                long dayStart = gameTimes.first();
                // A separate Time is set to the earliest Sunday game, so moving its clock to the
                // boundary keeps that game's date.
                Time time = new Time(TIME_ZONE);
                time.set(dayStart);

                //search for the late games.
                time.hour = NIGHTIME_GAME_BOUNDARY_HOUR;
                time.minute = 0;
                time.second = 0;
                // normalize returns epoch millis for 20:00:00 on that date in TIME_ZONE, and that
                // value is the split point for both subsets.
                Long nightgameBoundary = time.normalize(false);
                // headSet excludes the boundary and tailSet includes it, so a game starting
                // exactly at 20:00 is a night game. With starts at 13:00, 16:25 and 20:20, the
                // early frame spans 13:00 to 20:25 and the night frame spans 20:20 to 00:20.
                SortedSet<Long> sundayTime = gameTimes.headSet(nightgameBoundary); //morning games & early game
                if(sundayTime.size() > 0) {
                    //early games
                    dayStart = sundayTime.first();
                    long dayEnd = sundayTime.last() + GAME_LENGTH_MILLIS;
                    earlyTimeFrame.setStartTimeAsEpochMillis(dayStart);
                    earlyTimeFrame.setEndTimeAsEpochMills(dayEnd);
                    earlyTimeFrame.setVisibility(View.VISIBLE);
                }

                sundayTime = gameTimes.tailSet(nightgameBoundary); //night games
                if(sundayTime.size() > 0) {
                    //late games, if any exist, that is....
                    TimeFrame snfTimeFrame = (TimeFrame) mTimeLineBar.findViewById(R.id.timeframe_snf);
                    if(snfTimeFrame != null) {
                        dayStart = sundayTime.first();
                        long dayEnd = sundayTime.last() + GAME_LENGTH_MILLIS;
                        snfTimeFrame.setStartTimeAsEpochMillis(dayStart);
                        snfTimeFrame.setEndTimeAsEpochMills(dayEnd);
                        snfTimeFrame.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * The same first-to-last-plus-game-length rule applies to the Monday night frame.
         */
        private void applyMondayTimesToTimeFrame(TreeSet<Long> gameTimes) {
            TimeFrame child = (TimeFrame) mTimeLineBar.findViewById(R.id.timeframe_mnf);
            if(child != null) {
                //short cut for TreeSets, sorted by comparator, gives lowest and highest values in log N time
                long dayStart = gameTimes.first();
                long dayEnd = gameTimes.last() + GAME_LENGTH_MILLIS;
                child.setStartTimeAsEpochMillis(dayStart);
                child.setEndTimeAsEpochMills(dayEnd);
                child.setVisibility(View.VISIBLE);
            }
        }
    } //end timeline builder class

    /**
     * Build up the graph data for the regular season: counts highlights per event time and
     * hands them to the timeframe of the day they occurred on.
     */
    public static class TimeLineGraphBuilder {
        /**
         * Applies only until the first row is read. After that, mMaxYOnGraph keeps the value from
         * the most recently processed row, including across later build calls.
         */
        private static final int DEFAULT_MAX_Y_FOR_GRAPH = 10;
        private int mMaxYOnGraph = DEFAULT_MAX_Y_FOR_GRAPH;

        private TimeLineBar mTimeLineBar;
    
        public TimeLineGraphBuilder(TimeLineBar timeLineBar) {
            mTimeLineBar = timeLineBar;
        }

        public void build(Cursor cursor) {
            buildTimeLineGraphs(cursor);
        }
    
        private void setGraphDataForTimeFrame(int timeFrameId, SortedMap<Long,Integer> timeLineGraphData) {
            TimeFrame child = (TimeFrame) mTimeLineBar.findViewById(timeFrameId);
            if(child != null) {
                // Both Sunday frames receive the same ceiling, which is the peak count over the
                // whole Sunday group.
                child.setGraphMaxY(mMaxYOnGraph);
                child.setGraphData(timeLineGraphData);
            }
        }
    
        /**
         * Days are split by watching weekDay change between consecutive rows, so the cursor is
         * expected in time order. If a weekday shows up again after another day, its frame's graph
         * data is replaced by the later group.
         */
        private void buildTimeLineGraphs( Cursor cursor ) {
            final Time time = new Time( TIME_ZONE );
            // -1 matches no weekDay, so the first row always starts a group without flushing
            // anything.
            int day = -1;
            int count;
            TreeMap<Long,Integer> graphData = new TreeMap<Long,Integer>();
    
            int eventOccurredDateColumn = cursor.getColumnIndex( "event_occurred_date" );
            Long t;
    
            while( cursor.moveToNext() ) {
                t = cursor.getLong( eventOccurredDateColumn );
                time.set( t.longValue() );
                time.second = 0;
                // Zeroing seconds only affects the weekday lookup; the map key is the raw cursor
                // value t, so events are counted per exact timestamp.
                time.normalize( true );
                if( time.weekDay != day ) {
                    if( graphData.size() > 0 ) {
                        // The flush happens before mMaxYOnGraph is recomputed for the new day's
                        // first row, so the flushed day is drawn with its own peak.
                        updateGraph( day, graphData );
                        graphData.clear();
                    }
                    day = time.weekDay;
                }
    
                // For example, three rows with the same timestamp leave that key with a count of
                // 3.
                if( graphData.containsKey( t ) ) {
                    Number c = graphData.get( t );
                    count = c.intValue() + 1;
                } else {
                    count = 1;
                }
                graphData.put( t, count );
    
                if( graphData.size() > 0 ) {
                    // Holds the busiest timestamp of the current day, since graphData is cleared at
                    // each day change before this runs.
                    mMaxYOnGraph = Collections.max( graphData.values() );
                }
            }
    
            // Flushes the final group. With an empty cursor, day is still -1 and updateGraph does
            // nothing.
            updateGraph( day, graphData );
        }
    
        private void updateGraph( int day, TreeMap<Long,Integer> graphData ) {
            int timeFrameId = -1;
            switch( day ) {
                case Time.MONDAY:
                    timeFrameId = R.id.timeframe_mnf;
                    break;
    
                case Time.THURSDAY:
                    timeFrameId = R.id.timeframe_thu;
                    break;
    
                case Time.SATURDAY:
                    timeFrameId = R.id.timeframe_sat;
                    break;
    
                case Time.SUNDAY:
                    timeFrameId = R.id.timeframe_sun;
                    break;
    
                default:
                    break;
            }
    
            // -1 means the day has no frame, so its data is dropped.
            if( timeFrameId > -1 ) {
                if (day == Time.SUNDAY) {
                    // firstKey cannot fail here: a real weekday reaches this method only after at
                    // least one put, and earlier flushes require a non-empty map.
                    Long key = graphData.firstKey();
                    Time time = new Time( TIME_ZONE );
                    time.set(key.longValue());
                    time.hour = NIGHTIME_GAME_BOUNDARY_HOUR;
                    time.minute = 0;
                    time.second = 0;
                    Long nightgameBoundary = time.normalize(false);
                    // This uses the same 20:00 split as the schedule, with headMap exclusive and
                    // tailMap inclusive. The early frame is always given its map, even an empty
                    // one, while the night frame is updated only when night events exist.
                    SortedMap<Long, Integer> gameGraphData = graphData.headMap(nightgameBoundary);
                    setGraphDataForTimeFrame(timeFrameId, gameGraphData);
    
                    gameGraphData = graphData.tailMap(nightgameBoundary);
                    if (gameGraphData.size() > 0) {
                        setGraphDataForTimeFrame(R.id.timeframe_snf, gameGraphData);
                    }
                } else {
                    setGraphDataForTimeFrame( timeFrameId, graphData );
                }
            }
        }
    }
}
