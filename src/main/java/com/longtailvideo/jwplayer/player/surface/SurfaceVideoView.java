/*
 * Presents a SurfaceView as a VideoSurface. It registers itself as its holder's callback and
 * forwards surface creation and destruction to an optional SurfaceStateListener. Size changes and
 * redraw requests are ignored.
 */
package com.longtailvideo.jwplayer.player.surface;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Nullable;

import com.longtailvideo.jwplayer.player.video.SurfaceStateListener;

public final class SurfaceVideoView extends SurfaceView
        implements SurfaceHolder.Callback2, VideoSurface {
    @Nullable private SurfaceStateListener surfaceListener;

    public SurfaceVideoView(Context context) {
        super(context);
        // Registering in the constructor means creation and destruction events reach this view
        // from the first surface on.
        getHolder().addCallback(this);
    }

    @Override
    public final Surface getSurface() {
        // The holder's surface is usable between the ready and destroyed notifications.
        return getHolder().getSurface();
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final void setSurfaceReadyListener(@Nullable SurfaceStateListener listener) {
        // A listener set after the surface already exists does not get a ready call for it, and
        // null stops notifications.
        this.surfaceListener = listener;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceReady();
        }
    }

    @Override
    public final void surfaceRedrawNeeded(SurfaceHolder holder) {}

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed();
        }
    }
}
