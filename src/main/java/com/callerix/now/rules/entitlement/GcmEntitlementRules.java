/*
 * Decides whether a push-notification intent may open the screen it points to. checkEntitlement
 * reads the location extra and returns Entitled at once when it is empty or the GCM flag extra is
 * absent. Otherwise it maps the Location to a check, delegating to channel, highlights or history
 * rules. The delegate is kept in rule so that dispose releases it along with this object.
 */
package com.callerix.now.rules.entitlement;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.events.playlist.ChannelListUpdateEvent;
import com.callerix.now.util.Logger;

import rx.Observable;

public class GcmEntitlementRules extends BaseEntitlementRules {
    private static final String TAG = GcmEntitlementRules.class.getSimpleName();

    public static final String LOCATION_EXTRAS_KEY = "location";
    public static final String DETAIL_EXTRAS_KEY = "detail";
    public static final String GCM_FLAG_EXTRAS_KEY = "gcm_flag";
    /**
     * Only the most recent delegate is kept; each CHANNEL, HIGHLIGHTS or HISTORY check replaces
     * it.
     */
    private BaseEntitlementRules rule = null;

    public enum Location {
        CHANNEL,
        LIVE,
        HIGHLIGHTS,
        HISTORY,
        SETTINGS,
        FEEDBACK,
        RATINGS,
        MYCHANNEL,
        REGISTRATION,
        UPGRADE_TO_PREMIUM,
        DEFAULT
    } // End of enum Location


    public GcmEntitlementRules(@Nullable FragmentManager fragmentManager) {
        super(fragmentManager);
    } // End of constructor(FragmentManager)


    public Observable<EntitlementPromotion> checkEntitlement(Intent intent) {
        final String location = intent.getStringExtra(LOCATION_EXTRAS_KEY);

        // If we have no location by-now, we have junk so we are entitled.
        if (TextUtils.isEmpty(location)) {
            return Observable.just(EntitlementPromotion.Entitled);
        }

        Logger.d(TAG, "checkEntitlment location: '%s'", location);

        if (!intent.hasExtra(GCM_FLAG_EXTRAS_KEY)) {
            Logger.d(TAG, "no GCM flag");
            intent.removeExtra(GCM_FLAG_EXTRAS_KEY);
            return Observable.just(EntitlementPromotion.Entitled);
        }

        // valueOf needs the exact constant name, e.g. "LIVE"; any other text such as "live" throws
        // IllegalArgumentException.
        switch (Location.valueOf(location)) {

            // These screens need no entitlement at all.
            case DEFAULT:
            case MYCHANNEL:
            case LIVE:
            case SETTINGS:
            case FEEDBACK:
                return Observable.just(EntitlementPromotion.Entitled);

            case CHANNEL:
                final String detail = intent.getStringExtra(DETAIL_EXTRAS_KEY);
                // Relies on a channel list having been posted as a sticky event before the intent
                // is handled.
                final ChannelListUpdateEvent channelUpdateEvent =
                        CommBus.getInstance().getStickyEvent(ChannelListUpdateEvent.class);
                final ChannelPayload[] channels = channelUpdateEvent.getChannels().getChannelList();

                for (ChannelPayload payload : channels) {
                    // The first channel whose id string equals the detail extra wins; later
                    // duplicates are ignored.
                    if (payload.getChannelIdString().equals(detail)) {
                        Logger.d(TAG, "found Channel with deep link detail matching %s", payload.getChannelIdString());
                        ChannelEntitlementRules cer = new ChannelEntitlementRules(mFragmentManager);
                        rule = cer;
                        // autoUpgrade is true, so a premium channel may prompt login and then
                        // upsell.
                        return cer.checkEntitlement(payload, true);
                    }
                }

                // unhandled case
                break;

            case HIGHLIGHTS:
                HighlightEntitlementRules highlightsRule = new HighlightEntitlementRules(mFragmentManager);
                rule = highlightsRule;
                return highlightsRule.checkEntitlement();

            case HISTORY:
                HistoryEntitlementRules historyRules = new HistoryEntitlementRules(mFragmentManager);
                rule = historyRules;
                return historyRules.checkEntitlement();

            case REGISTRATION:
                // Any signed-in state passes; an anonymous user is asked to log in.
                return super.checkEntitlement(nonAnonymous());

            case UPGRADE_TO_PREMIUM:
                // Only paid levels pass, so a REGISTERED user is shown the upsell dialog.
                return super.checkEntitlement(EntitlementsEvent.State.COMPLIMENTARY, EntitlementsEvent.State.TRIAL,
                                              EntitlementsEvent.State.SUBSCRIBED);
        }

        // Reached for RATINGS, which has no case, and for CHANNEL when no channel id matches, e.g.
        // detail "42" with no channel "42".
        return Observable.just(EntitlementPromotion.NotEntitled);
    } // End of checkEntitlement(Intent)


    @Override
    public void dispose() {
        // The delegate shares the same fragment manager, so it is released before this object's
        // own reference.
        if (rule != null) {
            rule.dispose();
        }

        super.dispose();
    } // End of dispose()

} // End of class
