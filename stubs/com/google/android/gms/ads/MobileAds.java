// Stand-in for the Google Mobile Ads SDK (not served by any registry here): only what AdsManager calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.WeakHashMap;

public class MobileAds {
    private static final WeakHashMap<Context, RewardedVideoAd> rewardedVideoAds = new WeakHashMap<>();

    /**
     * Ignores both arguments; the SDK starts itself with this app id.
     */
    public static void initialize(Context context, String appId) {}

    /** One rewarded video per context. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return rewardedVideoAds.computeIfAbsent(context, key -> new RewardedVideoAd());
    }

    /** Lets every load fill and every video play to its reward again. */
    public static void reset() {
        InterstitialAd.failLoads(-1);
        RewardedVideoAd.failLoads(-1);
        RewardedVideoAd.closeNextBeforeReward(false);
    }
}
