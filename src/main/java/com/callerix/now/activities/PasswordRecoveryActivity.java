/*
 * Lets a user ask for a password reset by email. The submit button is enabled or disabled by
 * ValidationEvents. Submitting shows a loading overlay and hands the email to UserManager, and the
 * outcome comes back as a PasswordRecoveryEvent. Both kinds of event are received over the shared
 * bus only between onResume and onPause. A failure shows an error tooltip on the email field, and
 * success swaps the form layout for the finish layout.
 */
package com.callerix.now.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.activities.base.BaseActivity;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.password.PasswordRecoveryEvent;
import com.callerix.now.events.validation.ValidationEvent;
import com.callerix.now.sync.UserManager;
import com.callerix.now.ui.tooltips.DismissToolTipTask;
import com.callerix.now.validators.FormValidator;
import com.callerix.now.validators.model.ValidatedView;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

public class PasswordRecoveryActivity extends BaseActivity implements
		ToolTipView.OnToolTipViewClickedListener {
	private EditText mEmailEditText;
	private Button mSubmitButton;
	private LinearLayout mStartLayout, mFinishLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_recovery);

		if (!isLandscapeLocked()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setStylizedTitle(R.string.password_forgot_title);

		mSubmitButton = (Button) findViewById(R.id.password_button);
		mStartLayout = (LinearLayout) findViewById(R.id.initial_layout);
		mFinishLayout = (LinearLayout) findViewById(R.id.finish_layout);
		mEmailEditText = (EditText) findViewById(R.id.email);
		mEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// The key action matches either the app's own reset action id or Done. The click
				// goes through only when the button is enabled, so the keyboard can't submit what
				// validation has rejected.
				if (getResources().getInteger(R.integer.ime_action_password_reset) == i ||
						EditorInfo.IME_ACTION_DONE == i) {
					if (mSubmitButton.isEnabled()) {
						mSubmitButton.callOnClick();
					}
				}
				// Returning false lets the platform still apply its default handling of the
				// action.
				return false;
			}
		});

		FormValidator validator = new FormValidator();

		ValidatedView emailText = new ValidatedView(mEmailEditText, validator);
		emailText.isNotNull();
		emailText.isEmail();


		validator.setFormObservers(emailText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommBus.getInstance().register(this);
		// Logged on every resume, so coming back to this screen logs it again.
		AnalyticEventWatcher.getInstance().logForgotPassword();
	}

	@Override
	protected void onPause() {
		CommBus.getInstance().unregister(this);
		super.onPause();
	}

	@Override
	public void onToolTipViewClicked(ToolTipView toolTipView) {
		toolTipView.remove();
	}

	public void onEventMainThread(ValidationEvent event) {
		mSubmitButton.setEnabled(event.isValidated());
	}

	public void onEventMainThread(PasswordRecoveryEvent event) {
		// Clears the overlay shown by passwordReset before either outcome is handled.
		dismissLoadingOverlay();
		// PASSWORD_RECOVERY_ERROR means the reset request failed
		if (event.getState() == PasswordRecoveryEvent.PASSWORD_RECOVERY_ERROR) {
			ToolTipRelativeLayout errPos = (ToolTipRelativeLayout) findViewById(R.id.error_tooltip);
			ToolTip toolTip = new ToolTip()
					.withColor(
							getResources()
									.getColor(R.color.nflnow_error_dropdown_red))
					.withText(event.getErrorMsg()).withTextColor(Color.WHITE)
					.withShadow()
					.withAnimationType(ToolTip.AnimationType.FROM_TOP);
			ToolTipView toolTipView = errPos.showToolTipForView(toolTip,
					mEmailEditText);
			// Tapping the tooltip removes it through onToolTipViewClicked.
			toolTipView.setOnToolTipViewClickedListener(this);
			new DismissToolTipTask().execute(toolTipView);
		} else {
			mStartLayout.setVisibility(View.GONE);
			mFinishLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The request's result arrives later as a PasswordRecoveryEvent, and its handler clears the
	 * overlay shown here.
	 */
	public void passwordReset(View view) {
		showLoadingOverlay();
		Editable emailEditable = mEmailEditText.getText();
		if (null != emailEditable) {
			UserManager.passwordReset(this, emailEditable.toString());
		}
	}

	public void close(View view) {
		finish();
	}
}
