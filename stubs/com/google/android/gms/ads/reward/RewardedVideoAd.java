// Stand-in for the Google Mobile Ads SDK (not served by any registry here): only what AdsManager calls.
// A load fills once the main looper runs, unless a test made loads fail; show() opens and starts the
// video at once, and on the main looper it completes, rewards and closes, unless a test closes it early.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static int loadError = -1;
    private static boolean closeNextBeforeReward;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean paused;

    /** A test's own call: loads fail with this error code from now on (-1: they fill). */
    public static void failLoads(int errorCode) {
        loadError = errorCode;
    }

    /** A test's own call: the next video is closed before its reward. */
    public static void closeNextBeforeReward(boolean early) {
        closeNextBeforeReward = early;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the unit id and request; the SDK loads the ad for that unit id.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        mainHandler.post(() -> {
            if (loadError >= 0) {
                listener.onRewardedVideoAdFailedToLoad(loadError);
            } else {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Plays even when nothing is loaded; the SDK shows only a loaded video.
     */
    public void show() {
        loaded = false;
        final boolean early = closeNextBeforeReward;
        closeNextBeforeReward = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        mainHandler.post(() -> {
            if (!early) {
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem());
            }
            listener.onRewardedVideoAdClosed();
        });
    }

    public void pause(Context context) {
        paused = true;
    }

    public void resume(Context context) {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy(Context context) {
        loaded = false;
    }
}
