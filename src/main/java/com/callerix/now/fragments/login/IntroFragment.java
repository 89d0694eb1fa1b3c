/*
 * Builds the first screen of the sign-in/register flow and sends the user to the login or
 * registration activity. The layout depends on the highlights-trial flag in the app config, which
 * is treated as off when the config or its flags are missing. Each button starts its activity for
 * a result with the same request code. The sign-in button also copies the host activity's intent
 * extras into the login intent. Every resume reports a landing-page view to analytics.
 */
package com.callerix.now.fragments.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.callerix.now.R;
import com.callerix.now.activities.LoginActivity;
import com.callerix.now.activities.RegisterActivity;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.AppFlags;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.util.Logger;

/**
 * First page of the signin/register flow
 * - has sign-in/register buttons
 * - handles navigation to next steps
 */
@Deprecated
public class IntroFragment extends BaseFragment {

    /**
     * One code for both the login and register launches, so the request code alone cannot tell
     * which activity returned a result.
     */
    private static final int REQUEST_CODE = 106;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The free layout is used only when the trial flag is set. Otherwise the standard intro
        // layout is inflated.
        View mRootView = inflater
                .inflate(isEnabledHighlightsTrial() ? R.layout.fragment_intro_free: R.layout.fragment_intro, container, false);
        // If inflation returns null, no listeners are attached and the null view is returned after
        // the error is logged.
        if (mRootView != null) {
            Button mRegisterButton = (Button) mRootView
                    .findViewById(R.id.button_register);
            mRegisterButton.setOnClickListener(new GoToRegisterOnClick());
            Button mSignInButton = (Button) mRootView
                    .findViewById(R.id.button_login);
            mSignInButton.setOnClickListener(new ShowLoginOnClick());
        } else {
            Logger.e("IntroFragment","Unable to load root view");
        }
        return mRootView;
    }

    /**
     * Returns false unless both the app config and its flags exist, so a missing or not-yet-loaded
     * config falls back to the standard intro.
     */
    private boolean isEnabledHighlightsTrial() {
        boolean isEnabledHighlightsTrial = false;

        AppConfig appConfig = AppConfig.getAppConfig();

        if (appConfig != null) {
            AppFlags appFlags = appConfig.getAppFlags();
            if (appFlags != null) {
                isEnabledHighlightsTrial = appFlags.isEnabledHighlightsTrial();
            }
        }
        return isEnabledHighlightsTrial;
    }

    private final class ShowLoginOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Hands on the account manager's response when the account settings opened the intro.
            intent.putExtras(getActivity().getIntent());
            // Starting through the fragment sends the result to this fragment's onActivityResult
            // rather than only to the host activity.
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private final class GoToRegisterOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // No extras are copied here, unlike the sign-in path.
            Intent intent = new Intent(getActivity(), RegisterActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, including a return from the login or register activity, so
        // each return logs another page view.
        AnalyticEventWatcher.getInstance().onPageOpened( getString(R.string.site_section_reg), getString(R.string.site_subsection_registration), getString(R.string.page_type_landing), getString(R.string.page_details_sign_in_or_register));
    }
}
