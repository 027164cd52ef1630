/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.player;

import com.longtailvideo.jwplayer.callbacks.ErrorListener;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;

import java.util.Map;

/**
 * Creates the PlayerCore for each loaded media URL and hands it to its listener. Restoring after a
 * suspend creates the player again at the position it had.
 */
public class PlayerHost {
    public PlayerConfig config;
    public PlayerCore player;
    public Map<String, String> headers;
    public int contentType;
    private ErrorListener listener;
    private boolean suspended;

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    public void loadMedia(String url, boolean preRollRequested, long startPositionMs, boolean autoCreate, int contentType,
                          Map<String, String> headers, float playbackSpeed) {
        this.contentType = contentType;
        this.headers = headers;
        player = new PlayerCore(url, startPositionMs);
        player.setPlaybackRate(playbackSpeed);
        if (listener != null) {
            listener.onPlayerCreated(player);
        }
    }

    public void release(boolean killProvider) {
        if (player != null) {
            player.stop();
        }
        player = null;
    }

    public void suspend() {
        suspended = player != null;
    }

    public void resume() {
    }

    public void restorePlayer() {
        if (suspended && player != null) {
            suspended = false;
            loadMedia(player.url, false, player.getCurrentPosition(), true, contentType, headers, player.playbackRate);
        }
    }
}
