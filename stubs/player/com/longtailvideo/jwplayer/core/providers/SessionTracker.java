/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.core.providers;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.PlaybackParameters;
import com.longtailvideo.jwplayer.callbacks.AudioListener;
import com.longtailvideo.jwplayer.callbacks.PlaybackListener;
import com.longtailvideo.jwplayer.core.ProviderListener;
import com.longtailvideo.jwplayer.core.bridge.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.player.PlayerCore;

/** Follows the playback session of a provider's player; this stand-in records nothing. */
final class SessionTracker implements PlaybackListener, AudioListener {
    final PlayerCore player;
    final ProviderListener listener;
    final PlayerEventDispatcher manager;
    final String providerId;

    SessionTracker(PlayerCore player, ProviderListener listener, PlayerEventDispatcher manager, String providerId) {
        this.player = player;
        this.listener = listener;
        this.manager = manager;
        this.providerId = providerId;
    }

    @Override
    public void onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onPlaybackParametersChanged(@Nullable PlaybackParameters params) {
    }
}
