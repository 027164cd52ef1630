/*
 * Presents a TextureView as a VideoSurface. It listens to its own texture and tells an optional
 * SurfaceStateListener when the texture becomes available or is destroyed. getSurface lazily wraps
 * the current SurfaceTexture in a Surface. The destroy callback releases and clears that Surface
 * under the same lock, so the next texture gets a fresh one.
 */
package com.longtailvideo.jwplayer.player.surface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Nullable;

import com.longtailvideo.jwplayer.player.video.SurfaceStateListener;

public final class TextureVideoView extends TextureView
        implements TextureView.SurfaceTextureListener, VideoSurface {
    private Surface surface;
    @Nullable private SurfaceStateListener surfaceListener;

    public TextureVideoView(Context context) {
        super(context);
        // Self-registration in the constructor routes every texture lifecycle event through this
        // class.
        setSurfaceTextureListener(this);
    }

    @Override
    public final synchronized Surface getSurface() {
        // Created once per texture and then reused; synchronized so concurrent callers get the same
        // Surface instance.
        if (surface == null) {
            // The SurfaceTexture exists only once the texture is available, so callers wait for
            // onSurfaceReady before calling this.
            surface = new Surface(getSurfaceTexture());
        }
        return surface;
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final void setSurfaceReadyListener(@Nullable SurfaceStateListener listener) {
        this.surfaceListener = listener;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // No Surface is built here; the first getSurface call after this notification creates it.
        if (surfaceListener != null) {
            surfaceListener.onSurfaceReady();
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {}

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surfaceListener != null) {
            // The listener is told first, while the Surface is still unreleased, so it can stop
            // using it.
            surfaceListener.onSurfaceDestroyed();
        }
        // The Surface wraps this texture: it is released with it, and the next texture gets a new one.
        synchronized (this) {
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }
        // Returning true lets the TextureView release the SurfaceTexture itself once this returns.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
}
