package com.longtailvideo.jwplayer.core.bridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.core.ProviderListener;

/**
 * Bridge to pass down safe region updates from the Web layer to the native layer.
 */
public final class SafeRegionBridge {
    public ProviderListener listener;
    /**
     * Unlike MainThreadBridge, this class calls the listener directly on the handler thread.
     */
    private Handler handler;

    public SafeRegionBridge(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public final void onSafeRegion(final String value) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // The listener is read when the runnable runs, not when it is posted. It must be
                // set by then.
                listener.setSafeRegion(value);
            }
        });
    }
}
