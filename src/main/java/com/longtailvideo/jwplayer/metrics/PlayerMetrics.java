/*
 * Turns ad, source, playback, playlist and setup events into timings and errors on a
 * MetricsTracker. A raw-ttff timer runs from onAdComplete to onAdReady; time between onAdStart and
 * onAdEnd accumulates in an exclusion timer and is subtracted, and the result is recorded once as
 * "ss". Pauses push every timing's offset forward by the paused duration. Errors become numeric
 * codes under "spe" or "sse", and web calls queued on the tracker are flushed when a WebView
 * attaches.
 */
package com.longtailvideo.jwplayer.metrics;

import android.os.SystemClock;
import android.webkit.WebView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.ads.AdEventListener;
import com.longtailvideo.jwplayer.core.providers.HtmlProvider;
import com.longtailvideo.jwplayer.core.playback.PlaybackMonitor;
import com.longtailvideo.jwplayer.core.source.SourceErrorEvent;
import com.longtailvideo.jwplayer.core.source.SourceLoader;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;
import com.longtailvideo.jwplayer.events.SetupErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Provides a tracker to handle setup metrics
 */
public final class PlayerMetrics implements JWPlayerView.WebViewListener, AdEventListener, HtmlProvider.Listener,
        SourceLoader.Listener, PlaybackMonitor.Listener, VideoPlayerEvents.OnPlaylistItemListener,
        VideoPlayerEvents.OnSetupErrorListener {
    public final MetricsTracker tracker;
    /**
     * Once true, onAdStart, onAdEnd and onAdReady leave the timers alone until onAdComplete resets
     * it.
     */
    private boolean ttffRecorded;
    /**
     * Stays 0 until the first pause; it uses elapsedRealtime, so device sleep counts as paused
     * time.
     */
    private long pauseStartMillis;

    public PlayerMetrics(MetricsTracker metricsTracker) {
        tracker = metricsTracker;
    }

    @Override
    public final void onAdComplete() {
        ttffRecorded = false;
        tracker.startTimer("raw-ttff");
        // Reset any accumulated exclusion time
        tracker.timings.remove("ima-ttff-exclusion");
    }

    @Override
    public final void onAdReady() {
        if (!ttffRecorded) {
            tracker.stopTimer("raw-ttff");
            TimingEvent rawTtff = tracker.getTimer("raw-ttff");
            TimingEvent imaExclusion = tracker.getTimer("ima-ttff-exclusion");
            // Example: an exclusion timer with time 1500 and offset 0 gives 1500 ms to subtract.
            long exclusionTime = imaExclusion != null ? imaExclusion.time + imaExclusion.offset : 0;
            TimingEvent ssEvent = new TimingEvent("ss");
            long timeToAdReady = 0;
            if (rawTtff != null) {
                timeToAdReady = rawTtff.time;
            }
            // Example: a raw-ttff time of 4000 with 1500 excluded records an offset of 2500;
            // without a raw-ttff timer the offset is the negative of the exclusion.
            ssEvent.setOffset(timeToAdReady - exclusionTime);
            tracker.recordTiming(ssEvent);
            ttffRecorded = true;
        }
    }

    @Override
    public final void onAdError(Exception e) {
        Throwable source = e;
        if (e instanceof ExoPlaybackException) {
            // The code is chosen from the wrapped cause, but the message search below still starts
            // from e itself; a null cause matches no class and gives -1.
            source = e.getCause();
        }
        String errorMessage = e.getMessage();

        Throwable cause = e;
        // If an error message doesn't exist for the exception provided, attempt to find it in a
        // cause.
        while (errorMessage == null && cause.getCause() != null) {
            cause = cause.getCause();
            errorMessage = cause.getMessage();
        }

        int errorCode = -1;
        // These two checks come before the IOException check because both exception types are
        // IOException subclasses in ExoPlayer and would otherwise get 106.
        if (source instanceof HttpDataSource.InvalidResponseCodeException) {
            errorCode = 100;
        } else if (source instanceof ParserException) {
            errorCode = 105;
        } else if (source instanceof IOException) {
            errorCode = 106;
        } else if (source instanceof MediaCodecRenderer.DecoderInitializationException) {
            errorCode = 107;
        } else if (source instanceof IllegalArgumentException) {
            errorCode = 108;
        }

        tracker.recordError("spe", errorCode, errorMessage);
    }

    @Override
    public final void onSetupComplete() {
        tracker.startTimer("se");
    }

    @Override
    public final void onPause() {
        pauseStartMillis = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onResume() {
        // A resume with no earlier pause changes nothing.
        if (pauseStartMillis > 0) {
            long exclusionMillis = SystemClock.elapsedRealtime() - pauseStartMillis;

            Set<Map.Entry<String, TimingEvent>> events = tracker.timings.entrySet();
            Iterator<Map.Entry<String, TimingEvent>> iter = events.iterator();

            while (iter.hasNext()) {
                // Every timing is shifted, including finished ones. Example: a pause at 3000 and a
                // resume at 3800 add 800 to each offset.
                iter.next().getValue().offset += exclusionMillis;
            }
        }
    }

    @Override
    public final void onAdStart() {
        if (!ttffRecorded) {
            tracker.startTimer("ima-ttff-exclusion");
        }
    }

    @Override
    public final void onAdEnd() {
        if (!ttffRecorded) {
            tracker.stopTimer("ima-ttff-exclusion");
        }
    }

    @Override
    public final void attachWebView(WebView webView) {
        WebViewQueue queue = tracker.webViewQueue;
        queue.webView = webView;

        // Holding the lock while dispatching and clearing means calls queued from other threads
        // wait, and none is dispatched twice.
        synchronized (queue.pending) {
            for (PendingWebCall call : queue.pending) {
                queue.dispatch(call);
            }
            queue.pending.clear();
        }
    }

    @Override
    public final void recordUserTrigger(byte ut) {
        TimingEvent event = tracker.getTimer("se");
        if (event != null) {
            // Maps 0, 2, 3, 4 and 5 to "0", "1", "3", "2" and "4"; any other value, and any call
            // made before onSetupComplete starts "se", sets nothing.
            if (ut == 0) {
                event.setAttribute("ut", "0");
            } else if (ut == 2) {
                event.setAttribute("ut", "1");
            } else if (ut == 3) {
                event.setAttribute("ut", "3");
            } else if (ut == 4) {
                event.setAttribute("ut", "2");
            } else if (ut == 5) {
                event.setAttribute("ut", "4");
            }
        }
    }

    @Override
    public final void onSourceError(SourceErrorEvent event) {
        tracker.recordError("sse", getPlayerErrorCode(event.type), "");
    }

    @Override
    public final void onSetupError(SetupErrorEvent setupErrorEvent) {
        // Every setup error uses code 300 with the event's message.
        tracker.recordError("sse", 300, setupErrorEvent.getMessage());
    }

    private static int getPlayerErrorCode(int sourceErrorRef) {
        int playerErrorRef;
        // Source error types 1 to 5 map to 100 to 104 in order, for example 3 to 102; anything
        // else gives -1.
        switch (sourceErrorRef) {
            case 1:
                playerErrorRef = 100;
                break;
            case 2:
                playerErrorRef = 101;
                break;
            case 3:
                playerErrorRef = 102;
                break;
            case 4:
                playerErrorRef = 103;
                break;
            case 5:
                playerErrorRef = 104;
                break;
            default:
                playerErrorRef = -1;
                break;
        }
        return playerErrorRef;
    }

    @Override
    public final void onPlaylistItem(PlaylistItemEvent playlistItemEvent) {
        this.tracker.currentMediaId = playlistItemEvent.getPlaylistItem().getMediaId();
    }
}
