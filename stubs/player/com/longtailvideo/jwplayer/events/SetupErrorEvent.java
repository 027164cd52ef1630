/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.events;

public class SetupErrorEvent {
    private final String message;

    public SetupErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
