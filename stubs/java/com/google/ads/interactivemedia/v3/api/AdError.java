// Stand-in for the Google IMA SDK ad error (not served by any registry here).
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    public AdError(String message) {
        super(message);
    }
}
