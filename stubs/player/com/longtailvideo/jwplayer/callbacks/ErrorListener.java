/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.callbacks;

import com.longtailvideo.jwplayer.player.PlayerCore;

/** The player host's listener: the player it creates and the errors it meets. */
public interface ErrorListener {
    void onError(Exception e);

    void onPlayerCreated(PlayerCore core);
}
