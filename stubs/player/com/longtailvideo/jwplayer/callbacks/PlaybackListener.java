/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.callbacks;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.PlaybackParameters;

public interface PlaybackListener {
    void onPlaybackStateChanged(boolean playWhenReady, int playbackState);

    void onPlaybackParametersChanged(@Nullable PlaybackParameters params);
}
