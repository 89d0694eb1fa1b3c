/*
 * Describes the terms and conditions dialog: portrait, with a title from a string resource and no
 * arguments.
 */
package com.callerix.now.events.navigation;

import android.content.Context;

import com.callerix.now.R;
import com.callerix.now.fragments.terms.TermsConditionDialogFragment;

public class TermsConditionsNavigationEvent implements NavigationEvent
{

    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        // Zero flags mean the dialog is not added to the back stack and gets no video or
        // full-screen handling.
        return new ScreenProperties(TermsConditionDialogFragment.class,
                context.getString(R.string.terms_conditions_actionbar_title),
                ScreenProperties.SCREEN_ORIENTATION_PORTRAIT,
                null,
                0);
    }
}
