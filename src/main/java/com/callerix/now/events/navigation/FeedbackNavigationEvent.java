/*
 * Describes the feedback screen: always portrait, titled from a string resource, with no arguments
 * and added to the back stack.
 */
package com.callerix.now.events.navigation;

import android.content.Context;

import com.callerix.now.R;
import com.callerix.now.fragments.feedback.FeedbackFragment;

/**
 * Class to hold the navigation event details for opening the Feedback
 * dialog.
 */
public class FeedbackNavigationEvent implements NavigationEvent
{
    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        // Orientation is fixed here rather than chosen by checking phone mode.
        return new ScreenProperties(FeedbackFragment.class,
                context.getString(R.string.feedback_actionbar_title),
                ScreenProperties.SCREEN_ORIENTATION_PORTRAIT,
                null,
                ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK);
    }
}
