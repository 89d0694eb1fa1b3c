// Stand-in for FunDapter's DynamicImageLoader (com.ami.fundapter, not served): loads a URL into a view.
package com.ami.fundapter.interfaces;

import android.widget.ImageView;

/** Loads the image at url into view (the app supplies the loader). */
public interface DynamicImageLoader {
    void loadImage(String url, ImageView view);
}
