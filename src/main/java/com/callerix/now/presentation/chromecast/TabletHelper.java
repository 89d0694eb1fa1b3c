/*
 * Shows a video thumbnail on the cast screen. onCreateView finds the thumbnail view once, and
 * later showImage calls either load a URL into it through the picture loader or set a bitmap on it
 * directly. The other lifecycle callbacks do nothing.
 */
package com.callerix.now.presentation.chromecast;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.callerix.now.R;
import com.callerix.now.common.PicLoader;
import com.callerix.now.presentation.factory.variants.ChromecastUIHelper;
import com.callerix.now.widgets.VideoPlayer;

import java.lang.ref.WeakReference;

public class TabletHelper implements ChromecastUIHelper {

    /**
     * Weak so this helper never keeps the inflated view alive; until onCreateView and once the
     * view is collected, both showImage variants do nothing.
     */
    private WeakReference<ImageView> mVideoThumb = new WeakReference<>(null);

    @Override
    public void onAttach(@Nullable VideoPlayer player) {
    }

    @Override
    public void onCreateView(@NonNull View rootView) {
        // The cast assumes video_thumb is an ImageView; a view of another type throws
        // ClassCastException here.
        ImageView videoThumb = (ImageView) rootView.findViewById(R.id.video_thumb);
        mVideoThumb = new WeakReference<>(videoThumb);
    }

    @Override
    public void onResume(){
    }

    @Override
    public void onPause(){
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void showImage(@NonNull String url) {
        // Reading the reference once into a local keeps the view strongly held between the null
        // check and the load.
        ImageView videoThumb = mVideoThumb.get();
        if(videoThumb != null) {
            PicLoader.loadImage(url, videoThumb);
        }
    }

    @Override
    public void showImage(@NonNull Bitmap image) {
        ImageView videoThumb = mVideoThumb.get();
        if(videoThumb != null){
            videoThumb.setImageBitmap(image);
        }
    }
}
