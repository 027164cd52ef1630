/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.freewheel;

/** The Freewheel ad service's controller; ads are not rebuilt, so it takes the calls and does nothing. */
public class FwController {
    public void onContentLoaded() {
    }

    public void onContentPlay() {
    }

    public void onContentPause() {
    }
}
