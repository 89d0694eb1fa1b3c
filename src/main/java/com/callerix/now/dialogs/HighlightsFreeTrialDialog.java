/*
 * Builds a two-button alert dialog from string resources. The positive button posts a
 * GameDayNavigationEvent on the shared CommBus singleton for subscribers to act on, and the
 * negative button only dismisses the fragment.
 */
package com.callerix.now.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.now.R;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.navigation.GameDayNavigationEvent;

public class HighlightsFreeTrialDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.highlight_free_trial_dialog_body)
                .setTitle(R.string.highlight_free_trial_dialog_headline)
                .setPositiveButton(R.string.highlight_free_trial_dialog_watch_highlights, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog starts no screen itself; whatever moves to the game day view
                        // must be subscribed to this event on the bus.
                        CommBus.getInstance().post(new GameDayNavigationEvent());
                    }
                })
                .setNegativeButton(R.string.highlight_free_trial_dialog_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismissing through the DialogFragment removes the fragment as well as
                        // its dialog window.
                        HighlightsFreeTrialDialog.this.dismiss();
                    }
                });

        return builder.create();
    }
}
