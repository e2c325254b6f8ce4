/*
 * Shows three kinds of Mobile Ads SDK ads in one activity (a smart banner, an interstitial and a
 * rewarded video) and reports each outcome to an AdsManagerListener. The constructor initializes
 * the SDK with the test or real app id, chosen by isTest. start loads both full-screen ads, and
 * each reloads itself after it closes. The isVideo and isVideoCompleted fields link
 * showRewardedVideo, the interstitial's close handler and the rewarded callbacks, so an
 * interstitial can stand in for a missing video. The host activity forwards its onResume, onPause
 * and onDestroy to the matching methods here.
 */
package com.selnerio.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdsManager implements RewardedVideoAdListener {

    private static final String TAG = "AdsManager";
    private RewardedVideoAd rewardedVideoAd;
    private AdView adView;
    private Activity activity;
    private InterstitialAd interstitialAd;
    private AdsManagerListener adsManagerListener;
    /**
     * Reset to false by each showRewardedVideo; set to true by onRewarded or by closing an
     * interstitial shown in video mode; onVideoComplete passes it to the listener.
     */
    private boolean isVideoCompleted;

    // TEST IDS
    private final String TEST_APPID = "ca-app-pub-3940256099942544~3347511713";
    private final String TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";
    private final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private final String TEST_VIDEO = "ca-app-pub-3940256099942544/1712485313";
    /**
     * True while the current request came from showRewardedVideo, so the interstitial's onAdClosed
     * reports a rewarded result instead of onInterstitialComplete.
     */
    private boolean isVideo;

    // REAL IDS
    private final String appId = "YOUR_ADMOB_APP_ID";
    private final String bannerId = "YOUR_BANNER_AD_UNIT_ID";
    private final String interstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private final String videoId = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
    /**
     * The banner spans the full width of the content view, at the edge that showSmart is given.
     */
    private FrameLayout.LayoutParams bannerLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.LEFT);
    /**
     * Chosen once in the constructor; every load uses it to pick test or real ids for the app and
     * each ad unit.
     */
    private boolean isTest;

    public AdsManager(Activity activity, boolean isTest) {
        this.activity = activity;
        this.isTest = isTest;
        // Runs before start builds any ad object, so the SDK is ready by the first load.
        MobileAds.initialize(activity, isTest ? TEST_APPID : appId);
        isVideo = false;
    }

    /**
     * Loads only the full-screen ads, so they can be ready before a show call; the banner is
     * created and loaded separately by showSmart.
     */
    public void start () {
        loadInterstitial();
        loadRewardVideo();
    }

    public void setListener (AdsManagerListener adsListener) {
        adsManagerListener = adsListener;
    }

    /**
     * Reports the banner size without loading an ad. Thresholds are in dp and the result is in
     * pixels: heightPixels 1920 at density 3 gives 640 dp, which falls in the 400–720 band, so the
     * height is 50 × 3 = 150 px. Width is the full screen width in pixels.
     */
    public void requireBannerSize () {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float adBannerH;
        if (dpHeight < 400) {
            adBannerH =  32 * displayMetrics.density;
        } else if (dpHeight <= 720) {
            adBannerH = 50 * displayMetrics.density;
        } else {
            adBannerH = 90 * displayMetrics.density;
        }
        int adBannerW = displayMetrics.widthPixels;
        Log.d(TAG, "Banner Loaded " + adBannerW +" h="+adBannerH);
        if (adsManagerListener != null){
            adsManagerListener.onBannerShowed(adBannerW, adBannerH);
        }
    }

    public void showSmart (int gravity) {
        // Only the vertical edge comes from the caller; LEFT is always added, and the MATCH_PARENT
        // width fills the row.
        bannerLayout.gravity = gravity|Gravity.LEFT;
        // Each call builds a new AdView and leaves the reference to any earlier one.
        adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(isTest ? TEST_BANNER : bannerId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // onAdLoaded can fire again when the same banner refreshes, and adding a view that
                // already has a parent throws IllegalStateException.
                if(adView.getParent() == null) {
                    activity.addContentView(adView, bannerLayout);
                }
                adView.setBackgroundColor(Color.BLACK);
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
                float adBannerH;
                if (dpHeight < 400) {
                    adBannerH =  32 * displayMetrics.density;
                } else if (dpHeight <= 720) {
                    adBannerH = 50 * displayMetrics.density;
                } else {
                    adBannerH = 90 * displayMetrics.density;
                }
                // Same size rule as requireBannerSize, sent again here once the banner is actually
                // on screen.
                int adBannerW = displayMetrics.widthPixels;
                Log.d(TAG, "Banner Loaded " + adBannerW +" h="+adBannerH);
                if (adsManagerListener != null){
                    adsManagerListener.onBannerShowed(adBannerW, adBannerH);
                }
            }
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d(TAG, "failed to load banner with errorCode " + i);
                // The banner's failure codes are only logged; nothing here retries the load.
                if ( i == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                    Log.e(TAG, "Error internal error");
                else if ( i == AdRequest.ERROR_CODE_INVALID_REQUEST)
                    Log.e(TAG, "invalid request.maybe use the wrong unit id");
                else if ( i == AdRequest.ERROR_CODE_NETWORK_ERROR)
                    Log.e(TAG, "Error because the network error");
                else if ( i == AdRequest.ERROR_CODE_NO_FILL)
                    Log.e(TAG, "Error no ads to fill");
                else
                    Log.e(TAG, "UNKNOWN error");
            }
        });

        adView.loadAd(new AdRequest.Builder().build());
    }

    private void loadInterstitial () {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(isTest ? TEST_INTERSTITIAL : interstitialId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads as soon as the ad closes, so the next show call finds a loaded ad in the
                // same object.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                // If the interstitial was shown in place of a rewarded video, closing it counts as
                // a completed video.
                if (isVideo) {
                    isVideoCompleted = true;
                    onVideoComplete();
                } else {
                    if (adsManagerListener != null){
                        adsManagerListener.onInterstitialComplete(true);
                    }
                }
            }
            @Override
            public void onAdFailedToLoad(int i) {
                // The null marks the failure; the next showInterstitial or showRewardedVideo
                // builds a fresh object through loadInterstitial.
                interstitialAd = null;
                Log.d(TAG, "failed to load interstitial with errorCode " + i);
                if ( i == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                    Log.e(TAG, "Error internal error");
                else if ( i == AdRequest.ERROR_CODE_INVALID_REQUEST)
                    Log.e(TAG, "invalid request.maybe use the wrong unit id");
                else if ( i == AdRequest.ERROR_CODE_NETWORK_ERROR)
                    Log.e(TAG, "Error because the network error");
                else if ( i == AdRequest.ERROR_CODE_NO_FILL)
                    Log.e(TAG, "Error no ads to fill");
                else
                    Log.e(TAG, "UNKNOWN error");
            }

            @Override
            public void onAdOpened() {
                if (adsManagerListener != null){
                    // Tells the game to mute while the full-screen ad covers it.
                    adsManagerListener.muteGame(true);
                }
            }
            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdLoaded() {

            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * When no ad is ready, the listener hears false at once, and a null object also starts a new
     * load. When an ad is shown, the listener hears true later, from onAdClosed.
     */
    public void showInterstitial () {
        isVideo = false;
        if (interstitialAd == null) {
            loadInterstitial();
            if(adsManagerListener!= null)
                adsManagerListener.onInterstitialComplete(false);
        } else {
            if(interstitialAd.isLoaded()) {
                interstitialAd.show();
            }else{
                if(adsManagerListener!= null)
                    adsManagerListener.onInterstitialComplete(false);
            }
        }
    }

    private void loadRewardVideo () {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        // This class must be the listener before loadAd, or the close and reward callbacks below
        // would not arrive.
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    private void onVideoComplete () {
        if (adsManagerListener!= null) adsManagerListener.onRewardedVideoComplete(isVideoCompleted);
    }

    public void showRewardedVideo () {
        boolean rewardVideoShown = false;
        // Both flags are set before anything is shown, because the close callbacks read them.
        isVideoCompleted = false;
        isVideo = true;
        if (rewardedVideoAd != null) {
            if(rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
                rewardVideoShown = true;
            }
        } else {
            loadRewardVideo();
        }
        // Fall back to an interstitial when no rewarded video was shown
        if (!rewardVideoShown) {
            // With no interstitial object, false is reported at once while a new load starts.
            if (interstitialAd == null) {

                loadInterstitial();
                onVideoComplete();
            } else {
                if(interstitialAd.isLoaded()) {
                    // Its onAdClosed sees isVideo true, so the listener gets
                    // onRewardedVideoComplete(true) rather than onInterstitialComplete.
                    interstitialAd.show();
                }else{
                    onVideoComplete();
                }
            }
        }
    }

    private void loadRewardedVideoAd () {
        rewardedVideoAd.loadAd(isTest ? TEST_VIDEO : videoId, new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Only sets the flag; the report waits for onRewardedVideoAdClosed, so the listener gets
        // true only if the reward came before the video closed.
        isVideoCompleted = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "Rewarded video Closed");
        // The reload comes before the report, so a new video is already loading when the listener
        // reacts.
        loadRewardedVideoAd ();
        onVideoComplete();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.d(TAG, "Rewarded video failed to load " + errorCode);
        // The null makes the next showRewardedVideo call loadRewardVideo again and fall back to
        // the interstitial meanwhile.
        rewardedVideoAd = null;
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {}

    @Override
    public void onRewardedVideoStarted() {
        if (adsManagerListener!= null){
            // Mutes the game when playback starts, not when the ad opens.
            adsManagerListener.muteGame(true);
        }

    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d(TAG, "Rewarded video complete");
    }

    /**
     * The SDK's rewarded video object must follow the activity lifecycle; each method skips a null
     * object left by a failed load.
     */
    public void onResume() {
        if (rewardedVideoAd != null)
            rewardedVideoAd.resume(activity);
    }

    public void onPause() {
        if (rewardedVideoAd != null)
            rewardedVideoAd.pause(activity);
    }

    public void onDestroy () {
        if (rewardedVideoAd != null)
            rewardedVideoAd.destroy(activity);
    }

    /**
     * True if either full-screen ad is loaded, matching the two paths showRewardedVideo can use to
     * show something.
     */
    public boolean hasVideoAd () {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded())
            return true;
        if (interstitialAd != null && interstitialAd.isLoaded())
            return true;
        return false;
    }
}
