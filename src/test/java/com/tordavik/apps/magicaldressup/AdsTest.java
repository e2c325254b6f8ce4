/*
 * Checks how the app answers the game's ads messages, steering the ad SDK through its static
 * switches: failLoads makes later loads fail with a code, and closeNextBeforeReward closes one
 * video before its reward. send idles the main looper, so loads, opens, closes and rewards have
 * all run before each assertion. Every ad that actually plays is preceded by a mute message, while
 * a request with nothing loaded gets only the NO answer. The banner test checks placement and
 * reported size across three screen heights.
 */
package com.tordavik.apps.magicaldressup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class AdsTest extends GameTest {

    /**
     * Sent to the game before an ad plays; it leads every answer list below where an ad really
     * showed.
     */
    private static final String MUTE = "{'type':'mute','value':'YES'}";

    @Test
    public void interstitialShowsWhenLoadedElseAnswersNo() {
        startReady();
        // Set after startReady, so the first interstitial has already loaded and shows, but the
        // reload after it fails, leaving nothing for the second request.
        InterstitialAd.failLoads(AdRequest.ERROR_CODE_NO_FILL);
        send("{'type':'ads','action':'showInterstitial'}");
        assertEquals(List.of(json(MUTE), json("{'type':'ads','adType':'interstitial','complete':'YES'}")), received());

        received().clear();
        send("{'type':'ads','action':'showInterstitial'}");
        assertEquals(List.of(json("{'type':'ads','adType':'interstitial','complete':'NO'}")), received());
    }

    @Test
    public void rewardedVideoAnswersYesOnlyAfterItsReward() {
        startReady();
        send("{'type':'ads','action':'showRewardVideo','requestCode':'coins'}");
        assertEquals(List.of(json(MUTE), json("{'type':'ads','adType':'video','complete':'YES'}")), received());

        received().clear();
        // The flag is used up by one show, so only this second video closes without reward, and
        // the app answers NO even though it played.
        RewardedVideoAd.closeNextBeforeReward(true);
        send("{'type':'ads','action':'showRewardVideo','requestCode':'coins'}");
        assertEquals(List.of(json(MUTE), json("{'type':'ads','adType':'video','complete':'NO'}")), received());
    }

    @Test
    public void interstitialStandsInForAFailedVideo() {
        // Set before start, so every video load fails; the app shows the interstitial that did
        // load and still answers video complete YES.
        RewardedVideoAd.failLoads(AdRequest.ERROR_CODE_NETWORK_ERROR);
        startReady();
        send("{'type':'ads','action':'showRewardVideo','requestCode':'coins'}");
        assertEquals(List.of(json(MUTE), json("{'type':'ads','adType':'video','complete':'YES'}")), received());
    }

    @Test
    public void hasVideoAnswersFromLoadedAds() {
        startReady();
        send("{'type':'ads','action':'hasVideo'}");
        assertEquals(List.of(json("{'type':'ads','adType':'video','action':'hasVideo','value':'YES'}")), received());

        // Both switches affect only loads made after this point, so the second startReady builds a
        // fresh activity whose ads never load: hasVideo says NO, and the show gets NO with no
        // mute.
        RewardedVideoAd.failLoads(AdRequest.ERROR_CODE_NO_FILL);
        InterstitialAd.failLoads(AdRequest.ERROR_CODE_NO_FILL);
        startReady();
        send("{'type':'ads','action':'hasVideo'}");
        send("{'type':'ads','action':'showRewardVideo','requestCode':'coins'}");
        assertEquals(List.of(json("{'type':'ads','adType':'video','action':'hasVideo','value':'NO'}"),
                json("{'type':'ads','adType':'video','complete':'NO'}")), received());
    }

    @Test
    public void bannerIsAttachedOnceAtTheBottomAndReportsItsSize() {
        // xxhdpi is 3 pixels per dp, so the 400dp width is 1200 pixels and each expected height is
        // 32, 50 or 90 dp times 3 for screens 300, 640 and 800 dp tall.
        String[] screens = {"w400dp-h300dp-xxhdpi", "w400dp-h640dp-xxhdpi", "w400dp-h800dp-xxhdpi"};
        int[] heights = {32 * 3, 50 * 3, 90 * 3};
        for (int i = 0; i < screens.length; i++) {
            RuntimeEnvironment.setQualifiers(screens[i]);
            ViewGroup content = start().get().findViewById(android.R.id.content);
            // Index 0 is the engine's root layout, so the banner must be the next child.
            AdView banner = (AdView) content.getChildAt(1);
            assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
            // A second load fires onAdLoaded again; the child count below shows it does not add
            // the banner a second time.
            banner.loadAd(new AdRequest.Builder().build());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, content.getChildCount());

            send("{'type':'game','action':'ready'}");
            String shown = json("{'type':'ads','adType':'banner','action':'show','width':1200,'height':" + heights[i] + "}");
            // The banner reports its size once per load, and both reports, the first and third
            // messages, must carry this screen's size.
            assertEquals(List.of(shown, shown), List.of(received().get(0), received().get(2)));
        }
    }
}
