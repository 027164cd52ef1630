/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.callbacks;

/** Hears of the player's audio; no method is called on it. */
public interface AudioListener {
}
