/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

/**
 * The player view. A renderer is not rebuilt: this stand-in keeps the loaded item, the play state
 * and fullscreen, and pauses and resumes with the activity.
 */
public class JWPlayerView extends FrameLayout {
    private PlaylistItem playlistItem;
    private PlayerState state = PlayerState.IDLE;
    private boolean fullscreen;
    private boolean pausedByLifecycle;

    public JWPlayerView(Context context) {
        super(context);
    }

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    public void load(PlaylistItem item) {
        playlistItem = item;
        state = PlayerState.IDLE;
    }

    public void play() {
        if (playlistItem != null) state = PlayerState.PLAYING;
    }

    public void stop() {
        state = PlayerState.IDLE;
    }

    /** allowRotation is kept by the SDK for the orientation lock; the stand-in only keeps the state. */
    public void setFullscreen(boolean state, boolean allowRotation) {
        fullscreen = state;
    }

    public void onStart() {
    }

    public void onResume() {
        if (pausedByLifecycle) state = PlayerState.PLAYING;
        pausedByLifecycle = false;
    }

    public void onPause() {
        pausedByLifecycle = state == PlayerState.PLAYING;
        if (pausedByLifecycle) state = PlayerState.PAUSED;
    }

    public void onStop() {
    }

    public void onDestroy() {
        stop();
        playlistItem = null;
    }

    public interface WebViewListener {
        void attachWebView(WebView webView);

        void onSetupComplete();

        void recordUserTrigger(byte trigger);
    }
}
