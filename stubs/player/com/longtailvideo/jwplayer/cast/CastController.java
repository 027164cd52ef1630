/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.cast;

/** The cast service's controller; casting is not rebuilt. */
public class CastController {
    public boolean pauseRequested;
}
