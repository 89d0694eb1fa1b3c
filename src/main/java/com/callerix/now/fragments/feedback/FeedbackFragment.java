/*
 * Embeds the same feedback layout as an ordinary fragment rather than a dialog. Its send button is
 * enabled only while the note has text, and sending goes through SendFeedbackOnClickListener. No
 * close button is wired, so leaving the screen is up to the host. Each resume logs the feedback
 * page to analytics.
 */
package com.callerix.now.fragments.feedback;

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
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.listeners.SendFeedbackOnClickListener;

/**
 * Base fragment for showing feedback page defined in fragment_feedback.xml
 *
 */
public class FeedbackFragment extends BaseFragment {

    private static final String TAG = FeedbackFragment.class.getSimpleName();

    @Override
    /**
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        // A null inflation result skips all wiring and returns null.
        if (root == null) return null;

        final Button buttonSendFeedback = (Button) root.findViewById(R.id.button_submit_feedback);

        final EditText noteView = (EditText) root.findViewById(R.id.feedback_note);
        noteView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the field's whole text after each change, so clearing the note turns the
                // send button back off.
                buttonSendFeedback.setEnabled(!TextUtils.isEmpty(noteView.getText()));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // The listener receives this fragment, the note field and the inherited mFragmentUtils.
        buttonSendFeedback.setOnClickListener(new SendFeedbackOnClickListener(this, noteView, mFragmentUtils));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the same section, subsection and page type as the dialog version on every resume.
        AnalyticEventWatcher.getInstance().onPageOpened(
                getString(R.string.site_section_settings),
                getString(R.string.site_subsection_feedback),
                getString(R.string.page_type_settings),
                null);
    }
}
