// Stand-in for mediarouter-v7's MediaRouteButton (the mediarouter library is not served here): the
// cast button. Its click opens the route chooser, which the cast library behind it answers (see
// VideoCastManager.addMediaRouterButton).
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MediaRouteButton extends ImageButton {

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
