// Stand-in for the Google IMA SDK ad description (not served by any registry here); no member is
// read, the app only logs it.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
}
