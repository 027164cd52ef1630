/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.metrics;

/** A script call for the player page that waits until a WebView is attached. */
public class PendingWebCall {
    public final String script;

    public PendingWebCall(String script) {
        this.script = script;
    }
}
