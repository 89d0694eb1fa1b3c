/*
 * Shows a modal sign-in dialog and reports the outcome through a ReplaySubject returned by
 * showDialog. showDialog reuses a dialog already added under its tag or creates one, and callers
 * subscribe to the observable it returns. Attaching locks MainActivity's modal state, and
 * detaching unlocks it. Tapping sign-in calls UserManager.login, and the answer comes back as a
 * LoginEvent on CommBus, which is handled only between onResume and onPause. Success emits true
 * and completes; a new user is first sent to personalization, and completion waits for that
 * activity's result. A null identity emits an error, and other activity results set mCancel so the
 * dialog closes on its next resume.
 */
package com.callerix.now.fragments.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import com.callerix.now.activities.MainActivity;
import com.callerix.now.activities.PasswordRecoveryActivity;
import com.callerix.now.activities.RegisterActivity;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.events.login.LoginEvent;
import com.callerix.now.events.login.LoginEvent.LoginStatus;
import com.callerix.now.rules.entitlement.HighlightEntitlementRules;
import com.callerix.now.sync.UserManager;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.ui.TypefaceTextView;
import com.callerix.now.util.FragmentUtils;
import com.callerix.now.util.Logger;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class LoginDialogFragment extends DialogFragment {
    private final static String TAG = LoginDialogFragment.class.getSimpleName();
    /**
     * Argument key read in onCreate. Only showDialog writes it.
     */
    private final static String SHOW_INTRO = TAG + ".showIntro";
    /**
     * Any result with this code falls into the else branch of onActivityResult and cancels the
     * login.
     */
    private static final int REGISTRATION_REQUEST_CODE = 107;
    /**
     * The only request code that completes the login from onActivityResult.
     */
    private static final int SHOW_USER_INTRO = 111;
    /**
     * Created lazily by either observe or onCreateDialog, whichever runs first. Because it
     * replays, a subscriber that arrives after the result still receives it.
     */
    private ReplaySubject<Boolean> mReplaySubject;
    private boolean mShowIntro = false;
    private Button mSignInButton;
    private EditText mUsernameView;
    private EditText mPasswordView;
    private View mErrorText;
    private FragmentUtils mFragmentUtils;
    private HighlightEntitlementRules mHighlightEntitlementRules;
    /**
     * Set by dismissDialog and by cancelling activity results. onResume checks it so a dialog that
     * should be gone is closed once it is back in front.
     */
    private boolean mCancel;

    @Override
    public void onAttach(Activity activity) {
        // Casts without checking, so hosting this dialog in any activity other than MainActivity
        // throws ClassCastException here.
        super.onAttach(activity);
        ((MainActivity) activity).lockModal();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unlocks on every detach, in addition to the explicit unlock calls on the success paths.
        unlock();
    }

    private void unlock() {
        ((MainActivity) getActivity()).unlockModal();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was created through showDialog. Any other
        // construction leaves getArguments() null, and this line throws.
        mShowIntro = getArguments().getBoolean(SHOW_INTRO);
        mFragmentUtils = new FragmentUtils(getActivity());
        // Also recreated in onResume, because onPause disposes of it and nulls the field.
        mHighlightEntitlementRules = new HighlightEntitlementRules(getFragmentManager());
    }

    @Override
    public void onStop() {
        // Clears the overlay shown by the login click so it cannot stay on screen after the dialog
        // stops while a login is still pending.
        mFragmentUtils.dismissLoadingOverlay();
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mReplaySubject == null) {
            mReplaySubject = ReplaySubject.create();
        }
        // setStyle must come before super.onCreateDialog, which builds the dialog from the style
        // and theme set here.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    public Observable<Boolean> observe() {
        if (mReplaySubject == null) {
            mReplaySubject = ReplaySubject.create();
        }
        return mReplaySubject.asObservable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mRootView = inflater
                .inflate(R.layout.dialog_login, container, false);
        if (mRootView == null) {
            Logger.e(TAG, "Unable to load root view");
            mRootView = null;
        } else {
            final View mIntroPage = mRootView.findViewById(R.id.login_intro);
            final View mSigninPage = mRootView.findViewById(R.id.login_signin);
            // In trial mode the header and welcome text switch to the free wording and all four
            // bullet rows are hidden.
            if (mHighlightEntitlementRules.isEnabledHighlightsTrial()) {
                ((TypefaceTextView) mRootView.findViewById(R.id.text_header)).setText(R.string.login_welcome_free);
                ((TypefaceTextView) mRootView.findViewById(R.id.text_welcome)).setText(R.string.login_welcome_text_free);
                mRootView.findViewById(R.id.intro_bullet_points_1).setVisibility(View.GONE);
                mRootView.findViewById(R.id.intro_bullet_points_2).setVisibility(View.GONE);
                mRootView.findViewById(R.id.intro_bullet_points_3).setVisibility(View.GONE);
                mRootView.findViewById(R.id.intro_bullet_points_4).setVisibility(View.GONE);
            }
            mRootView.findViewById(R.id.button_intro_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the flag means a view recreated for this same instance opens
                    // directly on the sign-in page.
                    mShowIntro = false;
                    mIntroPage.setVisibility(View.GONE);
                    mSigninPage.setVisibility(View.VISIBLE);
                }
            });
            mRootView.findViewById(R.id.button_intro_register).setOnClickListener(mRegistrationClick);
            mSignInButton = (Button) mRootView.findViewById(R.id.sign_in_button);
            mSignInButton.setOnClickListener(mLoginClick);
            // Both register buttons share one listener, so both launch RegisterActivity with
            // REGISTRATION_REQUEST_CODE.
            mRootView.findViewById(R.id.button_signin_register).setOnClickListener(mRegistrationClick);
            mErrorText = mRootView.findViewById(R.id.text_password_error);
            mUsernameView = (EditText) mRootView.findViewById(R.id.username);
            // The same watcher is attached to both fields, so a change in either one re-evaluates
            // the sign-in button.
            mUsernameView.addTextChangedListener(mCredentialsWatcher);
            mPasswordView = (EditText) mRootView.findViewById(R.id.password);
            mPasswordView.setTypeface(Typeface.DEFAULT); // Needed to set normal fonts for passwords
            mPasswordView.addTextChangedListener(mCredentialsWatcher);
            mPasswordView.setOnEditorActionListener(mIMESignin);
            mRootView.findViewById(R.id.action_forgot_password).setOnClickListener(mPasswordHelpClick);

            // Only one page is made visible here. The other keeps the visibility it has in the
            // layout.
            if (mShowIntro) {
                mIntroPage.setVisibility(View.VISIBLE);
            } else {
                mSigninPage.setVisibility(View.VISIBLE);
            }
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        // Carries out a cancellation recorded while the dialog was covered, for example when
        // RegisterActivity returns. The rest of onResume still runs after dismiss is called.
        if (mCancel) {
            dismiss();
        }
        AnalyticEventWatcher.getInstance().onPageOpened(getString(R.string.site_section_reg), getString(R.string.site_subsection_registration), getString(R.string.page_type_landing), getString(R.string.page_details_sign_in_or_register));
        // Restores the rules object that onPause disposed of.
        if(mHighlightEntitlementRules==null){
            mHighlightEntitlementRules = new HighlightEntitlementRules(getFragmentManager());
        }
        super.onResume();
        // Registered only while resumed, so a LoginEvent posted while another activity covers the
        // dialog is not handled here.
        CommBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        CommBus.getInstance().unregister(this);
        if(mHighlightEntitlementRules!=null){
            mHighlightEntitlementRules.dispose();
            mHighlightEntitlementRules=null;
        }
        super.onPause();
    }

    /**
     * Uses dismissAllowingStateLoss so this can be called from onActivityResult and bus callbacks
     * even after the host's state has been saved.
     */
    public void dismissDialog() {
        mCancel = true;
        dismissAllowingStateLoss();
    }

    private final View.OnClickListener mPasswordHelpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), PasswordRecoveryActivity.class);
            startActivity(intent);
        }
    };

    private final View.OnClickListener mRegistrationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), RegisterActivity.class);
            startActivityForResult(intent, REGISTRATION_REQUEST_CODE);
        }
    };

    private final TextView.OnEditorActionListener mIMESignin = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Either the app-specific IME action id or DONE submits the form. Any other action is
            // ignored.
            final int imeActionLogin = getResources().getInteger(R.integer.ime_action_login);

            if ((imeActionLogin == actionId || EditorInfo.IME_ACTION_DONE == actionId)) {
                if (mSignInButton.isEnabled()) {
                    // Submits only when the button is enabled, which means both fields are
                    // non-empty. Returning false leaves the editor's default handling of the
                    // action in place.
                    mSignInButton.callOnClick();
                }
            }

            return false;
        }
    };

    @SuppressWarnings("FieldCanBeLocal")
    private final TextWatcher mCredentialsWatcher = new TextWatcher() {
        private boolean mHasUsername = false, mHasPassword = false;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Both flags are read from the views themselves rather than from charSequence, so the
            // result is the same whichever field fired.
            mHasUsername = !TextUtils.isEmpty(mUsernameView.getText());
            mHasPassword = !TextUtils.isEmpty(mPasswordView.getText());
            mSignInButton.setEnabled(mHasUsername && mHasPassword);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private final View.OnClickListener mLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both values are trimmed. A whitespace-only entry enables the button but is sent as
            // an empty string, and a password loses any leading or trailing spaces.
            String username = "", password = "";
            if (!TextUtils.isEmpty(mUsernameView
                    .getText())) {
                username = mUsernameView.getText().toString().trim();
            }
            if (!TextUtils.isEmpty(mPasswordView
                    .getText())) {
                password = mPasswordView.getText().toString().trim();
            }
            // The overlay stays up until a LOGIN_ERROR or LOGGED_IN event arrives, or until
            // onStop.
            mFragmentUtils.showLoadingOverlay();
            CommBus.getInstance().post(new LoginEvent(LoginStatus.LOGGING_IN));
            String registrationId = NflNowApplication.instance().getPushRegId();
            Logger.d("GCM:" + TAG, "during login send GCM registration id %s", registrationId);
            // Returns without a result. The outcome arrives later as a LoginEvent handled by
            // onEventMainThread.
            UserManager.login(getActivity(), username, password, registrationId);
        }
    };

    /**
     * Handles only LOGIN_ERROR and LOGGED_IN. LOGGING_IN, which this class posts itself, falls
     * through both branches.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.getStatus().equals(LoginStatus.LOGIN_ERROR)) {
            mPasswordView.setBackgroundResource(R.drawable.edittext_error);
            mPasswordView.setTextColor(getResources().getColor(R.color.nflnow_edittext_error_text));
            mErrorText.setVisibility(View.VISIBLE);
            mFragmentUtils.dismissLoadingOverlay();
        } else if (event.getStatus().equals(LoginStatus.LOGGED_IN)) {

            Me identity = Me.getMe();
            if (identity == null) {
                // onError ends the subject, so no later onNext reaches subscribers.
                mReplaySubject.onError(new NullLoginException());
                dismissDialog();
            } else {
                mFragmentUtils.dismissLoadingOverlay();
                // A new user goes to RegisterActivity's personalization step, and the subject
                // stays open until onActivityResult receives SHOW_USER_INTRO. Login success is
                // logged in both branches.
                if (Me.getMe().isNewUser()) {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    intent.putExtra("go_to_personalization", true);
                    startActivityForResult(intent, SHOW_USER_INTRO);
                } else {
                    // Unlocks before emitting, so subscribers reacting to true already see the
                    // modal unlocked. onDetach unlocks again later.
                    unlock();

                    mReplaySubject.onNext(true);
                    mReplaySubject.onCompleted();

                    dismissDialog();
                }

                AnalyticEventWatcher.getInstance().logLoginSuccess();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Completes the login for SHOW_USER_INTRO whatever the resultCode is.
        if (requestCode == SHOW_USER_INTRO) {
            // returned from the new user flow, complete the login
            dismissDialog();
            mReplaySubject.onNext(true);
            mReplaySubject.onCompleted();
            unlock();
        } else {
            // any other result cancels this login
            mCancel = true;
        }
    }

    /**
     * Opens on the intro page by default.
     */
    public static Observable<Boolean> showDialog(FragmentManager manager) {
        return showDialog(manager, true);
    }

    public static Observable<Boolean> showDialog(FragmentManager manager, boolean showIntro) {
        // A dialog already added under this tag is reused, so its callers share one subject, and
        // the showIntro argument is ignored.
        LoginDialogFragment loginNow = (LoginDialogFragment) manager.findFragmentByTag(LoginDialogFragment.class.getSimpleName());
        if (loginNow == null) {
            loginNow = new LoginDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(SHOW_INTRO, showIntro);
            loginNow.setArguments(bundle);
            loginNow.show(manager, LoginDialogFragment.class.getSimpleName());
        }
        return loginNow.observe();
    }

    private static final class NullLoginException extends RuntimeException {
        private NullLoginException() {
            super("Unable to complete login. Identity returned null.");
        }
    }
}
