package com.callerix.now.fragments.premium;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.api.premium.InAppPurchaseClient;
import com.callerix.now.common.CommBus;
import com.callerix.now.listeners.OnPurchasePremiumListener;

import rx.Observable;
import rx.Observer;
import rx.subjects.ReplaySubject;

/**
 * The dialog displayed to get user to subscribe to shows and other premium content
 */
public class UpsellDialogFragment extends DialogFragment implements Observer<Boolean> {

    public static final String CHANNEL_TITLE = "ChannelTitle";

    private InAppPurchaseClient mPurchaseClient;
    private String mChannelTitle;
    private boolean mCancel;

    private ReplaySubject<Boolean> mReplaySubject;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created lazily here and in observe(), since showDialog() may call observe() before this
        // runs. Keeping an existing subject keeps those early subscribers.
        if (mReplaySubject == null) {
            mReplaySubject = ReplaySubject.create();
        }
        // Set before super.onCreateDialog so the created dialog uses the no-title style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        mPurchaseClient = new InAppPurchaseClient();
        mPurchaseClient.initialize(getActivity());
        // This fragment is the Observer, so purchase results reach mReplaySubject through onNext,
        // onCompleted and onError.
        mPurchaseClient.setInAppPurchaseListener(new OnPurchasePremiumListener(getActivity(), this));
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Return an {@link rx.Observable} that can be used to listen to when the Dialog is closed.
     * The @{@link rx.Subscriber#onNext(Object)} will tell if a purchase was made or not, while the
     * @{@link rx.Subscriber#onCompleted()} is called when the dialog is closed.
     */
    public Observable<Boolean> observe() {
        if (mReplaySubject == null) {
            mReplaySubject = ReplaySubject.create();
        }
        return mReplaySubject.asObservable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.dialog_premium, container, false);

        if (parent != null) {
            // Set up the Buy Now Button
            Button buttonBuyNow = (Button) parent.findViewById(R.id.buy_now);
            buttonBuyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPurchaseClient != null) {
                        mPurchaseClient.subscribe();
                    }
                }
            });

            // Set up the close button
            Button buttonClose = (Button) parent.findViewById(R.id.close);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pass in a false value since this is not a purchase, just trigger the completed method to close this view.
                    mReplaySubject.onNext(false);
                    mReplaySubject.onCompleted();
                    dismissDialog();
                }
            });

            // Determine which layout to display based on config settings
            AppConfig config = CommBus.getLastConfigUpdate().getUpdatedConfig();
            // Only a modal type of "text" shows the text layout. A missing config or any other
            // type shows the icon layout.
            if (config != null && config.getModals() != null && "text".equals(config.getModals().getSubscriptionModal().getType())) {
                TextView textView = (TextView) parent.findViewById(R.id.premium_text_option);
                textView.setVisibility(View.VISIBLE);
            } else {
                LinearLayout premiumIconOption = (LinearLayout) parent.findViewById(R.id.premium_icon_option);
                premiumIconOption.setVisibility(View.VISIBLE);
            }

            // if we have arguments, get them to build up our specific text
            Bundle args = getArguments();
            if (args != null) {
                mChannelTitle = args.getString(CHANNEL_TITLE);
            }
            // Render the custom text
            TextView textView = (TextView) parent.findViewById(R.id.premium_header_text);
            // A null or empty title, for example when showDialog got a null channel, falls back to
            // the generic header.
            if (!TextUtils.isEmpty(mChannelTitle)) {
                textView.setText(
                        new StringBuilder("Subscribe to watch this episode of ")
                        .append(mChannelTitle)
                        .append(", plus get...")
                        .toString()
                );
            } else {
                textView.setText("Subscribe now to get...");
            }

        }

        return parent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseClient != null) {
            // The purchase client needs the billing flow's result to finish the purchase and
            // report it to the listener.
            mPurchaseClient.handleActivityResult(requestCode, resultCode, data);
        }
        // Dismiss the dialog on the next onResume()
        mCancel = true;
    }

    @Override
    public void onResume() {
        // onActivityResult runs before onResume, so a finished purchase flow closes the dialog
        // here once the fragment is active again.
        if (mCancel) {
            dismiss();
        }
        super.onResume();

        AnalyticEventWatcher.getInstance().onPageOpened(getString(R.string.site_section_subscribe),
                getString(R.string.site_subsection_upgrade),
                getString(R.string.page_type_upsell),
                getString(R.string.page_details_offer)
        );
    }

    @Override
    public void onDestroy() {
        // Balances initialize() in onCreateDialog.
        if (mPurchaseClient != null) {
            mPurchaseClient.release();
        }
        super.onDestroy();
    }

    public void dismissDialog() {
        // Set as well so a later onResume dismisses again if the dialog is still showing.
        mCancel = true;
        // Allow state loss since this dialog may be closed after its state has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCompleted() {
        mReplaySubject.onCompleted();
        dismissDialog();
    }

    @Override
    public void onError(Throwable e) {
        // A purchase that did not go through closes the dialog as unpurchased, as observe() tells.
        mReplaySubject.onNext(false);
        mReplaySubject.onCompleted();
        dismissDialog();
    }

    @Override
    public void onNext(Boolean purchased) {
        // Forwarding a result does not close the dialog. Only onCompleted or onError dismiss it.
        mReplaySubject.onNext(purchased);
    }

    /**
     * Static method used to make sure the Dialog Fragment is properly created.
     */
    public static Observable<Boolean> showDialog(FragmentManager manager, ChannelPayload channel) {
        // One dialog per manager, found by tag. A repeated call returns the open dialog's stream,
        // and the new channel's title is ignored.
        UpsellDialogFragment buyNow = (UpsellDialogFragment) manager.findFragmentByTag(UpsellDialogFragment.class.getSimpleName());
        if (buyNow == null) {
            // showing the Fragment
            buyNow = new UpsellDialogFragment();
            Bundle bundle = new Bundle();
            if (channel != null) {
                bundle.putString(CHANNEL_TITLE, channel.getTitle());
            }
            buyNow.setArguments(bundle);
            buyNow.show(manager, UpsellDialogFragment.class.getSimpleName());
        }
        // Replay delivers a purchase result and completion even to subscribers that attach after
        // they happened.
        return buyNow.observe();
    }

}
