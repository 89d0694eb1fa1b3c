/*
 * Adds no behavior of its own to CommonGameDayMatchUpAdapter; its constructor only forwards the
 * context.
 */
package com.callerix.now.adapters;

import android.content.Context;

public class GameDayMatchUpAdapter extends CommonGameDayMatchUpAdapter {

    public GameDayMatchUpAdapter(Context context) {
        super(context);
    }
}
