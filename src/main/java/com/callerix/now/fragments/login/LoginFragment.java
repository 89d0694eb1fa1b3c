/*
 * Runs sign-in inside an account-authenticator activity and moves the host on to its next step
 * once the login succeeds. The host must implement OnNextStepListener (cast in onAttach), and on
 * success it is cast to AccountAuthenticatorBaseActivity. Two text watchers enable sign-in once
 * both fields are non-empty. Login posts LOGGING_IN, shows the loading overlay and calls
 * UserManager.login. The LoginEvent result is handled only while the fragment is resumed. Success
 * hands the account name, type and token to the authenticator activity and sets RESULT_OK, while
 * an error marks the password field.
 */
package com.callerix.now.fragments.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.activities.PasswordRecoveryActivity;
import com.callerix.now.activities.RegisterActivity;
import com.callerix.now.activities.base.AccountAuthenticatorBaseActivity;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.events.login.LoginEvent;
import com.callerix.now.events.login.LoginEvent.LoginStatus;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.sync.UserManager;
import com.callerix.now.sync.identity.AuthConstants;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.ui.navi.OnNextStepListener;
import com.callerix.now.util.Logger;

@Deprecated
public class LoginFragment extends BaseFragment {
    private static final String TAG = "LoginFragment";
    /**
     * Set in onAttach by an unchecked cast, so a host that does not implement OnNextStepListener
     * throws ClassCastException there.
     */
    private OnNextStepListener mOnNextListener;
    private Button mSignInButton;
    private EditText mUsernameView;
    private EditText mPasswordView;
    private View mErrorText;
    /**
     * Each flag is updated only by its own field's watcher. The button's enabled state is the AND
     * of both flags.
     */
    private boolean mHasUsername;
    private boolean mHasPassword;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mOnNextListener = (OnNextStepListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mRootView = inflater
                .inflate(R.layout.fragment_login, container, false);
        if (mRootView != null) {
            mSignInButton = (Button) mRootView
                    .findViewById(R.id.sign_in_button);
            // The click and the IME action below both end in login(); the IME path reaches it
            // through callOnClick.
            mSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });

            Button registerButton = (Button) mRootView.findViewById(R.id.button_register);

            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  goToRegister();
                }
            });

            mErrorText = mRootView
                    .findViewById(R.id.text_password_error);

            mUsernameView = (EditText) mRootView
                    .findViewById(R.id.username);
            mPasswordView = (EditText) mRootView
                    .findViewById(R.id.password);
            mPasswordView.setTypeface(Typeface.DEFAULT); // Needed to set normal fonts for passwords

            mUsernameView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Only this field's flag is recalculated. The password flag keeps its last
                    // stored value.
                    mHasUsername = !TextUtils.isEmpty(mUsernameView.getText());
                    mSignInButton.setEnabled(mHasUsername && mHasPassword);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            mPasswordView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    mHasPassword = !TextUtils.isEmpty(mPasswordView.getText());
                    mSignInButton.setEnabled(mHasUsername && mHasPassword);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Either the app-specific IME action id or DONE submits. Returning false
                    // leaves the editor's default handling in place.
                    final int imeActionLogin = getResources().getInteger(R.integer.ime_action_login);

                    if((imeActionLogin == actionId || EditorInfo.IME_ACTION_DONE == actionId)) {
                        if(mSignInButton.isEnabled()) {
                            mSignInButton.callOnClick();
                        }
                    }

                    return false;
                }
            });
            TextView passwordText = (TextView) mRootView.findViewById(R.id.action_forgot_password);

            passwordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordHelp();
                }
            });
        } else {
            Logger.e(TAG,"Unable to load root view");
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // LoginEvents are received only between onResume and onPause.
        CommBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        CommBus.getInstance().unregister(this);
        super.onPause();
    }

    public void passwordHelp(){

        Intent intent = new Intent(getActivity(), PasswordRecoveryActivity.class);
        startActivity(intent);
    }

    /**
     * Handles LOGGED_IN and LOGIN_ERROR. Other statuses, including the LOGGING_IN posted by
     * login(), are ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.getStatus().equals(LoginStatus.LOGGED_IN)) {
            Intent intent = new Intent();
            Me identity = Me.getMe();
            if (identity != null) {
                // The Intent serves only as a container for its extras bundle, keyed with the
                // standard AccountManager keys for account name, account type and auth token.
                intent.putExtra( AccountManager.KEY_ACCOUNT_NAME, identity.getAccountName());
                intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, AuthConstants.SSO_ACCOUNT_TYPE.toString());
                intent.putExtra(AccountManager.KEY_AUTHTOKEN, identity.getAuthToken());

                ((AccountAuthenticatorBaseActivity) getActivity()).setAccountAuthenticatorResult(intent.getExtras());
                // Sets RESULT_OK without a data Intent. The account details travel only through
                // the authenticator result above.
                getActivity().setResult(Activity.RESULT_OK);

                mFragmentUtils.dismissLoadingOverlay();
                mOnNextListener.onNextStep();
                AnalyticEventWatcher.getInstance().logLoginSuccess();
            } else {
                // With a null identity the step does not advance and nothing is shown to the user
                // beyond this log entry.
                Logger.e(TAG, "Unable to complete login. Identity returned null.");
            }
        } else if (event.getStatus().equals(LoginStatus.LOGIN_ERROR)) {
            // Marks only the password field as in error. The username field is left unchanged.
            mPasswordView.setBackgroundResource(R.drawable.edittext_error);
            mPasswordView.setTextColor(getResources().getColor(R.color.nflnow_edittext_error_text));
            mErrorText.setVisibility(View.VISIBLE);
            mFragmentUtils.dismissLoadingOverlay();
        }

    }

    private void login() {
        String username = "", password = "";
        // Checks only for null, not for emptiness. Both values are trimmed, so surrounding spaces
        // in the password are not sent.
        if(mUsernameView.getText() != null) {
            username = mUsernameView.getText().toString().trim();
        }
        if(mPasswordView.getText() != null) {
            password = mPasswordView.getText().toString().trim();
        }
        CommBus.getInstance().post(new LoginEvent(LoginStatus.LOGGING_IN));
        mFragmentUtils.showLoadingOverlay();
        String registrationId = NflNowApplication.instance().getPushRegId();
        // The outcome arrives asynchronously as a LoginEvent handled by onEventMainThread.
        UserManager.login(getActivity(), username,
                password,registrationId);

    }

    private void goToRegister() {
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        // Uses the same code value as LoginDialogFragment's REGISTRATION_REQUEST_CODE.
        startActivityForResult(intent, 107);
    }
}
