/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.events;

public class ControlBarVisibilityEvent {
    private final boolean visible;

    public ControlBarVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
