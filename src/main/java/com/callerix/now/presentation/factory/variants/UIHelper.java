/*
 * Declares the lifecycle callbacks that the variant helper interfaces extend: attaching to a
 * player that may be null, binding the inflated root view, and resume, pause and destroy.
 */
package com.callerix.now.presentation.factory.variants;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.callerix.now.widgets.VideoPlayer;

public interface UIHelper
{
    void onAttach(@Nullable VideoPlayer videoPlayer);

    void onCreateView(@NonNull View rootView);

    void onResume();

    void onPause();

    void onDestroy();

}
