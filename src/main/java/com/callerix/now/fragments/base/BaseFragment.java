package com.callerix.now.fragments.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.callerix.now.activities.MainActivity;
import com.callerix.now.util.FragmentUtils;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoPlayer;

/**
 * Base class for objects Fragments with common functionality.
 */
public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    private VideoPlayer mVideoPlayer;

    protected FragmentUtils mFragmentUtils;

    private int mOriginalUiVisibility;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentUtils = new FragmentUtils(getActivity());
        // Captures the window's system UI flags at creation so setFullScreen(false) can restore
        // exactly what was there.
        mOriginalUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
    }

    @Override
    public void onStop() {
        mFragmentUtils.dismissLoadingOverlay();
        super.onStop();
    }

    // Video Player

    public void setFullScreen(boolean fullscreen) {
        // TODO: Instead of going to three separate methods, with the if statements, why not call directly?
        // It's more code here than it needs to be.
        if(!fullscreen) {
            // Leaving full screen restores the flags captured in onCreate rather than clearing
            // them all.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(mOriginalUiVisibility);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat and later get immersive mode; older versions fall through to the next best
            // option available.
            useImmersiveMode();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            useAdvancedFullScreen();
        } else {
            useLegacyFullScreen();
        }
    }
    // This method hides the nav bar
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void useAdvancedFullScreen() {
        View decorView = getActivity().getWindow().getDecorView();
        // Hide the status bar and the navigation bar, laying the content out behind them.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

    }

    // This snippet uses a feature added in API level 19 that enables users
    // to switch to immersive mode, which is the fullscreen mode in which
    // the system UI stays hidden while users interact with the content
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void useImmersiveMode() {
        View decorView = getActivity().getWindow().getDecorView();
        // Differs from useAdvancedFullScreen only by SYSTEM_UI_FLAG_IMMERSIVE.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Pre-Jelly Bean fallback that dims the status bar and hides the navigation bar, because the
     * layout flags used above need API 16.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void useLegacyFullScreen() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void setVideoPlayer(VideoPlayer player) {
        mVideoPlayer = player;
    }

    @Nullable
    public VideoPlayer getVideoPlayer() {
        // A player set through setVideoPlayer wins; otherwise MainActivity's player is used, and
        // any other activity yields null.
        VideoPlayer player = null;
        if(mVideoPlayer != null) {
            player = mVideoPlayer;
        } else if (getActivity() instanceof MainActivity) {
            player = ((MainActivity) getActivity()).getVideoPlayer();
        }else {
            Logger.e(TAG, "Unable to obtain video player!");
        }
        return player;
    }
}
