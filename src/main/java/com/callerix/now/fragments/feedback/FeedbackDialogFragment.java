/*
 * Shows the feedback layout as a dialog without a title bar. After each edit, the send button is
 * enabled only if the note field has text. The close button dismisses the dialog. Sending is
 * handed to SendFeedbackOnClickListener, which gets the fragment, the note field and
 * mFragmentUtils. Every resume reports a feedback page view to the analytics watcher.
 */
package com.callerix.now.fragments.feedback;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.fragments.base.BaseDialogFragment;
import com.callerix.now.listeners.SendFeedbackOnClickListener;

/**
 * Dialog fragment for showing the feedback page defined in fragment_feedback.xml
 *
 */

public class FeedbackDialogFragment extends BaseDialogFragment {

    private static final String TAG = FeedbackDialogFragment.class.getSimpleName();

    @SuppressWarnings("unused")
    private static final int ALERT_DURATION = 2000;

    public FeedbackDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Asks for a dialog with no title bar and the default theme (0) before the base class
        // builds the dialog.
        setStyle(STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    /**
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mParent = inflater.inflate(R.layout.fragment_feedback, container, false);
        // If inflation yields no view, nothing is wired and no view is returned.
        if (mParent == null) return null;

        final Button buttonSendFeedback = (Button) mParent.findViewById(R.id.button_submit_feedback);
        Button buttonCloseFeedback = (Button) mParent.findViewById(R.id.button_close_feedback);

        buttonCloseFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final EditText noteView = (EditText) mParent.findViewById(R.id.feedback_note);
        noteView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's current text rather than the change arguments, so deleting the
                // last character disables sending again.
                buttonSendFeedback.setEnabled(!TextUtils.isEmpty(noteView.getText()));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // mFragmentUtils is not declared here and comes from BaseDialogFragment; sending and what
        // follows it are left to the listener.
        buttonSendFeedback.setOnClickListener(new SendFeedbackOnClickListener(this, noteView, mFragmentUtils));

        return mParent;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the dialog logs the page again under the
        // settings section, feedback subsection and settings page type, with null as the last
        // argument.
        AnalyticEventWatcher.getInstance().onPageOpened(
                getString(R.string.site_section_settings),
                getString(R.string.site_subsection_feedback),
                getString(R.string.page_type_settings),
                null);
    }
}
