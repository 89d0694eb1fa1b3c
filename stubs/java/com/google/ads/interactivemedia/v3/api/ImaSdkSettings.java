// Stand-in for the Google IMA SDK settings (not served by any registry here): none are used.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
}
