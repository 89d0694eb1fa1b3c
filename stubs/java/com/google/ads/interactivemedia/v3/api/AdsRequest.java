// Stand-in for the Google IMA SDK ad request (not served by any registry here).
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    private String mAdTagUrl;
    private AdDisplayContainer mContainer;

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
        mContainer = container;
    }

    String getAdTagUrl() {
        return mAdTagUrl;
    }

    AdDisplayContainer getAdDisplayContainer() {
        return mContainer;
    }
}
