/*
 * Builds key/value context maps that describe the current page, user and video, and sends them to
 * the mobile Analytics and Media tracking APIs for page views, registration and login steps, link
 * clicks, upsell clicks and video interactions. A single instance, created by init with the
 * application context, keeps the last opened page in mPageInfo. Most action logs reuse that page,
 * while the registration and login logs build a one-off page of their own. Video playback is
 * followed by the nested VideoTracker, which createVideoTracker reuses for the same video and
 * replaces otherwise, and which registers a Media callback that reports the first play, the
 * quarter milestones and the close. A few flags set earlier (premium purchase, user-selected
 * video, captions on) are read by the next page view or tracker.
 */
package com.callerix.now.analytics.omniture;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.adobe.mobile.MediaState;
import com.callerix.now.R;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.video.ThumbsDownEvent;
import com.callerix.now.events.video.ThumbsUpEvent;
import com.callerix.now.events.video.VideoSkippedEvent;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class AnalyticEventWatcher {

    private static final String TAG = AnalyticEventWatcher.class.getSimpleName();

    private static final String BLANK = "";
    private static final String COLON = ":";
    private static final String DASH = "-";
    /**
     * Substituted into the push campaign string when the timestamp or the campaign is empty.
     */
    private static final String NOT_APPLICABLE = "na";

    private static final String CURRENT_DATE_TIME_FORMAT_STRING = "yyyyMMdd_HHmm";
    private static final String CREATE_DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss z";

    /**
     * Both date formatters render in this zone, so the reported times do not depend on the
     * device's zone.
     */
    private static final String REPORTING_TIMEZONE = "America/New_York";

    /**
     * Set once by init; getInstance returns null until then.
     */
    private static AnalyticEventWatcher sInstance;

    private Context mContext;
    private Resources mRes;
    private String mSiteName;
    private String mSiteExperience;
    private String mChromecastClient;
    /**
     * Reported as video_closed_caption on or off in every video context map; changed only through
     * setCcOn.
     */
    private boolean mCcOn;
    /**
     * Set by logPremiumPurchase and cleared by the next onPageOpened, which adds
     * event_upgrade_success to that one page view.
     */
    private boolean mNewPremiumPurchase;
    /**
     * Set by logLinkClickThatStartsVideo and consumed by the next createVideoTracker call that
     * builds a new tracker, where it picks the start event.
     */
    private boolean mDidUserSelectVideo;
    /**
     * The last page passed to onPageOpened, and null until the first call. Action contexts then
     * leave out the page fields, but the video paths read its fields directly and so need a page
     * opened first.
     */
    private PageInfo mPageInfo;
    /**
     * Holds at most one tracker; createVideoTracker destroys and replaces it, and cleanup destroys
     * it, but it is never reset to null here.
     */
    private VideoTracker mVideoTracker;

    public static void init(Context context) {
        // Only the first call creates the instance; later calls are ignored, even with a different
        // context. The application context is kept so the long-lived singleton holds no activity.
        if (sInstance == null) {
            sInstance = new AnalyticEventWatcher(context.getApplicationContext());
        }
    }

    public static AnalyticEventWatcher getInstance() {
        return sInstance;
    }

    /**
     * Resolves the site name, site experience and Chromecast client once, so later changes to them
     * are not picked up. It registers with CommBus so the onEvent handlers start receiving events.
     */
    private AnalyticEventWatcher(Context context) {
        mContext = context;
        mRes = context.getResources();
        mSiteName = mRes.getString(R.string.site_name);
        mSiteExperience = SiteExperience.getValue(mContext);
        mChromecastClient = ChromecastClient.getValue(mContext);
        CommBus.getInstance().register(this);
    }

    public void reinit() {
        // Restores bus registration after cleanup; the isRegistered check avoids registering
        // twice.
        if(!CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().register(this);
        }
    }

    public void cleanup() {
        // Destroying the tracker reports the close of a video that is still open before the bus
        // link is dropped.
        if(mVideoTracker != null) {
            mVideoTracker.destroy();
        }
        if(CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().unregister(this);
        }
    }

    public VideoTracker createVideoTracker(NFLVideo video) {
        // A tracker is reused only when it already follows an equal video. Otherwise the old one
        // is destroyed first, which closes it and reports the close if it was still open.
        if(mVideoTracker == null || !mVideoTracker.isTracking(video)) {
            if(mVideoTracker != null) {
                mVideoTracker.destroy();
            }
            // The new tracker keeps the current page, so later onPageOpened calls do not change
            // the page it reports. The user-select flag is cleared right after, so it affects only
            // this one tracker.
            mVideoTracker = new VideoTracker(this, mPageInfo, video, mDidUserSelectVideo);
            mDidUserSelectVideo = false;
        }
        return mVideoTracker;
    }

    public void onPageOpened(String section, String subsection, String pageType, String pageDetail) {
        // Replacing the shared page here changes the page reported by every later action log and
        // by any tracker created afterwards.
        mPageInfo = new PageInfo(section, subsection, pageType, pageDetail);
        Logger.d(TAG, "logPageViewEvent: " + mPageInfo.buildPageName(mSiteName));

        Map<String,Object> contextData = new HashMap<>();
        applyContextForPageView(contextData, mPageInfo);

        // A purchase flagged by logPremiumPurchase is reported once, on the first page view after
        // it, and then cleared.
        if (mNewPremiumPurchase) {
            contextData.put("event_upgrade_success", Boolean.TRUE);
            mNewPremiumPurchase = false;
        }
        
        // Page views go out as states, while most page-level logs below send the same
        // event_page_view name through trackAction.
        Analytics.trackState("event_page_view", contextData);
    }

    public void logRegistrationClick(boolean isEmailSignupChecked) {
        Logger.d(TAG, "logRegistrationClick");
        // Registration and login logs build their own page from resources instead of using the
        // shared page, and they leave mPageInfo untouched.
        Map<String, Object> contextData = createContextForPage(
                mContext.getString(R.string.site_section_reg),
                mContext.getString(R.string.site_subsection_registration),
                mContext.getString(R.string.page_type_registration),
                mContext.getString(R.string.page_details_step_1)
        );
        contextData.put("event_email_signup", isEmailSignupChecked);
        Analytics.trackAction("event_page_view", contextData);
    }

    public void logNotificationClicked(String campaign, String timestamp) {
        Map<String, Object> contextData = new HashMap<>();
        // The result is nflnow-pn-<timestamp>-<campaign>. With an empty timestamp and campaign x
        // it becomes nflnow-pn-na-x.
        StringBuilder bld = new StringBuilder("nflnow-pn-");
        bld.append(TextUtils.isEmpty(timestamp) ? NOT_APPLICABLE : timestamp)
                .append(DASH)
                .append(TextUtils.isEmpty(campaign) ? NOT_APPLICABLE : campaign);


        String stg = bld.toString();
        Logger.d(TAG, "logNotificationClicked with data: '%s'", stg);
        contextData.put("internal_campaign", stg);
        Analytics.trackAction("push_notification", contextData);
    }

    public void logRegistrationBadEmail() {
        Logger.d(TAG, "logRegistrationBadEmail");
        Map<String, Object> contextData = createContextForPage(
                mContext.getString(R.string.site_section_reg),
                mContext.getString(R.string.site_subsection_registration),
                mContext.getString(R.string.page_type_error),
                mContext.getString(R.string.page_details_register)
        );
        // The error page type together with this code marks the view as a failed registration
        // step.
        contextData.put("error_code", mRes.getString(R.string.error_code_invalid_email));
        Analytics.trackAction("event_page_view", contextData);
    }

    public void logRegistrationComplete() {
        Logger.d(TAG, "logRegistrationComplete");
        Map<String, Object> contextData = createContextForPage(
                mContext.getString(R.string.site_section_reg),
                mContext.getString(R.string.site_subsection_registration),
                mContext.getString(R.string.page_type_registration),
                mContext.getString(R.string.page_details_success)
        );
        // These puts run after createContextForPage, so they replace the user_entitlement value it
        // took from the bus.
        contextData.put("user_entitlement", mRes.getString(R.string.entitlement_registered));
        contextData.put("login_type", mRes.getString(R.string.login_type_nfl_now));
        contextData.put("event_registration", Boolean.TRUE);
        Analytics.trackAction("event_page_view", contextData);
    }

    public void logLoginSuccess() {
        Logger.d(TAG, "logLoginSuccess");
        Map<String, Object> contextData = createContextForPage(
                mContext.getString(R.string.site_section_reg),
                mContext.getString(R.string.site_subsection_login),
                mContext.getString(R.string.page_type_login),
                mContext.getString(R.string.page_details_step_1)
        );
        // This overrides the bus entitlement with the anonymous value, because the context was
        // built before this put.
        contextData.put("user_entitlement", mRes.getString(R.string.entitlement_anonymous));
        contextData.put("login_type", mRes.getString(R.string.login_type_nfl_now));
        contextData.put("event_login", Boolean.TRUE);
        Analytics.trackAction("event_page_view", contextData);
    }

    public void logForgotPassword() {
        Logger.d(TAG, "logLoginSuccess");
        Map<String, Object> contextData = createContextForPage(
                mContext.getString(R.string.site_section_reg),
                mContext.getString(R.string.site_subsection_login),
                mContext.getString(R.string.page_type_login),
                mContext.getString(R.string.page_details_forgot_password)
        );
        contextData.put("user_entitlement", mRes.getString(R.string.entitlement_anonymous));
        contextData.put("login_type", mRes.getString(R.string.login_type_nfl_now));
        contextData.put("event_login", Boolean.TRUE);
        Analytics.trackAction("event_page_view", contextData);
    }

    public void logSettingsAddFavoritePlayer(String searchTerm, String playerName) {
        Map<String, Object> contextData = new HashMap<>();
        // Action logs attach the shared page. If no page has been opened yet, only the site,
        // experience, time, profile and entitlement fields are sent.
        applyContextForActionOnActivePage(contextData);
        contextData.put("search_term", searchTerm);
        contextData.put("search_type", mRes.getString(R.string.omniture_value_player));
        contextData.put("event_search", Boolean.TRUE);
        contextData.put("fav_player", playerName);
        Analytics.trackAction("event_search", contextData);
    }

    public void logSettingsSelectFavoriteTeams(@Nullable String[] teams) {
        // A null array sends nothing, while an empty one sends an empty fav_team with a count of
        // 0.
        if(teams != null) {
            Map<String, Object> contextData = new HashMap<>();
            applyContextForActionOnActivePage(contextData);
            // Joined with commas, so teams A and B give fav_team A,B and number_teams_selected 2.
            contextData.put("fav_team", TextUtils.join(",", teams));
            contextData.put("number_teams_selected", teams.length);
            Analytics.trackAction("event_page_view", contextData);
        }
    }

    public void logAlertAppears(String linkModule) {
        Map<String, Object> contextData = new HashMap<>();
        applyContextForActionOnActivePage(contextData);
        contextData.put("link_module", linkModule);
        Analytics.trackAction("event_page_view", contextData);
    }

    public void logLinkClick(String linkModule, String linkName) {
        Map<String, Object> contextData = new HashMap<>();
        applyContextForActionOnActivePage(contextData);
        contextData.put("link_module", linkModule);
        contextData.put("link_name", linkName);
        Analytics.trackAction("event_page_view", contextData);
    }

    public void onEvent(ThumbsUpEvent event) {
        Logger.d(TAG, "Like event.");
        // Only NFLVideo payloads are reported; any other played video type is ignored.
        if(event.getVideoPlayed() instanceof NFLVideo) {
            voteForVideoEvent((NFLVideo) event.getVideoPlayed(), "event_video_like");
        }
    }

    public void onEvent(ThumbsDownEvent event) {
        Logger.d(TAG, "Dislike event.");
        if(event.getVideoPlayed() instanceof NFLVideo) {
            voteForVideoEvent((NFLVideo) event.getVideoPlayed(), "event_video_dislike");
        }
    }

    /**
     * The event name is used both as the action name and as a true-valued key in the map. The
     * video fields come from the voted video and the page fields from the shared page.
     */
    private void voteForVideoEvent(NFLVideo video, String analyticEvent) {
        Logger.d(TAG, " - Video Title: %s", video.getFullHeadline());
        HashMap<String, Object> contextData = new HashMap<>();
        applyContextFromNflVideo(contextData, video, mPageInfo);
        contextData.put(analyticEvent, Boolean.TRUE);
        Analytics.trackAction(analyticEvent, contextData);
    }

    public void onEvent(VideoSkippedEvent event) {
        // Skips are not tracked.
    }

    /**
     * The flag set here makes the next newly created tracker report event_watch_now rather than
     * event_video_auto_start.
     */
    public void logLinkClickThatStartsVideo(String linkModule, String linkName) {
        logLinkClick(linkModule, linkName);
        userSelectedVideo();
    }

    public void logVideoCollapse() {
        HashMap<String, Object> contextData = new HashMap<>();
        // These video logs send nothing unless a tracker exists. They describe that tracker's
        // video even after it has been closed, since the field is only replaced.
        if(applyContextForActiveVideo(contextData)) {
            contextData.put("event_video_collapse", Boolean.TRUE);
            Analytics.trackAction("event_video_collapse", contextData);
        }
    }

    public void logVideoExpand() {
        HashMap<String, Object> contextData = new HashMap<>();
        if(applyContextForActiveVideo(contextData)) {
            contextData.put("event_video_fullscreen", Boolean.TRUE);
            contextData.put("video_player_size", mRes.getString(R.string.omniture_value_fullscreen));
            Analytics.trackAction("event_video_fullscreen", contextData);
        }
    }

    public void logVideoShare() {
        HashMap<String, Object> contextData = new HashMap<>();
        if(applyContextForActiveVideo(contextData)) {
            contextData.put("event_share", Boolean.TRUE);
            Analytics.trackAction("event_share", contextData);
        }
    }

    public void logVideoOverlayClick(String overlayLocation, String promoText, String action, String url) {
        // The overlay details are not reported; only the click itself is tracked.
        HashMap<String, Object> contextData = new HashMap<>();
        if(applyContextForActiveVideo(contextData)) {
            contextData.put("event_overlay_click", Boolean.TRUE);
            Analytics.trackAction("event_overlay_click", contextData);
        }
    }

    // Rundown Tracking
    public void logVideoOpenRundown() {
        // Opening the rundown is logged as a plain link click, while selecting from it also marks
        // the next new tracker as user-started.
        logLinkClick(
                mRes.getString(R.string.omniture_value_video),
                mRes.getString(R.string.omniture_value_open_rundown));
    }

    public void logVideoRundownSelection() {
        logLinkClickThatStartsVideo(
                mRes.getString(R.string.omniture_value_video_rundown),
                mRes.getString(R.string.omniture_value_watch_now));
    }

    public void logVideoRundownDelete() {
        logLinkClick(
                mRes.getString(R.string.omniture_value_video_rundown),
                mRes.getString(R.string.omniture_value_delete));
    }

    public void setCcOn(boolean isOn) {
        mCcOn = isOn;
    }

    // Upsell Tracking

    public void logPremiumBannerClick(String adUrl) {
        Map<String, Object> contextData = new HashMap<>();
        applyContextForActionOnActivePage(contextData);
        contextData.put("premium_upgrade_location", "banner:" + adUrl);
        contextData.put("event_upgrade_click", Boolean.TRUE);
        // Upsell clicks are sent as states, like page views, with the location prefixed by banner:
        // or channel:, e.g. channel:X.
        Analytics.trackState("event_page_view", contextData);
    }

    public void logPremiumTileClick(String channelName) {
        Map<String, Object> contextData = new HashMap<>();
        applyContextForActionOnActivePage(contextData);
        contextData.put("premium_upgrade_location", "channel:" + channelName);
        contextData.put("event_upgrade_click", Boolean.TRUE);
        Analytics.trackState("event_page_view", contextData);
    }

    public void logPremiumPurchase() {
        // Only flags the purchase; nothing is sent until the next onPageOpened.
        mNewPremiumPurchase = true;
    }

    //
    // Util methods
    //

    private void userSelectedVideo() {
        mDidUserSelectVideo = true;
    }


    /**
     * Builds a context for an explicitly given page without touching mPageInfo.
     */
    private Map<String, Object> createContextForPage(String section, String subsection, String pageType, String pageDetail) {
        PageInfo pageInfo = new PageInfo(section, subsection, pageType, pageDetail);
        Map<String,Object> contextData = new HashMap<>();
        applyContextForPage(contextData, pageInfo);
        return contextData;
    }

    private void applyContextForActionOnActivePage(Map<String,Object> contextData) {
        applyContextForPage(contextData, mPageInfo);
    }

    /**
     * Fills the common fields shared by all page and action logs. The page fields are skipped,
     * with an error log, when pageInfo is null, and page_detail is added only when it has text.
     * profile_id is present only when a Me identity exists.
     */
    private void applyContextForPage(Map<String, Object> contextData, PageInfo pageInfo) {
        contextData.put("site_name", mSiteName);
        if (pageInfo != null) {
            contextData.put("site_section", pageInfo.mSection);
            contextData.put("site_subsection", pageInfo.mSubsection);
            contextData.put("page_name", pageInfo.buildPageName(mSiteName));
            contextData.put("page_type", pageInfo.mPageType);
            if (!TextUtils.isEmpty(pageInfo.mPageDetails)) {
                contextData.put("page_detail", pageInfo.mPageDetails);
            }
        } else {
            Logger.e(TAG, "Omniture: PageInfo is empty.");
        }
        contextData.put("site_experience", mSiteExperience);
        contextData.put("date_time", getCurrentDateTimeAsString());
        Me identity = Me.getMe();
        if (identity != null) {
            String userId = identity.getAccountName();
            contextData.put("profile_id", userId);
        }
        // The entitlement comes from the bus's last update; callers that need a different value
        // put theirs afterwards.
        contextData.put("user_entitlement", CommBus.getLastEntitlementUpdate().getStatus());
    }

    private void applyContextForPageView(Map<String,Object> contextData, PageInfo pageInfo) {
        applyContextForPage(contextData, pageInfo);
        contextData.put("event_page_view", Boolean.TRUE);
    }

    /**
     * Returns whether video fields were added, so callers can skip the send when no tracker
     * exists.
     */
    private boolean applyContextForActiveVideo(Map<String,Object> contextData) {
        boolean tracked = false;
        if (mVideoTracker != null) {
            applyContextFromNflVideo(contextData, mVideoTracker.getVideo(), mPageInfo);
            tracked = true;
        }
        return tracked;
    }

    /**
     * Unlike applyContextForPage, this puts every page field without a check, so pageInfo has to
     * be non-null. Video fields are added only for a non-null video, and page_detail may be null
     * here.
     */
    private void applyContextFromNflVideo(Map<String,Object> contextData, NFLVideo video, PageInfo pageInfo) {
        contextData.put("site_name", mSiteName);
        contextData.put("site_section", pageInfo.mSection);
        contextData.put("site_subsection", pageInfo.mSubsection);
        contextData.put("page_detail", pageInfo.mPageDetails);
        contextData.put("page_type", pageInfo.mPageType);
        contextData.put("site_experience", mSiteExperience);
        contextData.put("date_time", getCurrentDateTimeAsString());
        contextData.put("video_player", mRes.getString(R.string.omniture_value_nfl_now_player));
        contextData.put("video_closed_caption", mCcOn ? "on" : "off");

        if (video != null) {
            // video_form is the live value or the on-demand value, chosen by isLive.
            if (video.isLive()) {
                contextData.put("video_form", mRes.getString(R.string.omniture_value_live));
            } else {
                contextData.put("video_form", mRes.getString(R.string.omniture_value_vod));
            }
            contextData.put("video_content_provider", video.getContentProvider());
            contextData.put("video_entitlement", video.getEntitlement());
            contextData.put("video_length", video.getRunTime());
            contextData.put("video_name", video.getFullHeadline());
            // The publish time in milliseconds is rendered in the reporting zone as yyyy-MM-dd
            // HH:mm:ss z.
            contextData.put("create_date", getCreateDate(video.getOriginalPublishDate()));
            if (video.getPlayers() != null) {
                // Strips square brackets from the player list, e.g. [A, B] becomes A, B. The
                // opening bracket is escaped because it is special in a regex.
                contextData.put("video_athlete", video.getPlayers().replaceAll("\\[", BLANK).replaceAll("]", BLANK));
            }
            contextData.put("video_person", video.getPersons());
            if (video.getTeams() != null) {
                contextData.put("video_team", video.getTeams().replaceAll("\\[", BLANK).replaceAll("]", BLANK));
            }
            contextData.put("video_topic", video.getTopics());
            contextData.put("video_event", video.getEvents());
            contextData.put("video_type", video.getType());
            contextData.put("video_subType", video.getSubType());
            contextData.put("video_primary_channel", video.getPrimaryChannel());
            contextData.put("video_cms_id", video.getVideoIdentifier());
            contextData.put("video_preroll", video.getNoPreroll());
            contextData.put("video_season", video.getSeason());
            contextData.put("video_season_type", video.getSeasonType());
            contextData.put("game_id", video.getGames());
            contextData.put("video_week", video.getWeek());
        }

        Me me = Me.getMe();
        if (me != null) {
            String userId = me.getAccountName();
            contextData.put("profile_id", userId);
        }
        contextData.put("user_entitlement", CommBus.getLastEntitlementUpdate().getStatus());
    }

    private String getCurrentDateTimeAsString() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Round down to the half hour.
        int mins = cal.get(Calendar.MINUTE);
        // Integer division drops the minutes to 0 or 30: 47/30 = 1 gives 30, and 29/30 = 0 gives
        // 0. Seconds are not shown by the format, so 14:47 prints as _1430.
        mins = (mins / 30) * 30;
        cal.set(Calendar.MINUTE, mins);
        // Rounding happens on the device-zone calendar, and the time is then printed in the
        // reporting zone with the yyyyMMdd_HHmm pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat(CURRENT_DATE_TIME_FORMAT_STRING);
        dateFormat.setTimeZone(TimeZone.getTimeZone(REPORTING_TIMEZONE));
        return dateFormat.format(cal.getTime());
    }

    private String getCreateDate(long createDateInMillis) {
        // A new formatter is made on each call, since SimpleDateFormat instances are not
        // thread-safe to share.
        SimpleDateFormat dateFormat = new SimpleDateFormat(CREATE_DATE_FORMAT_STRING);
        dateFormat.setTimeZone(TimeZone.getTimeZone(REPORTING_TIMEZONE));
        return dateFormat.format(new Date(createDateInMillis));
    }

    public void setAdPageFromChannel(String channel) {
        setPageFromChannel(channel, mContext.getString(R.string.page_type_ad));
    }

    public void setVideoRestorePageFromChannel(String channel) {
        setPageFromChannel(channel, mContext.getString(R.string.page_type_video));
    }

    /**
     * Maps a channel id to a section and subsection and opens that page with no detail, so the
     * page name has four parts. The gameday id shares the national feed subsection. An
     * unrecognised id is used verbatim as the subsection under the content library section.
     */
    private void setPageFromChannel(String channel, String type) {
        if ("LIVE_CHANNEL".equals(channel)) {
            onPageOpened(mContext.getString(R.string.site_section_live),
                    mContext.getString(R.string.site_subsection_live),
                    type, null);
        } else if ("PERSONALIZED_CHANNE".equals(channel)) {
            onPageOpened(mContext.getString(R.string.site_section_content_library),
                    mContext.getString(R.string.site_subsection_my_channel),
                    type, null);
        } else if ("NATIONAL_CHANNEL".equals(channel)) {
            onPageOpened(mContext.getString(R.string.site_section_content_library),
                    mContext.getString(R.string.site_subsection_national_feed),
                    type, null);
        } else if ("GAMEDAY_CHANNEL".equals(channel)) {
            onPageOpened(mContext.getString(R.string.site_section_content_library),
                    mContext.getString(R.string.site_subsection_national_feed),
                    type, null);
        } else if ("INVALID_CHANNEL".equals(channel)) {
            onPageOpened(mContext.getString(R.string.site_section_content_library),
                    mContext.getString(R.string.site_subsection_invalid_channel),
                    type, null);
        } else {
            onPageOpened(mContext.getString(R.string.site_section_content_library),
                    channel,
                    type, null);
        }
    }

    //
    // Getters
    //

    public String getSiteName() { return mSiteName; }
    /**
     * These return null until a page has been opened.
     */
    public String getSiteSection() { return mPageInfo != null ? mPageInfo.mSection : null; }
    public String getSiteSubsection() { return mPageInfo != null ? mPageInfo.mSubsection : null; }
    public String getPageType() { return mPageInfo != null ? mPageInfo.mPageType : null; }
    public String getSiteExperience() {return mSiteExperience; }
    public String getChromecastClient() { return mChromecastClient; }

    //
    // inner classes
    //

    private static final class PageInfo {

        /**
         * The fields are final, so a page held by a tracker cannot change under it.
         */
        public final String mSection;
        public final String mSubsection;
        public final String mPageType;
        public final String mPageDetails;

        public PageInfo(String section, String subsection, String pageType, String pageDetails) {
            mSection = section;
            mSubsection = subsection;
            mPageType = pageType;
            mPageDetails = pageDetails;
        }

        /**
         * Joins the parts with colons and adds the detail only when it is non-empty. Site s,
         * section a, subsection b, type c and no detail give s:a:b:c, while detail d gives
         * s:a:b:c:d.
         */
        public String buildPageName(String siteName) {
            return new StringBuilder(siteName)
                    .append(COLON).append(mSection)
                    .append(COLON).append(mSubsection)
                    .append(COLON).append(mPageType)
                    .append(TextUtils.isEmpty(mPageDetails)? BLANK : (COLON + mPageDetails))
                    .toString();
        }
    }

    public static final class VideoTracker {

        /**
         * Player offsets are divided by this to get the seconds passed to the Media API, e.g.
         * 12500 ms becomes 12.5.
         */
        private static final int SECOND_IN_MILLIS = 1_000;

        private AnalyticEventWatcher mAnalytics;
        private PageInfo mPageInfo;
        private NFLVideo mVideo;
        /**
         * Set by close or by the first CLOSE callback so the close is tracked only once, and so
         * destroy does not close again.
         */
        private boolean mIsClosed;
        /**
         * Chosen at construction from whether the user picked the video, and added as a true key
         * on the first play.
         */
        private String mVideoStartEvent;

        public VideoTracker(AnalyticEventWatcher analytics, PageInfo pageInfo, NFLVideo video, boolean didUserSelectVideo) {
            // Reads pageInfo.mSubsection, so a page must have been opened before a tracker is
            // made.
            Logger.d(TAG, "Constructor. Page: " + pageInfo.mSubsection);
            mAnalytics = analytics;
            mPageInfo = pageInfo;
            mVideo = video;
            mVideoStartEvent = didUserSelectVideo ? "event_watch_now" : "event_video_auto_start";
        }

        public NFLVideo getVideo() {
            return mVideo;
        }

        public boolean isTracking(NFLVideo video) {
            // Relies on NFLVideo.equals and dereferences mVideo, which therefore must be non-null.
            return mVideo.equals(video);
        }

        public void open(int lengthInMillis) {
            // The headline is the media name here, and every later Media call for this tracker
            // passes the same headline.
            MediaSettings settings = MediaSettings.settingsWith(
                    mVideo.getFullHeadline(),
                    mVideo.getRunTime(),
                    "nfl now player",
                    "1");
            // Requests milestone callbacks at 25, 50 and 75 percent, matching the cases handled in
            // the callback.
            settings.milestones = "25,50,75";
            settings.segmentByMilestones = true;

            Media.open(settings, new Media.MediaCallback() {
                @Override
                public void call(Object state) {
                    // The callback runs for each media event. The three checks below compare the
                    // event name against different strings, so an event matches at most one of
                    // them.
                    MediaState mediaState = (MediaState) state;

                    if (mediaState.mediaEvent == null) {
                        Logger.w(TAG, "Media event is NULL.");
                    }

                    // Report the start event on the first play.
                    if("PLAY".equals(mediaState.mediaEvent) && mediaState.eventFirstTime) {
                        // eventFirstTime limits this to the first PLAY, so a resume after stop
                        // does not resend the start event.
                        Map<String, Object> contextData = new HashMap<>();
                        mAnalytics.applyContextFromNflVideo(contextData, mVideo, mPageInfo);
                        if (!TextUtils.isEmpty(mVideoStartEvent)) {
                            contextData.put(mVideoStartEvent, true);
                        }
                        Media.track(mVideo.getFullHeadline(), contextData);
                    }

                    if("MILESTONE".equals(mediaState.mediaEvent)) {
                        Map<String,Object> contextData = new HashMap<>();
                        mAnalytics.applyContextFromNflVideo(contextData, mVideo, mPageInfo);

                        // Any other milestone value returns from the callback without sending
                        // anything.
                        switch(mediaState.milestone) {
                            case 25:
                                Logger.d(TAG, "Logging video at 25%");
                                contextData.put("event_video_25%", true);
                                break;
                            case 50:
                                Logger.d(TAG, "Logging video at 50%");
                                contextData.put("event_video_50%", true);
                                break;
                            case 75:
                                Logger.d(TAG, "Logging video at 75%");
                                contextData.put("event_video_75%", true);
                                break;
                            default:
                                return;
                        }

                        Media.track(mVideo.getFullHeadline(), contextData);
                    }

                    // Skipped when close() has already run, since close sets mIsClosed before
                    // calling Media.close.
                    if("CLOSE".equals(mediaState.mediaEvent) && !mIsClosed) {
                        Logger.d(TAG, "Logging video close");

                        // Guard against handling the close more than once.
                        mIsClosed = true;

                        Map<String, Object> contextData = new HashMap<>();
                        mAnalytics.applyContextFromNflVideo(contextData, mVideo, mPageInfo);
                        Media.track(mVideo.getFullHeadline(), contextData);
                    }
                }
            });
        }

        /**
         * Sends the current context for this video on request, outside the callback's events.
         */
        public void track() {
            Map<String,Object> contextData = new HashMap<>();
            mAnalytics.applyContextFromNflVideo(contextData, mVideo, mPageInfo);
            Media.track(mVideo.getFullHeadline(), contextData);
        }

        public void play(double offset) {
            // The offset arrives in milliseconds and is passed on in seconds.
            Media.play(mVideo.getFullHeadline(), offset / SECOND_IN_MILLIS);
        }

        public void stop(double offset) {
            Logger.d(TAG, "VideoTracker stop()");
            Media.stop(mVideo.getFullHeadline(), offset / SECOND_IN_MILLIS);
        }

        public void close() {
            Logger.d(TAG, "VideoTracker close()");
            // Set before Media.close, so any CLOSE callback it raises is ignored and the close is
            // tracked once, here.
            mIsClosed = true;

            Media.close(mVideo.getFullHeadline());

            Map<String,Object> contextData = new HashMap<>();
            mAnalytics.applyContextFromNflVideo(contextData, mVideo, mPageInfo);
            Media.track(mVideo.getFullHeadline(), contextData);
        }

        public void destroy() {
            Logger.d(TAG, "VideoTracker destroy()");
            if(!mIsClosed) {
               // Closes only when no close has been recorded, so a second destroy, or one after
               // close, sends nothing.
               close();
            }
        }
    }
}
