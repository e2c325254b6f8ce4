// Stand-in for the game engine's native runtime (not served by any registry here): only what the app uses.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
