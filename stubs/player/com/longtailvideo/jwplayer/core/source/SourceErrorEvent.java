/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.core.source;

/** A failure to load the player page; type 1 to 5 names the kind of failure. */
public class SourceErrorEvent {
    public int type;

    public SourceErrorEvent(int type) {
        this.type = type;
    }
}
