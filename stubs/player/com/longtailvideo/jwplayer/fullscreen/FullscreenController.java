/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.fullscreen;

/** Hands fullscreen requests to the app's handler, when one is set. */
public class FullscreenController {
    public FullscreenHandler fullscreenHandler;

    public interface FullscreenHandler {
        void onFullscreenRequested();

        void onFullscreenExitRequested();
    }
}
