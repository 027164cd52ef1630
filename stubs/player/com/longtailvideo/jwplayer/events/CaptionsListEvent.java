/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.captions.Caption;

import java.util.List;

public class CaptionsListEvent {
    private final List<Caption> tracks;

    public CaptionsListEvent(List<Caption> tracks) {
        this.tracks = tracks;
    }

    public List<Caption> getTracks() {
        return tracks;
    }
}
