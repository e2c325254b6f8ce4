/*
 * Base for the app's Robolectric tests, playing the game script's part through the engine runtime.
 * Before each test, the billing store, the ad switches and the GL ES version are reset. Helpers
 * start MainActivity through its full setup, call the app's sendToNative interface as the game
 * would, and read what the app handed to the game's sendToJS. send idles the main looper after
 * each message, so billing and ad answers posted there have run before a test asserts.
 */
package com.tordavik.apps.magicaldressup;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Starts MainActivity as Android does and plays the game script's part through the engine. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    @Before
    public void resetServices() {
        // The store and ad switches are static and outlive each test's activity, so they are
        // cleared here; the engine needs no reset because each start makes a new runtime.
        BillingClient.reset();
        MobileAds.reset();
        // 0x20000 is GL ES 2.0 in the major-in-high-bits form that checkGlEsVersion compares
        // against, so the default device passes; a test lowers it afterwards to reach the
        // unsupported path.
        setGlEsVersion(0x20000);
    }

    static void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    static ActivityController<MainActivity> start() {
        // setup() runs create, start, postCreate, resume and visible, leaving the activity resumed
        // as Android would.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts the app and has the game report ready, then forgets what the game got so far. */
    static ActivityController<MainActivity> startReady() {
        ActivityController<MainActivity> controller = start();
        send("{'type':'game','action':'ready'}");
        received().clear();
        return controller;
    }

    static EgretNativeAndroid game() {
        // The runtime made by the most recently started activity, so after a second start every
        // helper talks to the new one.
        return EgretNativeAndroid.current;
    }

    /** The game's script calls sendToNative; the main looper then runs what it posted. */
    static void send(String message) {
        game().callFromGame("sendToNative", json(message));
        // Without this idle, answers the app posts to the main looper would not yet be in
        // received().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app sent to the game's sendToJS, in order. */
    static List<String> received() {
        return game().receivedByGame("sendToJS");
    }

    /** JSON written with single quotes, for reading. */
    static String json(String text) {
        // Every single quote becomes a double quote, so a test message cannot carry an apostrophe
        // in its text.
        return text.replace('\'', '"');
    }
}
