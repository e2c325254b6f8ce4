/*
 * Callbacks that AdsManager uses to report banner size, ad results and game muting.
 */
package com.selnerio.ads;

public interface AdsManagerListener {
    void onBannerShowed (float width, float height);
    void onInterstitialComplete (boolean isComplete);
    void onRewardedVideoComplete (boolean isComplete);
    void muteGame (boolean isShowed);
}
