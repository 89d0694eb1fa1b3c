/*
 * Shows a promotional banner image chosen by entitlement rules and reacts to taps on it. init
 * stores the rules, picks phone or tablet drawables for the three banner types, registers the view
 * as its own click listener and draws the first banner; until init runs, both update and clicks do
 * nothing because the rules field is null. A tap runs the rules' click preprocessing and,
 * depending on the emitted promotion state, logs an analytics event, posts a settings navigation
 * event or redraws the banner.
 */
package com.callerix.now.widgets.playlists.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.navigation.SettingsNavigationEvent;
import com.callerix.now.rules.entitlement.BannerEntitlementRules;
import com.callerix.now.rules.entitlement.BaseEntitlementRules;
import com.callerix.now.util.Util;

import rx.functions.Action1;

public class BannerView extends ImageView implements View.OnClickListener{
    /**
     * Resource id currently drawn, used by updateImage to skip redundant reloads; it starts at 0,
     * so the first real resource id is always applied.
     */
    private int mImageResId;
    private int mRegisterImageResId;
    private int mPersonalizedImageResId;
    private int mUpgradeImageResId;
    /**
     * Banner type last chosen by update; onClick reads it to decide what an Entitled result means.
     */
    private BannerEntitlementRules.Type mCurrentBanner;
    private BannerEntitlementRules mEntitlementRules;

    private static final String PROMO_UPSELL = "promo_upsell";
    private static final String PROMO_LOGIN = "promo_login";
    private static final String PROMO_SETTINGS = "promo_settings";

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before the banner shows anything, since the drawable ids below are only
     * assigned here.
     */
    public void init(BannerEntitlementRules entitlementRules) {
        mEntitlementRules = entitlementRules;

        // Phone and tablet each get their own drawable for the Register, Upgrade and Personalize
        // banners.
        if (Util.isPhoneMode(getContext())) {
            mRegisterImageResId = R.drawable.phone_promo_anon;
            mUpgradeImageResId = R.drawable.phone_promo_channel_browser;
            mPersonalizedImageResId = R.drawable.phone_promo_favorites;
        } else {
            mRegisterImageResId = R.drawable.tablet_promo_anon;
            mUpgradeImageResId = R.drawable.video_control_selector_promo;
            mPersonalizedImageResId = R.drawable.video_control_selector_favorites;
        }
        setOnClickListener(this);
        // Draws the initial banner immediately, after the drawable ids above are set so the switch
        // maps to real resources.
        update();
    }

    /**
     * Asks the rules which banner to show and swaps in the matching drawable; a type not in the
     * three cases leaves the current image as it is.
     */
    public void update() {
        if (mEntitlementRules != null) {
            mCurrentBanner = mEntitlementRules.selectBanner();
            switch (mCurrentBanner) {
                case Register:
                    updateImage(mRegisterImageResId);
                    break;
                case Upgrade:
                    updateImage(mUpgradeImageResId);
                    break;
                case Personalize:
                    updateImage(mPersonalizedImageResId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only calls setImageResource when the id differs, e.g. repeated update calls that keep
     * returning Register do not reload the same drawable.
     */
    private void updateImage(int resId) {
        if (resId != mImageResId) {
            setImageResource(resId);
            mImageResId = resId;
        }
    }

    @Override
    public void onClick(View view) {
        if (mEntitlementRules != null) {
            // Captured before subscribing so the Entitled branch acts on the banner that was
            // visible when the user tapped, even if mCurrentBanner changes before the result
            // arrives.
            final BannerEntitlementRules.Type cachedBannerValue = mCurrentBanner;
            mEntitlementRules.preprocessClick()
                    .subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>() {
                        @Override
                        public void call(BaseEntitlementRules.EntitlementPromotion entitlementPromotion) {
                            // A login or upsell attempt is only logged here; the rules'
                            // preprocessing is what drives that flow.
                            switch (entitlementPromotion) {
                                case AttemptingLogin:
                                    AnalyticEventWatcher.getInstance().logPremiumBannerClick(PROMO_LOGIN);
                                    break;
                                case AttemptingUpsell:
                                    AnalyticEventWatcher.getInstance().logPremiumBannerClick(PROMO_UPSELL);
                                    break;
                                case Entitled:
                                    // An already entitled user on the Personalize banner is sent
                                    // to settings and the click is logged as a settings promo.
                                    if (cachedBannerValue == BannerEntitlementRules.Type.Personalize) {
                                        CommBus.getInstance().post(new SettingsNavigationEvent(1));
                                        AnalyticEventWatcher.getInstance().logPremiumBannerClick(PROMO_SETTINGS);
                                    } else {
                                        // For the other banners an entitled result means the
                                        // promotion no longer applies, so the banner is
                                        // re-selected and possibly swapped.
                                        update();
                                    }
                                    break;
                            }
                        }
                    });
        }
    }
}
