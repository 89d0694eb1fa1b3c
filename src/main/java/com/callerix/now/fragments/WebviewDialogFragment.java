/*
 * Shows a web page in a title-less dialog, loading the URL passed in the fragment arguments under
 * WEBVIEW_URL. The page and a close button come from a layout inflated in onCreateView, and each
 * resume reports a terms page view to analytics.
 */
package com.callerix.now.fragments;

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
import com.callerix.now.util.Logger;

public class WebviewDialogFragment extends DialogFragment {
    /**
     * Set only from the arguments in onCreateView; stays null when the key is absent.
     */
    private String mURL;

    public static final String WEBVIEW_URL = "WEBVIEW_URL";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // request a window without the title
        setStyle(STYLE_NO_TITLE, 0);

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();

        // A missing argument bundle and a missing key are handled the same way: the URL is left
        // null and the gap is only logged.
        if (args!=null && args.containsKey(WEBVIEW_URL)) {
            mURL = args.getString(WEBVIEW_URL);
        } else {
            Logger.d("WebviewDialogFragment", "WEBVIEW_URL is missing; Dialog will not be shown");
        }

        if(mURL == null) {
            // Dismissal is requested here, but the method goes on to inflate and return the view
            // with the null URL.
            dismiss();
        }

        View view = inflater.inflate(com.callerix.now.R.layout.fragment_terms_conditions, container, false);
        WebView webPage = (WebView) view.findViewById(R.id.terms_and_conditions_webview);
        webPage.loadUrl(mURL);
        Button close = (Button) view.findViewById(R.id.button_close_terms);

        // The button is looked up by id and may be absent from the layout, so the click wiring is
        // skipped in that case.
        if(close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The analytics event uses the settings section, the terms subsection and the settings
        // page type, with no extra data.
        AnalyticEventWatcher.getInstance().onPageOpened(getString(R.string.site_section_settings),
                getString(R.string.site_subsection_terms),
                getString(R.string.page_type_settings),
                null);
    }
}
