/*
 * Fills the rows of a live schedule list from a list of LiveEvent objects, reusing recycled row
 * views through a ViewHolder kept in each row's tag. For each row, getView uses the first
 * non-empty of summary, full headline and short headline as the title, loads the event icon and
 * shows the content provider's name. It then builds a time label that is "LIVE", a custom message,
 * "ENDED" or the scheduled start as a clock time. Rows are tinted with alternating color pairs by
 * position.
 */
package com.callerix.now.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callerix.now.R;
import com.callerix.now.api.nflnow.model.live.ContentProvider;
import com.callerix.now.api.nflnow.model.live.LiveEvent;
import com.callerix.now.common.PicLoader;
import com.callerix.now.ui.TypefaceTextView;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LiveEventsAdapter extends ArrayAdapter<LiveEvent> {

    private static final String TAG = "LiveEventAdapter";
    /**
     * Used to inflate rows and read color resources.
     */
    private final Context mContext;

    public LiveEventsAdapter(Context context, int resourceId, List<LiveEvent> events) {
        super(context, resourceId, events);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // child views are looked up once and cached in a new ViewHolder stored as the row's tag;
        // recycled rows get that holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_live_schedule,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mNameContainer = (LinearLayout) convertView
                    .findViewById(R.id.list_item_live_schedule_name_container);
            viewHolder.mScheduledTime = (TypefaceTextView) convertView
                    .findViewById(R.id.list_item_live_schedule_time);
            viewHolder.mSource = (TypefaceTextView) convertView
                    .findViewById(R.id.list_item_live_schedule_source);
            viewHolder.mTeamLogo = (ImageView) convertView
                    .findViewById(R.id.list_item_live_schedule_logo);
            viewHolder.mEventName = (TypefaceTextView) convertView
                    .findViewById(R.id.list_item_live_schedule_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LiveEvent scheduleItem = getItem(position);
        // put the data into the correct text fields
        if (scheduleItem != null) {

            // Every branch sets text, including the empty fallback, because a recycled row would
            // otherwise keep the title of the event it showed before.
            if (scheduleItem.getSummary() != null && !"".equals(scheduleItem.getSummary())) {
                viewHolder.mEventName.setText(scheduleItem.getSummary());
            } else if (scheduleItem.getFullHeadline() != null
                    && !"".equals(scheduleItem.getFullHeadline())) {
                viewHolder.mEventName.setText(scheduleItem.getFullHeadline());
            } else if (scheduleItem.getShortHeadline() != null
                    && !"".equals(scheduleItem.getShortHeadline())) {
                viewHolder.mEventName.setText(scheduleItem.getShortHeadline());
            } else {
                viewHolder.mEventName.setText("");
            }

            PicLoader.loadImageNoMemCacheNoPlaceholder(scheduleItem.getEventIconUrl(),
                    viewHolder.mTeamLogo);
            // The source view is null-checked because findViewById returns null when the inflated
            // layout has no such view; a missing content provider leaves it blank.
            if (viewHolder.mSource != null) {
                try {
                    viewHolder.mSource.setText(scheduleItem.getContentProvider().getName());
                } catch (NullPointerException e) {
                    Logger.e(TAG, "Cannot resolve event source name");
                    viewHolder.mSource.setText("");
                }
            }
            if (viewHolder.mSource != null) {
                ContentProvider cp = scheduleItem.getContentProvider();
                if (cp == null) {
                    viewHolder.mSource.setText("");
                } else {
                    viewHolder.mSource.setText(cp.getName());
                }
            }

            // A live event always reads "LIVE"; otherwise a non-empty custom message wins, then
            // any recorded actual start or end time marks the event "ENDED", and only after that
            // is the scheduled start formatted.
            if (scheduleItem.isLive()) {
                viewHolder.mScheduledTime.setText("LIVE");
            } else {

                try {
                    if (scheduleItem.getCustomTimeMessage() != null
                            && !"".equals(scheduleItem.getCustomTimeMessage())) {
                        viewHolder.mScheduledTime.setText(scheduleItem.getCustomTimeMessage());
                    } else if (scheduleItem.getActualEndTime() != null
                            || scheduleItem.getActualStartTime() != null) {
                        viewHolder.mScheduledTime.setText("ENDED");
                    } else {
                        String schedTime = scheduleItem.getScheduledStartTime();
                        if (schedTime != null) {

                            Date date;
                            // Strings containing "Z" are parsed as UTC, so "...T20:30:00.000Z"
                            // becomes 20:30 UTC; other strings need a numeric offset such as
                            // "-0500", and anything that fits neither pattern throws
                            // ParseException and shows the fallback message.
                            if (schedTime.contains("Z")) {
                                SimpleDateFormat timeFormat = new SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                date = timeFormat.parse(schedTime);
                            } else {
                                SimpleDateFormat timeFormat = new SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                                date = timeFormat.parse(schedTime);
                            }
                            // Formats as 12-hour time in the device's default time zone, so the
                            // 20:30 UTC example shows "08:30 PM" on a device set to UTC and "04:30
                            // PM" on one set to UTC-4.
                            SimpleDateFormat dateFormatter = new SimpleDateFormat("hh:mm a");
                            viewHolder.mScheduledTime.setText(dateFormatter.format(date));
                        } else {
                            viewHolder.mScheduledTime.setText("");
                        }
                    }
                } catch (ParseException e) {
                    Logger.e(TAG, "Couldn't parse scheduled time");
                    viewHolder.mScheduledTime.setText("Scheduled time unavailable.");

                }
            }

            // alternate the row background colors
            if (position % 2 == 0) {
                // Even positions (0, 2, 4...) use the odd1/odd2 colors and odd positions use
                // even1/even2; color1 fills the name container, and color2 fills the time cell
                // and, outside phone mode, the source cell.
                int color1 = mContext.getResources()
                        .getColor(R.color.live_schedule_list_row_background_odd1);
                int color2 = mContext.getResources()
                        .getColor(R.color.live_schedule_list_row_background_odd2);
                viewHolder.mScheduledTime.setBackgroundColor(color2);
                if (!Util.isPhoneMode(getContext())) {
                    viewHolder.mSource.setBackgroundColor(color2);
                }

                viewHolder.mNameContainer.setBackgroundColor(color1);
            } else {
                int color1 = mContext.getResources()
                        .getColor(R.color.live_schedule_list_row_background_even1);
                int color2 = mContext.getResources()
                        .getColor(R.color.live_schedule_list_row_background_even2);
                viewHolder.mScheduledTime.setBackgroundColor(color2);
                if (!Util.isPhoneMode(getContext())) {
                    viewHolder.mSource.setBackgroundColor(color2);
                }

                viewHolder.mNameContainer.setBackgroundColor(color1);
            }
        }
        return convertView;
    }

    /**
     * Caches a row's child views so that rebinding a recycled row skips repeated findViewById
     * lookups.
     */
    private static class ViewHolder {
        ImageView mTeamLogo;
        TypefaceTextView mEventName;
        // scheduled time, "LIVE" or "ENDED"
        TypefaceTextView mScheduledTime;
        LinearLayout mNameContainer;
        TypefaceTextView mSource;

    }

}
