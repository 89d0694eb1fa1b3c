package com.callerix.now.fragments.gameday.helpers;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Factory to create the appropriate {@link java.text.SimpleDateFormat} object to display game
 * matchup times.  Will set the timezone on the format.  Currently will set all times to EST.
 */
public final class GameDayMatchupTimeFormat {

    public static SimpleDateFormat create() {
        // h gives hours 1-12, so 12:30 reads "12:30 PM" and 13:05 reads "1:05 PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
        // The New York zone follows daylight saving, so times show as EST or EDT.
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return dateFormat;
    }

    private GameDayMatchupTimeFormat() {
    }
}
