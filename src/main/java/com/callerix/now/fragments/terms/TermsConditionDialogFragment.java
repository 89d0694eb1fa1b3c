/*
 * Shows the subscription terms page in a WebView inside a dialog with no title, with a close
 * button that dismisses it. It logs a page view each time the dialog resumes.
 */
package com.callerix.now.fragments.terms;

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

public class TermsConditionDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog, or the title bar
        // would still appear.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_terms_conditions, container, false);
        final WebView wv = (WebView) root.findViewById(R.id.terms_and_conditions_webview);
        wv.loadUrl("http://www.sportsapp.example/help/subscriptions_terms?template=blank&confirm=true");
        Button buttonCloseTerms = (Button)root.findViewById(R.id.button_close_terms);
        // The close button is optional in the layout; without it the dialog closes only through
        // the usual dialog gestures.
        if(buttonCloseTerms!=null){
            buttonCloseTerms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        return root;
    }

    @Override
    public void onResume(){
        super.onResume();
        // This runs on every resume, so returning to the dialog logs another page view.
        AnalyticEventWatcher.getInstance().onPageOpened(getString(R.string.site_section_settings), getString(R.string.site_subsection_terms), getString(R.string.page_type_settings), null);
    }
}
