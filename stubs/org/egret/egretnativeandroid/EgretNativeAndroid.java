// Stand-in for the game engine's native runtime (not served by any registry here). It runs no script
// and fetches nothing: the game's side is played by whoever calls callFromGame and reads receivedByGame.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    /** The runtime that was created last, as the game's script would find it. */
    public static EgretNativeAndroid current;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();
    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();
    private FrameLayout rootFrameLayout;
    private boolean paused;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        current = this;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /**
     * Ignores the url, where the engine loads the game from it; here only an empty root layout is
     * made.
     */
    public boolean initialize(String url) {
        rootFrameLayout = new FrameLayout(activity);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** Hands the message to the game's callback of that name. */
    public void callExternalInterface(String name, String message) {
        receivedByGame(name).add(message);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /** The game's script calling the app's interface of that name. */
    public void callFromGame(String name, String message) {
        interfaces.get(name).callback(message);
    }

    /** What the app handed, in order, to the game's callback of that name. */
    public List<String> receivedByGame(String name) {
        return received.computeIfAbsent(name, key -> new ArrayList<>());
    }
}
