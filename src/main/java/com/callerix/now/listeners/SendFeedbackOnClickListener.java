/*
 * Click handler that sends the text of a note field as feedback to the HelpSpot API and reports
 * the outcome in the hosting fragment. A loading overlay from the shared fragment utilities is
 * shown while the request runs, and both callbacks remove it before doing anything else. On
 * success the note is cleared, a toast is shown and the screen closes, by back navigation in phone
 * mode or otherwise by dismissing the fragment as a dialog. On failure an interrupt dialog with a
 * single OK button is shown.
 */
package com.callerix.now.listeners;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.helpspot.HelpSpotApiClient;
import com.callerix.now.api.helpspot.model.Request;
import com.callerix.now.fragments.GenericInterruptDialogFragment;
import com.callerix.now.util.FragmentUtils;
import com.callerix.now.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Trigger on HelpSpot send feedback
 */
public class SendFeedbackOnClickListener implements View.OnClickListener {
    private FragmentUtils mFragmentUtils;
    private EditText mNoteView;
    private Fragment mFragment;


    public SendFeedbackOnClickListener(Fragment fragment, EditText note, FragmentUtils fragmentUtils) {
        mFragmentUtils = fragmentUtils;
        mNoteView = note;
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when the view or its text is null; an empty note skips the request but
        // still logs the analytics click.
        if (mNoteView != null) {
            Editable noteEditable = mNoteView.getText();

            if (noteEditable != null) {
                String note = noteEditable.toString();

                if (!"".equals(note)) {
                    // just one shot we discard on callback anyway
                    HelpSpotApiClient helpSpotApiClient = new HelpSpotApiClient();
                    // Shown before the request starts so that either callback can hide it.
                    mFragmentUtils.showLoadingOverlay();
                    helpSpotApiClient.sendNote(note, new Callback<Request>() {
                        @Override
                        public void success(Request response, Response raw) {
                            mFragmentUtils.dismissLoadingOverlay();
                            // The callback can arrive after the fragment has detached; with no
                            // activity there is nothing to show, so the overlay is dismissed first
                            // and the rest is skipped.
                            if (mFragment.getActivity() == null) {
                                return;
                            }
                            Toast.makeText(mFragment.getActivity(), R.string.feedback_success, Toast.LENGTH_SHORT).show();
                            mNoteView.setText("");

                            if (Util.isPhoneMode(mFragment.getActivity())) {
                                mFragment.getActivity().onBackPressed(); //dismiss fragment
                            } else {
                                // Outside phone mode the fragment must be a DialogFragment, or
                                // this cast throws.
                                DialogFragment dlgFragment = (DialogFragment) mFragment;
                                dlgFragment.dismiss();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mFragmentUtils.dismissLoadingOverlay();
                            // The same detach check as on success: the overlay is already gone, so
                            // returning here leaves nothing on screen.
                            if (mFragment.getActivity() == null) {
                                return;
                            }

                            // show dialog component
                            mFragmentUtils.showInterruptDialog(
                                    mFragment.getActivity().getString(R.string.feedback_intercept_title),
                                    mFragment.getActivity().getString(R.string.feedback_intercept_body),
                                    false,
                                    mFragment.getActivity().getString(R.string.feedback_intercept_ok),
                                    new GenericInterruptDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(GenericInterruptDialogFragment dlg) {
                                            // The OK button only closes the dialog and keeps the
                                            // typed note, so the user can try again.
                                            dlg.dismiss();
                                        }
                                    }, null, null);
                        }
                    });
                }

                // Logged on every click whose text is non-null, whether or not a request was sent.
                AnalyticEventWatcher.getInstance().logLinkClick(mFragment.getString(R.string.site_subsection_feedback),
                        mFragment.getString(R.string.omniture_value_submit_feedback));
            }
        }
    }
}
