/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.player.surface;

import android.view.Surface;
import android.view.View;

import androidx.annotation.Nullable;

import com.longtailvideo.jwplayer.player.video.SurfaceStateListener;

/** A view the player draws video into. */
public interface VideoSurface {
    Surface getSurface();

    View getView();

    void setSurfaceReadyListener(@Nullable SurfaceStateListener listener);
}
