// Stand-in for mediarouter-v7's MediaRouteActionProvider (the mediarouter library is not served
// here): the action provider the cast menu item names; its action view is a MediaRouteButton.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {
    private View.OnClickListener mChooser;
    private MediaRouteButton mButton;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    /** Sets what the button does when clicked: the cast library's route chooser. */
    public void setRouteChooser(View.OnClickListener chooser) {
        mChooser = chooser;
        if (mButton != null) {
            mButton.setOnClickListener(chooser);
        }
    }

    @Override
    public View onCreateActionView() {
        mButton = new MediaRouteButton(getContext());
        mButton.setOnClickListener(mChooser);
        return mButton;
    }

    /** Picking the item from an overflow menu opens the chooser, as its button does. */
    @Override
    public boolean onPerformDefaultAction() {
        if (mChooser != null) {
            mChooser.onClick(mButton);
            return true;
        }
        return false;
    }
}
