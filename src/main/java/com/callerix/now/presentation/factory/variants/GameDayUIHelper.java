/*
 * Adds fragment creation and a resume callback that is told whether the user navigated back.
 */
package com.callerix.now.presentation.factory.variants;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

public interface GameDayUIHelper extends UIHelper
{
    void onCreateFragments(@NonNull FragmentManager fragmentManager);

    void onResume(boolean isBackNavigator);
}
