/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.core.source;

/** Loads the player page; its listener hears of failures. */
public interface SourceLoader {
    interface Listener {
        void onSourceError(SourceErrorEvent event);
    }
}
