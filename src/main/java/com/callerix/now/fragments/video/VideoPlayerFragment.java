/*
 * A concrete player fragment that adds nothing to BaseVideoPlayerFragment.
 */
package com.callerix.now.fragments.video;

public class VideoPlayerFragment extends BaseVideoPlayerFragment {

}
