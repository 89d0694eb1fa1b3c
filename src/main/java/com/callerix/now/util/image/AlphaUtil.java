/*
 * Sets how visible an ImageButton is from a three-level Brightness, using setImageAlpha on Jelly
 * Bean and later and the view-wide setAlpha on older versions.
 */
package com.callerix.now.util.image;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.ImageButton;

public class AlphaUtil {
    private static final String TAG = AlphaUtil.class.getSimpleName();

    public enum Brightness {
        High, Medium, Low
    }

    /**
     * The version check keeps the Jelly Bean-only setImageAlpha call from running on older
     * platforms.
     */
    public static void setAlpha(ImageButton imageButton, Brightness brightness) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setJBAlpha(imageButton, brightness);
        } else {
            setHCAlpha(imageButton, brightness);
        }
    }

    @SuppressWarnings("MagicNumber")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void setJBAlpha(ImageButton imageButton, Brightness brightness) {
        switch (brightness) {
            case High:
                // setImageAlpha takes 0 to 255, so Medium's 85 is one third of full, matching the
                // 0.33f used by setHCAlpha.
                imageButton.setImageAlpha(255);
                break;
            case Medium:
                imageButton.setImageAlpha(85);
                break;
            case Low:
                imageButton.setImageAlpha(0);
                break;
        }
    }

    @SuppressWarnings("MagicNumber")
    private static void setHCAlpha(ImageButton imageButton, Brightness brightness) {
        switch (brightness) {
            case High:
                // setAlpha here takes 0.0 to 1.0 and fades the whole button, not only its image.
                imageButton.setAlpha(1.0f);
                break;
            case Medium:
                imageButton.setAlpha(0.33f);
                break;
            case Low:
                imageButton.setAlpha(0.0f);
                break;
        }
    }
}
