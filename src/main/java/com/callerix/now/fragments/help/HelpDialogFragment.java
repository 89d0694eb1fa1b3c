/*
 * Shows a help page in a dialog without a title. A WebView with JavaScript enabled loads a fixed
 * help address, and a close button dismisses the dialog. Each resume reports a page view to the
 * analytics singleton.
 */
package com.callerix.now.fragments.help;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;

public class HelpDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super builds the dialog so that the new dialog is created
        // without a title.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        final WebView helpWebView = (WebView) view.findViewById(R.id.help_web_view);
        //noinspection all
        helpWebView.getSettings().setJavaScriptEnabled(true);
        final String helpUrl = "http://www.sports-app.example/help";
        helpWebView.loadUrl(helpUrl);

        // The close button is looked up with a null check, so a layout without it still inflates,
        // and the dialog is then closed only by other means.
        final Button buttonCloseTerms = (Button) view.findViewById(R.id.button_close_help);
        if (buttonCloseTerms != null) {
            buttonCloseTerms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelpDialogFragment.this.dismiss();
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the dialog reports the page again; the last
        // argument is passed as null.
        AnalyticEventWatcher.getInstance().onPageOpened(getString(R.string.site_section_settings),
                getString(R.string.site_subsection_help), getString(R.string.page_type_settings), null);

    }
}
