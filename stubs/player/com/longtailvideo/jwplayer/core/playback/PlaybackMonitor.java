/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.core.playback;

/** Tells its listener when the app pauses and resumes playback. */
public interface PlaybackMonitor {
    interface Listener {
        void onPause();

        void onResume();
    }
}
