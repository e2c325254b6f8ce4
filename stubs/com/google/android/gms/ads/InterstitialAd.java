// Stand-in for the Google Mobile Ads SDK (not served by any registry here): only what AdsManager calls.
// A load fills once the main looper runs, unless a test made loads fail; show() opens
// the ad at once and the user closes it on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static int loadError = -1;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    /** A test's own call: loads fail with this error code from now on (-1: they fill). */
    public static void failLoads(int errorCode) {
        loadError = errorCode;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(() -> {
            if (loadError >= 0) {
                adListener.onAdFailedToLoad(loadError);
            } else {
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Opens even when not loaded; the SDK's show() then does nothing.
     */
    public void show() {
        loaded = false;
        adListener.onAdOpened();
        mainHandler.post(() -> adListener.onAdClosed());
    }
}
