/*
 * Receives player events from the page's JavaScript and re-posts each one, unchanged, to the
 * wrapped EventSink through the Handler, so the sink runs on the handler's looper thread rather
 * than on the WebView's JavaScript bridge thread. Every method only captures its argument and
 * posts a task, returning at once. Because tasks posted to a Handler without delay run in posting
 * order, the sink sees events in the order the page sent them.
 */
package com.longtailvideo.jwplayer.core.bridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.core.EventSink;

/**
 * All html event methods are re-posted back into the local handler for execution on its thread.
 */
public final class MainThreadBridge implements EventSink {
    /**
     * Its Looper decides which thread runs every forwarded call; events queue there even while the
     * sink is still handling an earlier one.
     */
    private final Handler handler;
    /**
     * Receives every event exactly as the page sent it, after one hop through the handler queue.
     */
    private final EventSink listener;

    /**
     * Both arguments are kept as given; the sink is called on the handler's thread.
     */
    public MainThreadBridge(Handler handler, EventSink listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * JavaScript-visible entry points run on a WebView background thread, which is why each method
     * posts instead of calling the sink directly.
     */
    @JavascriptInterface
    @Override public final void onReady(final String paramsJsonStr) {
        // The JSON string is captured by the lambda and passed through unparsed, so malformed JSON
        // only shows up when the sink reads it.
        this.handler.post(() -> MainThreadBridge.this.listener.onReady(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onSetupError(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onSetupError(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onPlaylist(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onPlaylist(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onPlaylistItem(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onPlaylistItem(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onPlay(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onPlay(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onPause(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onPause(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onBuffer(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onBuffer(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onIdle(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onIdle(paramsJsonStr));
    }

    /**
     * Errors are queued like any other event, so they reach the sink after events posted before
     * them.
     */
    @JavascriptInterface
    @Override public final void onError(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onError(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onWarning(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onWarning(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onSeek(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onSeek(paramsJsonStr));
    }

    /**
     * Time updates are not coalesced: each call posts its own task, and each one reaches the sink
     * in order behind earlier events.
     */
    @JavascriptInterface
    @Override public final void onTime(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onTime(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onFullscreen(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onFullscreen(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onLevels(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onLevels(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onLevelsChanged(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onLevelsChanged(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onVisualQuality(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onVisualQuality(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAudioTracks(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAudioTracks(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAudioTrackChanged(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAudioTrackChanged(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onMute(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onMute(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onCaptionsList(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onCaptionsList(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onCaptionsChanged(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onCaptionsChanged(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdClick(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdClick(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdComplete(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdComplete(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdSkipped(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdSkipped(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdError(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdError(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdImpression(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdImpression(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdTime(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdTime(paramsJsonStr));
    }

    /**
     * Ad break start and end keep their relative order because both go through the same queue.
     */
    @JavascriptInterface
    @Override public final void onAdBreakStart(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdBreakStart(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdBreakEnd(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdBreakEnd(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdPause(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdPause(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdPlay(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdPlay(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdSchedule(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdSchedule(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onMeta(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onMeta(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onPlaylistComplete(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onPlaylistComplete(paramsJsonStr));
    }

    /**
     * If the handler's looper has quit, Handler.post returns false and the event never reaches the
     * sink; the result is not checked here.
     */
    @JavascriptInterface
    @Override public final void onComplete(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onComplete(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onBeforePlay(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onBeforePlay(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onBeforeComplete(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onBeforeComplete(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onFirstFrame(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onFirstFrame(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onSeeked(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onSeeked(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onDisplayClick(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onDisplayClick(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdRequest(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdRequest(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdStarted(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdStarted(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onRelatedOpen(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onRelatedOpen(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onRelatedClose(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onRelatedClose(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onRelatedPlay(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onRelatedPlay(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onSharingOpen(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onSharingOpen(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onSharingClose(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onSharingClose(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onSharingClick(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onSharingClick(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onControls(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onControls(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onBufferChange(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onBufferChange(paramsJsonStr));
    }

    @JavascriptInterface
    @Override public final void onAdCompanions(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onAdCompanions(paramsJsonStr));
    }

    /**
     * Unlike the other events, this one carries a boolean rather than a JSON string, and the
     * boolean is forwarded unchanged.
     */
    @JavascriptInterface
    @Override public final void onControlBarVisibilityChanged(final boolean visible) {
        this.handler.post(() -> MainThreadBridge.this.listener.onControlBarVisibilityChanged(visible));
    }

    /**
     * Same forwarding as the other string events.
     */
    @JavascriptInterface
    @Override public final void onPlaybackRateChanged(final String paramsJsonStr) {
        this.handler.post(() -> MainThreadBridge.this.listener.onPlaybackRateChanged(paramsJsonStr));
    }
}
