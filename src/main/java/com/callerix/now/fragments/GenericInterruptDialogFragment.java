/*
 * Full-screen dialog with a title, body and up to three buttons, configured through chainable
 * setters before it is shown. The setters only store strings and listeners in fields; onCreateView
 * copies them into the fragment_generic_interrupt layout, and setupButton makes a button visible
 * only when it has a title. Each button's listener receives this dialog, so the caller can dismiss
 * it from the handler.
 */
package com.callerix.now.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.callerix.now.R;

@Deprecated
public class GenericInterruptDialogFragment extends DialogFragment {

    private View mRoot;
    private String mTitle;
    private String mBody;
    private String mPositiveButtonTitle;
    private String mNegativeButtonTitle;
    private String mOptionalButtonTitle;
    private OnClickListener mPositiveButtonOnClickListener;
    private OnClickListener mNegativeButtonOnClickListener;
    private OnClickListener mOptionalButtonOnClickListener;

    public static GenericInterruptDialogFragment newInstance(String title, String body) {
        GenericInterruptDialogFragment genericInterruptDialogFragment = new GenericInterruptDialogFragment();
        genericInterruptDialogFragment.setTitle(title);
        genericInterruptDialogFragment.setBody(body);
        return genericInterruptDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Style is set before super.onCreateDialog so it applies to the dialog being built.
        setStyle(STYLE_NO_FRAME, R.style.NFLNow_DialogFragment);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // The window fills the screen with a transparent background, so only the inflated layout
        // is seen.
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.CENTER;
        window.setAttributes(windowParams);
        window.setBackgroundDrawableResource(R.drawable.transparent);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_generic_interrupt, container, false);
        if (mRoot != null) {
            // A null title or body leaves the layout's own text in place.
            if (mTitle != null) {
                TextView headerTextView = (TextView) mRoot.findViewById(R.id.generic_interrupt_header);
                headerTextView.setText(mTitle);
            }
            if (mBody != null) {
                TextView bodyTextView = (TextView) mRoot.findViewById(R.id.generic_interrupt_body);
                bodyTextView.setText(mBody);
            }
        }
        // Each button is set up only when its title is non-null; a listener given with a null
        // title is never attached.
        if (mPositiveButtonTitle != null) {
            setupButton(R.id.generic_interrupt_positive_button, mPositiveButtonTitle, mPositiveButtonOnClickListener);
        }
        if (mNegativeButtonTitle != null) {
            setupButton(R.id.generic_interrupt_negative_button, mNegativeButtonTitle, mNegativeButtonOnClickListener);
        }
        if (mOptionalButtonTitle != null) {
            setupButton(R.id.generic_interrupt_optional_button, mOptionalButtonTitle, mOptionalButtonOnClickListener);
        }
        return mRoot;
    }

    /**
     * Returns this so calls chain, for example newInstance(title, body).setPositiveButton(ok,
     * listener).show(manager).
     */
    public GenericInterruptDialogFragment setTitle(String title) {
        mTitle = title;
        return this;
    }

    public GenericInterruptDialogFragment setBody(String body) {
        mBody = body;
        return this;
    }

    public GenericInterruptDialogFragment setPositiveButton(String title, OnClickListener onClickListener) {
        mPositiveButtonTitle = title;
        mPositiveButtonOnClickListener = onClickListener;
        return this;
    }

    public GenericInterruptDialogFragment setNegativeButton(String title, OnClickListener onClickListener) {
        mNegativeButtonTitle = title;
        mNegativeButtonOnClickListener = onClickListener;
        return this;
    }

    public GenericInterruptDialogFragment setOptionalButton(String title, OnClickListener onClickListener) {
        mOptionalButtonTitle = title;
        mOptionalButtonOnClickListener = onClickListener;
        return this;
    }

    public void show(FragmentManager fragmentManager) {
        // Uses the class's simple name as the fragment tag.
        show(fragmentManager, GenericInterruptDialogFragment.class.getSimpleName());
    }

    private void setupButton(int resourceId, String title, final OnClickListener onClickListener) {
        Button button = (Button) mRoot.findViewById(resourceId);
        // With a null listener the button is still shown, but a tap on it does nothing here.
        if (onClickListener != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the dialog fragment rather than the tapped view, so the handler can
                    // dismiss it.
                    onClickListener.onClick(GenericInterruptDialogFragment.this);
                }
            });
        }
        button.setText(title);
        button.setVisibility(View.VISIBLE);
    }

    public interface OnClickListener {
        void onClick(GenericInterruptDialogFragment genericInterruptDialogFragment);
    }
}
