/*
 * Draws a preseason week on a TimeLineBar from two cursors. TimeLineBuilder inflates the week's
 * layout and sets the span of a TimeFrame for each game day, and TimeLineGraphBuilder fills those
 * frames with event counts per timestamp. Both group rows by weekday in New York time and map
 * Sunday, Monday, Thursday, Friday and Saturday to fixed frame ids, ignoring Tuesday and
 * Wednesday. The graph builder finds frames by id inside the bar, so TimeLineBuilder must have
 * inflated the layout first. Each builder reads with moveToNext from the cursor's current
 * position, so the cursor must sit before its first row.
 */
package com.callerix.now.fragments.gameday.helpers;

import android.database.Cursor;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.callerix.now.R;
import com.callerix.now.fragments.gameday.GameDayTimeLineFragment;
import com.callerix.now.ui.gameday.TimeFrame;
import com.callerix.now.ui.gameday.TimeLineBar;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class PreSeason {
    private static final String TIME_ZONE = "America/New_York";
    /**
     * Four hours, 1000 * 60 * 60 * 4 = 14,400,000 ms, added to the last kickoff of a day to get
     * the end of its frame.
     */
    private static final long GAME_LENGTH_MILLIS = 1000 *60 * 60 *4;

    /**
     * Lays out the week and sizes day frames from kickoff times in the game_time_iso column. Call
     * week() before build(), or the week two/three layout is used.
     */
    public static class TimeLineBuilder {
        private TimeLineBar mTimeLineBar;
        private GameDayTimeLineFragment.GameWeek mWeek;

        public TimeLineBuilder(TimeLineBar timeLineBar) {
            mTimeLineBar = timeLineBar;
        }

        public TimeLineBuilder week(GameDayTimeLineFragment.GameWeek week) {
            mWeek = week;
            return this;
        }

        public void build(Cursor cursor) {
            buildTimeLineSchedule(cursor, mWeek);
        }

        /**
         * Week 1 and week 4 have their own layouts, and any other week or a null week uses the
         * shared week two/three layout.
         */
        private void buildTimeLineSchedule(Cursor cursor, GameDayTimeLineFragment.GameWeek week) {
            int layoutId = R.layout.timeline_pre_season_week_two_three;

            if (null != week) {
                switch (week.week) {
                    case 1:
                        layoutId = R.layout.timeline_pre_season_week_one;
                        break;
                    case 4:
                        layoutId = R.layout.timeline_pre_season_week_four;
                        break;
                    default:
                        layoutId = R.layout.timeline_pre_season_week_two_three;
                        break;
                }
            }

            // only re-inflate when the layout for this week differs from the current one
            Integer tagLayout = (Integer) mTimeLineBar.getTag(mTimeLineBar.getId());
            if (null == tagLayout || tagLayout != layoutId) {
                mTimeLineBar.removeAllViews();
                LayoutInflater.from(mTimeLineBar.getContext()).inflate(layoutId, mTimeLineBar, true);
                mTimeLineBar.setTag(mTimeLineBar.getId(), layoutId);
            }

            int gameTimeColumn = cursor.getColumnIndex("game_time_iso");

            // The weekday is taken in New York time, so in summer a kickoff at 00:30 UTC Friday is
            // 20:30 on Thursday and lands in the Thursday frame.
            Time dayUtc = new Time(TIME_ZONE);

            // Keys are weekdays 0 to 6, and each TreeSet keeps that day's kickoffs sorted with
            // duplicates dropped, so first() and last() give the earliest and latest.
            SparseArray<TreeSet<Long>> timeMap = new SparseArray<>();

            while (cursor.moveToNext()) {
                long gameTime = cursor.getLong(gameTimeColumn);
                // Rows with a zero or negative time are skipped.
                if (gameTime >= 1) {
                    dayUtc.set(cursor.getLong(gameTimeColumn));
                    // normalize fills in weekDay from the millisecond value set just above.
                    dayUtc.normalize(false);

                    int day = dayUtc.weekDay;
                    TreeSet<Long> timesForDay = timeMap.get(day);

                    if (null == timesForDay) {
                        timesForDay = new TreeSet<>();
                        timeMap.put(day, timesForDay);
                    }

                    timesForDay.add(gameTime);
                }
            }

            // Every child is hidden first, so only days that have games are shown again below, and
            // frames left from an earlier build do not linger.
            hideTimeFrames();

            int days = timeMap.size();

            for (int i = 0; i < days; ++i) {
                int dayOfWeek = timeMap.keyAt(i);

                // Tuesday, Wednesday and any other day fall to default and get no frame.
                switch (dayOfWeek) {
                    case Time.SUNDAY:
                        applySundayTimesToTimeFrame(timeMap.get(dayOfWeek));
                        break;

                    case Time.MONDAY:
                        applyMondayTimesToTimeFrame(timeMap.get(dayOfWeek));
                        break;

                    case Time.THURSDAY:
                        applyThursTimesToTimeFrame(timeMap.get(dayOfWeek));
                        break;

                    case Time.FRIDAY:
                        applyFridayTimesToTimeFrame(timeMap.get(dayOfWeek));
                        break;

                    case Time.SATURDAY:
                        applySaturdayTimesToTimeFrame(timeMap.get(dayOfWeek));
                        break;

                    default:
                        break;
                }
            }
        }

        private void hideTimeFrames() {
            int childCount = mTimeLineBar.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = mTimeLineBar.getChildAt(i);
                child.setVisibility(View.GONE);
            }
        }

        /**
         * The frame spans the first kickoff to the last kickoff plus four hours. For example,
         * games at 19:00 and 20:00 give 19:00 to 24:00. The set is never empty, because it is only
         * created when a time is added. If the current layout has no Thursday frame, the day is
         * skipped.
         */
        private void applyThursTimesToTimeFrame(TreeSet<Long> gameTimes) {
            TimeFrame timeFrame = (TimeFrame) mTimeLineBar.findViewById(R.id.timeframe_thu);
            if (null != timeFrame) {
                long firstTime = gameTimes.first();
                long lastTime = gameTimes.last().longValue() + GAME_LENGTH_MILLIS;

                timeFrame.setStartTimeAsEpochMillis(firstTime);
                timeFrame.setEndTimeAsEpochMills(lastTime);
                timeFrame.setVisibility(View.VISIBLE);
            }
        }

        private void applyFridayTimesToTimeFrame(TreeSet<Long> gameTimes) {
            TimeFrame timeFrame = (TimeFrame) mTimeLineBar.findViewById(R.id.timeframe_fri);
            if (null != timeFrame) {
                long firstTime = gameTimes.first();
                long lastTime = gameTimes.last().longValue() + GAME_LENGTH_MILLIS;

                timeFrame.setStartTimeAsEpochMillis(firstTime);
                timeFrame.setEndTimeAsEpochMills(lastTime);
                timeFrame.setVisibility(View.VISIBLE);
            }
        }

        private void applySaturdayTimesToTimeFrame(TreeSet<Long> gameTimes) {
            TimeFrame timeFrame = (TimeFrame) mTimeLineBar.findViewById(R.id.timeframe_sat);
            if (null != timeFrame) {
                long firstTime = gameTimes.first();
                long lastTime = gameTimes.last().longValue() + GAME_LENGTH_MILLIS;

                timeFrame.setStartTimeAsEpochMillis(firstTime);
                timeFrame.setEndTimeAsEpochMills(lastTime);
                timeFrame.setVisibility(View.VISIBLE);
            }
        }

        private void applySundayTimesToTimeFrame(TreeSet<Long> gameTimes) {
            TimeFrame timeFrame = (TimeFrame) mTimeLineBar.findViewById(R.id.timeframe_sun);
            if (null != timeFrame) {
                long firstTime = gameTimes.first();
                long lastTime = gameTimes.last().longValue() + GAME_LENGTH_MILLIS;

                timeFrame.setStartTimeAsEpochMillis(firstTime);
                timeFrame.setEndTimeAsEpochMills(lastTime);
                timeFrame.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Monday uses the timeframe_mnf id and otherwise follows the same span rule as the other
         * days.
         */
        private void applyMondayTimesToTimeFrame(TreeSet<Long> gameTimes) {
            TimeFrame timeFrame = (TimeFrame) mTimeLineBar.findViewById(R.id.timeframe_mnf);
            if (null != timeFrame) {
                long firstTime = gameTimes.first();
                long lastTime = gameTimes.last().longValue() + GAME_LENGTH_MILLIS;

                timeFrame.setStartTimeAsEpochMillis(firstTime);
                timeFrame.setEndTimeAsEpochMills(lastTime);
                timeFrame.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Fills each day's TimeFrame with a graph of how many rows in event_occurred_date share each
     * exact timestamp.
     */
    public static class TimeLineGraphBuilder {
        private TimeLineBar mTimeLineBar;
        private static final int DEFAULT_MAX_Y_FOR_GRAPH = 10;
        /**
         * Stays at 10 only until the first row is read. After that it holds the running maximum
         * and carries over between build calls.
         */
        private int mMaxYOnGraph = DEFAULT_MAX_Y_FOR_GRAPH;

        public TimeLineGraphBuilder(TimeLineBar timeLineBar) {
            mTimeLineBar = timeLineBar;
        }

        public void build(Cursor cursor) {
            buildTimeLineGraphs(cursor);
        }

        /**
         * The maximum is set before the data is passed in. If the layout lacks the frame, nothing
         * is drawn for that day.
         */
        private void setGraphDataForTimeFrame(int resId, SortedMap<Long, Integer> graphData) {
            TimeFrame timeFrame = (TimeFrame) mTimeLineBar.findViewById(resId);
            if (null != timeFrame) {
                timeFrame.setGraphMaxY(mMaxYOnGraph);
                timeFrame.setGraphData(graphData);
            }
        }

        /**
         * Rows are grouped into runs of consecutive rows with the same weekday. This relies on the
         * cursor being ordered by time. If a day appears in two separate runs, the later run is
         * sent to the same frame again.
         */
        private void buildTimeLineGraphs(Cursor cursor) {
            Time dayUtc = new Time(TIME_ZONE);

            TreeMap<Long, Integer> graphData = new TreeMap<>();

            int eventOccurredDateColumn = cursor.getColumnIndex("event_occurred_date");
            // -1 means no day has been seen yet, and it matches no frame in updateGraph.
            int day = -1;

            while (cursor.moveToNext()) {
                long time = cursor.getLong(eventOccurredDateColumn);
                dayUtc.set(time);
                // zero out the seconds
                dayUtc.second = 0;
                dayUtc.normalize(true);

                // flush the collected data when the day changes
                if (dayUtc.weekDay != day) {
                    if (graphData.size() > 0) {
                        updateGraph(day, graphData);
                        graphData.clear();
                    }

                    day = dayUtc.weekDay;
                }

                // The count is per exact millisecond value. For example, three rows with the same
                // time give that key the value 3.
                int val = 1;

                if (graphData.containsKey(time)) {
                    val = graphData.get(time);
                    ++val;
                }

                graphData.put(time, val);

                if (graphData.size() > 0) {
                    // Running maximum of the current day's counts. It resets with each new day
                    // because graphData is cleared at the flush.
                    mMaxYOnGraph = Collections.max(graphData.values());
                }
            }

            // Flushes the last day. With an empty cursor, day is still -1, so updateGraph finds no
            // frame and does nothing.
            updateGraph(day, graphData);
        }

        private void updateGraph(int day, TreeMap<Long, Integer> graphData) {
            // -1 stays for Tuesday, Wednesday and the unset day, and the check below then skips
            // the update.
            int resId = -1;
            switch (day) {
                case Time.SUNDAY:
                    resId = R.id.timeframe_sun;
                    break;
                case Time.MONDAY:
                    resId = R.id.timeframe_mnf;
                    break;
                case Time.THURSDAY:
                    resId = R.id.timeframe_thu;
                    break;
                case Time.FRIDAY:
                    resId = R.id.timeframe_fri;
                    break;
                case Time.SATURDAY:
                    resId = R.id.timeframe_sat;
                    break;
                default:
                    break;
            }

            if (resId > -1) {
                setGraphDataForTimeFrame(resId, graphData);
            }
        }
    }
}
