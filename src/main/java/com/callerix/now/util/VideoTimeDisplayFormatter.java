/*
 * Turns a millisecond duration into a clock-style string by adding it to today's local midnight
 * and formatting that instant. It uses an H:mm:ss pattern when the duration reaches a full hour
 * and m:ss otherwise.
 */
package com.callerix.now.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoTimeDisplayFormatter {

    private SimpleDateFormat mRuntimeFormat;
    private SimpleDateFormat mRuntimeFormatNoHours;

    public VideoTimeDisplayFormatter() {
        mRuntimeFormat = new SimpleDateFormat("H:mm:ss", Locale.getDefault());
        mRuntimeFormatNoHours = new SimpleDateFormat("m:ss", Locale.getDefault());
    }

    /**
     * Formats a duration in millis to display as a time format string
     */
    public String formatDuration (int durationInMillis) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MILLISECOND, durationInMillis);

        // Example: 3725000 ms is 1 hour, so it gives 1:02:05; 125000 ms is 0 hours, so it gives
        // 2:05.
        String runTime = TimeUnit.MILLISECONDS.toHours(durationInMillis) > 0 ? mRuntimeFormat.format(cal.getTime()) : mRuntimeFormatNoHours.format(cal.getTime());

        return runTime;
    }
}
