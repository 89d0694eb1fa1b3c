package com.callerix.now.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.callerix.now.R;
import com.callerix.now.fragments.GenericInterruptDialogFragment;
import com.callerix.now.fragments.GenericObservableDialogFragment;

import rx.Observable;

/**
 * Contains common utility classes used by sub classes of the Fragment class.
 */
@SuppressWarnings("unused")
public class FragmentUtils {
    /**
     * How long each alert stays on screen, in milliseconds.
     */
    private static final int ALERT_DURATION = 2000;
    /**
     * Dim amount behind the loading overlay: 0.7 darkens the content to 70%.
     */
    private static final float ALPHA_DIM = 0.7f;

    /**
     * The error and alert styles differ only in background color. Both use ALERT_DURATION.
     */
    private static final AppMsg.Style ERROR_STYLE = new AppMsg.Style(ALERT_DURATION, R.color.nflnow_error_dropdown_red);
    private static final AppMsg.Style ALERT_STYLE = new AppMsg.Style(ALERT_DURATION, R.color.nflnow_dropdown_black);

    private FragmentActivity mActivity;
    /**
     * Created lazily on first showLoadingOverlay and reused on later calls.
     */
    private Dialog mLoadingOverlay;

    public FragmentUtils(final FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Displays an {@code AppMsg} using the specified {@code message}
     * and marks it {@code isError} if the message is an error.
     *
     * @param message     The AppMsg message
     * @param isError     If the AppMsg should be in the form of an error or not
     * @param moreInfoLink On click listener for the custom "more" link
     */
    public void showMessage(final String message, final boolean isError, View.OnClickListener moreInfoLink) {
        AppMsg msg;

        // Errors use a separate layout. Both layouts must contain R.id.more_text and
        // R.id.dialog_close, because setupAlertView looks them up.
        if (isError) {
            msg = AppMsg.makeText(mActivity, message, ERROR_STYLE, R.layout.alert_error_nfl);
        } else {
            msg = AppMsg.makeText(mActivity, message, ALERT_STYLE, R.layout.alert_nfl);
        }

        // Done after makeText and before show, so the view already carries its listeners when it
        // appears.
        setupAlertView(msg.getView(), moreInfoLink);

        msg.setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
        msg.show();
    }

    /**
     * Displays an {@code AppMsg} using the specified {@code resourceId}
     * and marks it {@code isError} if the message is an error.
     *
     * @param resourceId  The resource id of the AppMsg
     * @param isError     If the AppMsg should be in the form of an error or not
     * @param moreInfoLink On click listener for the custom "more" link
     */
    public void showMessage(final int resourceId, final boolean isError, View.OnClickListener moreInfoLink) {
        AppMsg msg;

        // Same as the String overload, except the text comes from a resource.
        if (isError) {
            msg = AppMsg.makeText(mActivity, resourceId, ERROR_STYLE, R.layout.alert_error_nfl);
        } else {
            msg = AppMsg.makeText(mActivity, resourceId, ALERT_STYLE, R.layout.alert_nfl);
        }

        setupAlertView(msg.getView(), moreInfoLink);

        msg.setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
        msg.show();
    }

    /**
     * Dismiss the loading overlay if it is currently present
     */
    public void dismissLoadingOverlay() {
        // Dismissing keeps the dialog, so a later showLoadingOverlay shows the same instance
        // again.
        if (mLoadingOverlay != null) {
            mLoadingOverlay.dismiss();
        }
    }

    /**
     * Sets up the custom AppMsg view: shows the more info link when a listener is given
     * and makes the close icon cancel all messages.
     *
     * @param layout The layout view
     * @param moreInfoLink On click listener for the custom "more" link, or null to keep it hidden
     */
    private void setupAlertView(View layout, View.OnClickListener moreInfoLink) {
        TextView moreInfo;

        // Without a listener, the more link is left as the layout defines it.
        if (moreInfoLink != null) {

            moreInfo = (TextView) layout.findViewById(R.id.more_text);

            moreInfo.setOnClickListener(moreInfoLink);

            moreInfo.setVisibility(View.VISIBLE);
        }

        //Set a listener on the close icon in the AppMsg
        ImageButton closeButton = (ImageButton) layout.findViewById(R.id.dialog_close);

        // The close icon is always wired, even when no more link is given.
        closeButton.setOnClickListener(new View.OnClickListener() {
            //handle user clicking on the X close icon
            @Override
            public void onClick(View view) {
                // Cancels every pending and visible AppMsg for this activity, not just the one
                // whose icon was tapped.
                AppMsg.cancelAll(mActivity);
            }
        });
    }

    /**
     * Determines if the loading overlay is being shown
     *
     * @return True if the loading overlay is being shown, otherwise false
     */
    public boolean isShowingLoadingOverlay() {
        // False before the overlay is first created, and after it is dismissed.
        return mLoadingOverlay != null && mLoadingOverlay.isShowing();
    }

    /**
     * Shows a run endlessly, dim loading animation in an overlay
     */
    public void showLoadingOverlay() {
        if (mLoadingOverlay == null) {
            // The translucent, title-less theme lets the activity show through, dimmed.
            mLoadingOverlay = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);

            // Window features must be requested before setContentView, so these two calls keep
            // their order.
            mLoadingOverlay.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingOverlay.setContentView(R.layout.dialog_loading);

            // The dim amount only takes effect together with FLAG_DIM_BEHIND.
            mLoadingOverlay.getWindow().setDimAmount(ALPHA_DIM);
            mLoadingOverlay.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // Runs on every call, including when the overlay is already showing.
        mLoadingOverlay.show();
    }

    /**
     * Shows a dialog fragment with the specified title and body.
     *
     * @param title The title of the dialog
     * @param body  The body of the dialog
     * @param cancelable Whether the dialog is cancelable
     * @param positiveButtonTitle The title of the positive button
     * @param positiveButtonOnClickListener The on click listener for the positive button
     * @return The dialog fragment that is shown
     */
    public GenericInterruptDialogFragment showInterruptDialog(final String title,
                                                              final String body,
                                                              final boolean cancelable,
                                                              final String positiveButtonTitle,
                                                              final GenericInterruptDialogFragment.OnClickListener positiveButtonOnClickListener) {
        // Passing null for the negative and optional buttons means neither is added.
        return showInterruptDialog(title, body, cancelable, positiveButtonTitle, positiveButtonOnClickListener, null, null, null, null);
    }

    /**
     * Shows a dialog fragment with the specified title and body.
     *
     * @param title The title of the dialog
     * @param body  The body of the dialog
     * @param cancelable Whether the dialog is cancelable
     * @param positiveButtonTitle The title of the positive button
     * @param positiveButtonOnClickListener The on click listener for the positive button
     * @param negativeButtonTitle The title of the negative button
     * @param negativeButtonOnClickListener The on click listener for the negative button
     * @return The dialog fragment that is shown
     */
    public GenericInterruptDialogFragment showInterruptDialog(final String title,
                                                              final String body,
                                                              final boolean cancelable,
                                                              final String positiveButtonTitle,
                                                              final GenericInterruptDialogFragment.OnClickListener positiveButtonOnClickListener,
                                                              final String negativeButtonTitle,
                                                              final GenericInterruptDialogFragment.OnClickListener negativeButtonOnClickListener) {
        return showInterruptDialog(title, body, cancelable, positiveButtonTitle, positiveButtonOnClickListener,
                                   negativeButtonTitle, negativeButtonOnClickListener, null, null);
    }

    /**
     * Shows a dialog fragment with the specified title and body. A button is only added
     * when both its title and its listener are given.
     *
     * @param title The title of the dialog
     * @param body  The body of the dialog
     * @param cancelable Whether the dialog is cancelable
     * @param positiveButtonTitle The title of the positive button
     * @param positiveButtonOnClickListener The on click listener for the positive button
     * @param negativeButtonTitle The title of the negative button
     * @param negativeButtonOnClickListener The on click listener for the negative button
     * @param optionalButtonTitle The title of the 'optional' button
     * @param optionalButtonOnClickListener The on click listener for the 'optional' button
     * @return The dialog fragment that is shown
     */
    public GenericInterruptDialogFragment showInterruptDialog(final String title,
                                                              final String body,
                                                              final boolean cancelable,
                                                              final String positiveButtonTitle,
                                                              final GenericInterruptDialogFragment.OnClickListener positiveButtonOnClickListener,
                                                              final String negativeButtonTitle,
                                                              final GenericInterruptDialogFragment.OnClickListener negativeButtonOnClickListener,
                                                              final String optionalButtonTitle,
                                                              final GenericInterruptDialogFragment.OnClickListener optionalButtonOnClickListener) {
        // Unlike showObservableDialog, this never reuses an existing dialog. Each call shows a new
        // one.
        GenericInterruptDialogFragment dlg = GenericInterruptDialogFragment.newInstance(title, body);

        dlg.setCancelable(cancelable);

        // A title without a listener, or a listener without a title, adds no button.
        if (positiveButtonTitle != null
                && positiveButtonOnClickListener != null) {
            dlg.setPositiveButton(positiveButtonTitle, positiveButtonOnClickListener);
        }
        if (negativeButtonTitle != null
                && negativeButtonOnClickListener != null) {
            dlg.setNegativeButton(negativeButtonTitle, negativeButtonOnClickListener);
        }
        if (optionalButtonTitle != null
                && optionalButtonOnClickListener != null) {
            dlg.setOptionalButton(optionalButtonTitle, optionalButtonOnClickListener);
        }

        // Shown through the activity's support fragment manager, so the activity must still be
        // able to commit fragment transactions.
        dlg.show(mActivity.getSupportFragmentManager());

        return dlg;
    }

    /**
     * Shows a dialog fragment with the specified title and body.
     *
     * @param title The title of the dialog
     * @param body  The body of the dialog
     * @param cancelable Whether the dialog is cancelable
     * @param positiveButtonTitle The title of the positive button
     * @return An observable of the click events on the buttons present in the dialog
     */
    public Observable<GenericObservableDialogFragment.ButtonId> showObservableDialog(final String title,
                                                                                     final String body,
                                                                                     final boolean cancelable,
                                                                                     final String positiveButtonTitle) {
        // The null negative and optional titles are passed straight to the dialog.
        return showObservableDialog(title, body, cancelable, positiveButtonTitle, null, null);
    }

    /**
     * Shows a dialog fragment with the specified title and body.
     *
     * @param title The title of the dialog
     * @param body  The body of the dialog
     * @param cancelable Whether the dialog is cancelable
     * @param positiveButtonTitle The title of the positive button
     * @param negativeButtonTitle The title of the negative button
     * @return An observable of the click events on the buttons present in the dialog
     */
    public Observable<GenericObservableDialogFragment.ButtonId> showObservableDialog(final String title,
                                                                                     final String body,
                                                                                     final boolean cancelable,
                                                                                     final String positiveButtonTitle,
                                                                                     final String negativeButtonTitle) {
        return showObservableDialog(title, body, cancelable, positiveButtonTitle, negativeButtonTitle, null);
    }

    /**
     * Shows a dialog fragment with the specified title and body, reusing the one already
     * shown if there is one.
     *
     * @param title The title of the dialog
     * @param body  The body of the dialog
     * @param cancelable Whether the dialog is cancelable
     * @param positiveButtonTitle The title of the positive button
     * @param negativeButtonTitle The title of the negative button
     * @param optionalButtonTitle The title of the 'optional' button
     * @return An observable of the click events on the buttons present in the dialog
     */
    public Observable<GenericObservableDialogFragment.ButtonId> showObservableDialog(final String title,
                                                                                     final String body,
                                                                                     final boolean cancelable,
                                                                                     final String positiveButtonTitle,
                                                                                     final String negativeButtonTitle,
                                                                                     final String optionalButtonTitle) {

        // The class simple name is the tag used both to find and to show the dialog. The two must
        // stay the same for reuse to work.
        final FragmentManager manager = mActivity.getSupportFragmentManager();

        GenericObservableDialogFragment dlg =
                (GenericObservableDialogFragment) manager.findFragmentByTag(GenericObservableDialogFragment.class.getSimpleName());

        // If a dialog with this tag already exists, none of the title, body, cancelable or button
        // arguments are applied. The caller just subscribes to that dialog.
        if (dlg == null) {
            dlg = new GenericObservableDialogFragment();
            Bundle bundle = new Bundle();
            dlg.setTitle(title);
            dlg.setBody(body);
            dlg.setCancelable(cancelable);

            dlg.setPositiveButtonTitle(positiveButtonTitle);
            dlg.setNegativeButtonTitle(negativeButtonTitle);
            dlg.setOptionalButtonTitle(optionalButtonTitle);

            dlg.setArguments(bundle);

            // The tag here is the same one looked up above.
            dlg.show(manager, GenericObservableDialogFragment.class.getSimpleName());
        }

        // Returned in both cases. Two callers can therefore observe the same dialog's clicks.
        return dlg.observe();
    }
}
