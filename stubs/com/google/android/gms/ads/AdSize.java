// Stand-in for the Google Mobile Ads SDK (not served by any registry here): only what AdsManager calls.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Has no size; the SDK's fills the screen width.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
