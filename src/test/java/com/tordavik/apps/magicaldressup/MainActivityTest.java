/*
 * Checks MainActivity's startup and lifecycle through the engine, ad and billing stubs. The
 * engine's root view becomes the content; messages made before the game reports ready wait and
 * then go out in order; devices below GL ES 2.0 stop early; and malformed messages do not block
 * later ones. The lifecycle test follows one activity through pause, resume and teardown, reading
 * the wake lock, the rewarded video's flags and the store's open connection count.
 */
package com.tordavik.apps.magicaldressup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends GameTest {

    @Test
    public void startsWithTheEngineRootViewAsContent() {
        MainActivity activity = start().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(game().getRootFrameLayout(), content.getChildAt(0));
    }

    @Test
    @Config(qualifiers = "fr")
    public void readySendsQueuedMessagesInOrderThenLanguage() throws Exception {
        start();
        assertTrue(received().isEmpty());
        send("{'type':'game','action':'ready'}");
        List<String> types = new ArrayList<>();
        for (String message : received()) {
            types.add(new JSONObject(message).getString("type"));
        }
        // Ads first, then the product list, then language: the held-back messages go out in the
        // order they were made, and language comes last.
        assertEquals(List.of("ads", "IAPListed", "language"), types);
        // The fr qualifier sets the device locale, so the value is fr; with no qualifier it is en,
        // as the broken-messages test expects.
        assertEquals(json("{'type':'language','value':'fr'}"), received().get(2));
    }

    @Test
    public void deviceWithoutGlEs2GetsToastAndGoesNoFurther() {
        // 0x10000 is GL ES 1.0, below what the engine demands, so start must show the toast and
        // skip both engine setup and billing.
        setGlEsVersion(0x10000);
        start();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(game().getRootFrameLayout());
        // Zero open connections shows that no billing connection was ever started.
        assertEquals(0, BillingClient.openConnections());
    }

    @Test
    public void brokenMessagesAreIgnoredAndTheNextIsAnswered() {
        start();
        send("not json");
        // A game message lacking its action is ignored too, without breaking the handler.
        send("{'type':'game'}");
        send("{'type':'game','action':'ready'}");
        // The default locale gives en, and the answer to ready still arrives after both broken
        // messages.
        assertEquals(json("{'type':'language','value':'en'}"), received().get(received().size() - 1));
    }

    @Test
    public void lifecycleReachesEngineWakeLockAdsAndBilling() {
        ActivityController<MainActivity> controller = start();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // This is the same instance the app got, because one rewarded video exists per context.
        RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(controller.get());
        assertTrue(wakeLock.isHeld());

        controller.pause();
        assertTrue(game().isPaused());
        assertFalse(wakeLock.isHeld());
        assertTrue(video.isPaused());

        controller.resume();
        assertFalse(game().isPaused());
        assertTrue(wakeLock.isHeld());
        assertFalse(video.isPaused());

        assertTrue(video.isLoaded());
        assertEquals(1, BillingClient.openConnections());
        // Teardown must unload the video and end the billing connection, bringing the count back
        // to 0.
        controller.pause().stop().destroy();
        assertFalse(video.isLoaded());
        assertEquals(0, BillingClient.openConnections());
    }
}
