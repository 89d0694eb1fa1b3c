/*
 * Holds the analytics block serialized into the outgoing receiver message under the SerializedName
 * keys. The constructor copies site name, section, subsection, page type and client from the
 * AnalyticEventWatcher singleton and takes the visitor id from Adobe Analytics. The setters then
 * override single fields before the message is sent. Profile id and entitlement start null until
 * their setters run.
 */
package com.callerix.now.data.playlists.chromecast;

import com.adobe.mobile.Analytics;
import com.google.gson.annotations.SerializedName;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Part of the new chromecast message/receiver architecture.  This class is the analytics part
 * of the message sent to the receiver.
 */
@SuppressFBWarnings("URF_UNREAD_FIELD")
public class ChromecastAnalytics {
    @SerializedName("site_name")
    private String mSiteName;
    @SerializedName("site_section")
    private String mSiteSection;
    @SerializedName("site_subsection")
    private String mSiteSubsection;
    @SerializedName("page_type")
    private String mPageType;
    @SerializedName("chromecast_client")
    private String mChromecastClient;
    @SerializedName("tracking_identifier")
    private String mVisitorTrackingId;
    @SerializedName("profile_id")
    private String mProfileId;
    @SerializedName("user_entitlement")
    private String mUserEntitlement;
    @SerializedName("s_account")
    private String mSAccount;

    // Things you need to change, before this object is posted
    public void setSiteName(String name) {
        mSiteName = name;
    }

    public void setSiteSection(String section) {
        mSiteSection = section;
    }

    public void setSiteSubsection(String sub) {
        mSiteSubsection = sub;
    }

    public void setPageType(String type) {
        mPageType = type;
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    public void setUserEntitlement(String entitlement) {
        mUserEntitlement = entitlement;
    }


    /**
     * Each watcher value is read once here, so later changes in the watcher do not reach an
     * instance that already exists.
     */
    public ChromecastAnalytics() {
        AnalyticEventWatcher watch = AnalyticEventWatcher.getInstance();
        mSiteName = watch.getSiteName();
        mSiteSection = watch.getSiteSection();
        mSiteSubsection = watch.getSiteSubsection();
        mPageType = watch.getPageType();
        mChromecastClient = watch.getChromecastClient();
        // Taken from the Adobe SDK's static Analytics class rather than from the watcher.
        mVisitorTrackingId = Analytics.getTrackingIdentifier();
        // Analytics report suite the receiver reports to
        mSAccount = "YOUR_REPORT_SUITE_ID";
    }
}
