/*
 * Confirmation dialog whose result is read as an Rx stream rather than through listeners. Callers
 * set the texts, show it and subscribe to observe(); a tap emits that button's ButtonId once,
 * completes the stream and dismisses the dialog. The ReplaySubject keeps the emitted value, so a
 * subscriber that arrives after the tap still receives it. Texts and the cancel flag are restored
 * from the saved instance state; the subject is not, so a recreated dialog gets a fresh one.
 */
package com.callerix.now.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.util.FragmentUtils;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class GenericObservableDialogFragment extends DialogFragment {

    private static final String TAG = GenericObservableDialogFragment.class.getSimpleName();
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";
    private static final String KEY_POSITIVE = "positive_button_title";
    private static final String KEY_NEGATIVE = "negative_button_title";
    private static final String KEY_OPTIONAL = "optional_button_title";
    private static final String KEY_CANCEL = "cancel";

    private ReplaySubject<ButtonId> mReplaySubject;
    private String mTitle;
    private String mBody;
    private String mPositiveButtonTitle;
    private String mNegativeButtonTitle;
    private String mOptionalButtonTitle;
    private boolean mCancel;
    private FragmentUtils mFragmentUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the current activity on each creation; onStop uses it to dismiss any loading
        // overlay.
        mFragmentUtils = new FragmentUtils(getActivity());
        // Only on recreation; on first creation the values come from the setters called before
        // show.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(KEY_TITLE);
            mBody = savedInstanceState.getString(KEY_BODY);
            mPositiveButtonTitle = savedInstanceState.getString(KEY_POSITIVE);
            mNegativeButtonTitle = savedInstanceState.getString(KEY_NEGATIVE);
            mOptionalButtonTitle = savedInstanceState.getString(KEY_OPTIONAL);
            mCancel = savedInstanceState.getBoolean(KEY_CANCEL);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE, mTitle);
        outState.putString(KEY_BODY, mBody);
        outState.putString(KEY_POSITIVE, mPositiveButtonTitle);
        outState.putString(KEY_NEGATIVE, mNegativeButtonTitle);
        outState.putString(KEY_OPTIONAL, mOptionalButtonTitle);
        outState.putBoolean(KEY_CANCEL, mCancel);
    }

    @Override
    public void onStop() {
        mFragmentUtils.dismissLoadingOverlay();
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created lazily here or in observe(), whichever runs first, so both use one subject.
        if (mReplaySubject == null) {
            mReplaySubject = ReplaySubject.create();
        }
        setStyle(STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    public Observable<ButtonId> observe() {
        if (mReplaySubject == null) {
            mReplaySubject = ReplaySubject.create();
        }
        // asObservable lets callers subscribe but not emit.
        return mReplaySubject.asObservable();
    }

    @Override
    public void onResume() {
        // A dialog closed by a tap and then recreated has mCancel restored as true, so it
        // dismisses itself on return instead of showing again.
        if (mCancel){
            dismiss();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void dismissDialog(){
        mCancel = true;
        // mCancel is set before dismissing so a restored copy closes itself in onResume; allowing
        // state loss lets the tap dismiss even after state was saved.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mRootView = inflater.inflate(R.layout.fragment_generic_interrupt, container, false);

        if (mRootView != null) {
            TextView headerTextView = (TextView) mRootView.findViewById(R.id.generic_interrupt_header);
            // The title is set without a null check; a null title shows empty text.
            headerTextView.setText(mTitle);

            if (mBody != null) {
                TextView bodyTextView = (TextView) mRootView.findViewById(R.id.generic_interrupt_body);
                bodyTextView.setText(mBody);
            }

            setupButton(mRootView, ButtonId.POSITIVE, mPositiveButtonTitle);
            setupButton(mRootView, ButtonId.NEGATIVE, mNegativeButtonTitle);
            setupButton(mRootView, ButtonId.OPTIONAL, mOptionalButtonTitle);
        }

        return mRootView;
    }

    private void setupButton(View mRootView, final ButtonId buttonId, String title) {
        if (title != null) {
            Button btn = (Button) mRootView.findViewById(buttonId.mResId);
            btn.setText(title);
            btn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onNext comes before onCompleted, so subscribers receive the ButtonId and
                    // then the end of the stream, and the dialog is dismissed only after both.
                    mReplaySubject.onNext(buttonId);
                    mReplaySubject.onCompleted();
                    //This should be the last line
                    dismissDialog();
                }
            });
            btn.setVisibility(View.VISIBLE);
        }
    }
    
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public void setPositiveButtonTitle(String positiveButtonTitle) {
        this.mPositiveButtonTitle = positiveButtonTitle;
    }

    public void setNegativeButtonTitle(String negativeButtonTitle) {
        this.mNegativeButtonTitle = negativeButtonTitle;
    }

    public void setOptionalButtonTitle(String optionalButtonTitle) {
        this.mOptionalButtonTitle = optionalButtonTitle;
    }


    public enum ButtonId {
        POSITIVE(R.id.generic_interrupt_positive_button),
        NEGATIVE(R.id.generic_interrupt_negative_button),
        OPTIONAL(R.id.generic_interrupt_optional_button);

        /**
         * Layout id of the button bound to this value; setupButton finds the view by it.
         */
        private int mResId;
        private ButtonId(int resId) {
            this.mResId = resId;
        }
    }
}
