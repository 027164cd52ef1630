/*
 * Adapts a native player to the JavaScript-facing provider contract and keeps the two in step.
 * load resets state and, unless an IMA preroll defers it, asks the PlayerHost to load media;
 * onPlayerCreated then receives the PlayerCore, subscribes this object and a SessionTracker to its
 * events, and builds the TrackManager. Player callbacks (state changes, timeline, errors, cues)
 * become provider events on the listener, first-ready track reports, and hand-offs to the ad or
 * FreeWheel controllers. The live, longDvr, seekOffset and defaultPositionMs fields are shared
 * between onTimelineChanged, seek, getPosition and getDuration, and reset clears them.
 */
package com.longtailvideo.jwplayer.core.providers;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.text.Cue;
import com.longtailvideo.jwplayer.adcontrol.AdController;
import com.longtailvideo.jwplayer.adcontrol.AdPod;
import com.longtailvideo.jwplayer.callbacks.ContentListener;
import com.longtailvideo.jwplayer.callbacks.CueListener;
import com.longtailvideo.jwplayer.callbacks.ErrorListener;
import com.longtailvideo.jwplayer.callbacks.PlaybackListener;
import com.longtailvideo.jwplayer.callbacks.TimelineListener;
import com.longtailvideo.jwplayer.cast.CastController;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.core.bridge.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.freewheel.FwController;
import com.longtailvideo.jwplayer.fullscreen.FullscreenController;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevelFactory;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.captions.CaptionType;
import com.longtailvideo.jwplayer.player.PlayerCore;
import com.longtailvideo.jwplayer.player.PlayerHost;
import com.longtailvideo.jwplayer.player.TrackManager;

import java.util.Collections;
import java.util.List;

/**
 * Also acts as the player's content, playback, error, timeline and cue listener; onPlayerCreated
 * adds these subscriptions and reset removes them.
 */
public final class HtmlProvider extends BaseProvider
        implements ContentListener, PlaybackListener, ErrorListener, TimelineListener, CueListener {

    public final PlayerHost playerHost;
    public AdController adController;
    public FwController freewheelController;

    private final Listener eventListener;
    private final Handler handler;
    private final FullscreenController fullscreenController;
    private final PlayerEventDispatcher manager;
    @Nullable
    private final CastController castController;

    /**
     * Rate passed to the host on every reload; onPlaybackParametersChanged keeps it current so a
     * reload after a behind-live-window error keeps the user's speed.
     */
    private float playbackSpeed = 1.0f;

    private SessionTracker sessionTracker;

    /**
     * Makes onLoaded fire only on the first READY after each load, which sets it back to false.
     */
    private boolean contentLoaded;

    /** Start position of the current item, in milliseconds. -1 for no position. **/
    private long startPosition = -1;

    /** Reference to the player core instance. **/
    private volatile PlayerCore player;
    /**
     * Background thread started by seekTo when no player exists yet; interrupted by reset(true).
     */
    private Thread seekWaiter;
    /**
     * Set by seek and cleared on the next READY state, which then reports onSeeked with the
     * position reached.
     */
    private boolean seekPending;
    /**
     * Sticky once true: onPlaybackStateChanged ORs in the player's flag, and only suspend sets it
     * back to false; it gates BUFFERING reports.
     */
    private boolean playWhenReady = true;

    private TrackManager trackManager;
    /**
     * Subtitle track chosen before a player existed, reapplied in onPlayerCreated; -1 means none
     * chosen.
     */
    private int subtitlesIndex = -1;

    /** Whether the player has buffered enough to play **/
    private boolean ready;

    /**
     * True when the manifest says the stream has no end: an HLS playlist without an end tag, or a
     * dynamic DASH manifest.
     */
    private boolean live;
    /**
     * Live with a default position beyond 120000 ms (two minutes); switches position and duration
     * to negative, live-edge-relative values.
     */
    private boolean longDvr;
    /**
     * For long DVR streams, the position reported by getPosition: milliseconds behind the live
     * edge as a negative number, or -1 at the default position.
     */
    private long seekOffset = -1;
    /**
     * Default start of the first timeline window in milliseconds; it decides longDvr.
     */
    private long defaultPositionMs = 0;

    public HtmlProvider(Handler handler, PlayerHost playerHost, PlayerEventDispatcher eventManager, PlayerConfig config, FullscreenController fullscreenController, Listener adListener, @Nullable CastController castController) {
        super(config);
        this.handler = handler;
        this.playerHost = playerHost;

        this.manager = eventManager;
        this.fullscreenController = fullscreenController;
        this.eventListener = adListener;
        this.castController = castController;
    }

    @Override
    public final void setConfig(PlayerConfig config) {
        super.setConfig(config);
        this.playerHost.setConfig(config);
    }

    /**
     * Hands the stored url, start position, content type, headers and speed to the host and
     * re-registers this object so onPlayerCreated is called for the new player.
     */
    private void reloadContent(boolean preRollRequested) {
        playerHost.setListener(this);
        playerHost.loadMedia(url, preRollRequested, startPosition, true, contentType, httpHeaders, playbackSpeed);
    }

    /**
     * Clears live and DVR state, releases the host, and unhooks every listener added in
     * onPlayerCreated so a released player no longer calls back; killProvider also stops a pending
     * seekWaiter.
     */
    private void reset(boolean killProvider) {
        longDvr = false;
        live = false;
        defaultPositionMs = 0;
        seekOffset = -1;
        playerHost.release(killProvider);
        if (killProvider && seekWaiter != null) seekWaiter.interrupt();
        playerHost.setListener(null);
        if (player != null) {
            player.getListeners().removeListener((TimelineListener)this);
            player.getListeners().removeListener((PlaybackListener) this);
            player.getListeners().removeListener((ContentListener) this);
            player.getListeners().removeListener(sessionTracker);
            player.getListeners().removeListener((CueListener) this);
            player.getListeners().setAudioListener(null);
            this.player = null;
        }
        // The remembered subtitle choice is dropped, so a new player starts with its own default
        // text track.
        this.subtitlesIndex = -1;
    }

    @Override
    public final void onPlayerCreated(PlayerCore core) {
        this.player = core;
        // The tracker and TrackManager are rebuilt for each new player because each holds that
        // player instance.
        sessionTracker = new SessionTracker(player, listener, manager, getProviderId());
        player.getListeners().addListener((PlaybackListener) this);
        player.getListeners().addListener((CueListener) this);
        player.getListeners().addListener((ContentListener) this);
        player.getListeners().setAudioListener(sessionTracker);
        player.getListeners().addListener(sessionTracker);
        player.getListeners().addListener((TimelineListener)this);
        trackManager = new TrackManager(player, listener, getProviderId());
        // Track type 2 is text; reapplies a subtitle choice made through setSubtitlesTrack before
        // the player existed.
        if (subtitlesIndex != -1)
            trackManager.selectTrack(2, subtitlesIndex);
        // Applies the configured mute state, which mute could not apply while the player was null.
        mute(config.getMute());
        // Posted rather than called so the host gets the config on the handler's thread after this
        // callback returns.
        handler.post(this::notifyPlayerReady);
        listener.onProviderReady();
    }

    private void notifyPlayerReady() {
        playerHost.setConfig(config);
    }

    /**
     * Synchronized on this object so the flag set by load and cleared by play is seen consistently
     * across threads.
     */
    private synchronized boolean isReady() {
        return ready;
    }

    private synchronized void setReady(boolean b) {
        ready = b;
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    /**
     * READY reports a finished seek, the first load, the tracks once and PLAYING; BUFFERING is
     * reported only while playback is wanted and the preload ready flag is clear; ENDED either
     * completes content or defers to the ad controller.
     */
    @Override
    public final void onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            if (seekPending) {
                seekPending = false;
                // getPosition is in milliseconds, or the negative live offset for long DVR, and is
                // converted to seconds for onSeeked.
                double position = getPosition()/ 1000d;
                listener.onSeeked(getProviderId(), position);
            }
            if (!contentLoaded) {
                contentLoaded = true;
                listener.onLoaded(this.getProviderId());
                if (freewheelController != null) {
                    freewheelController.onContentLoaded();
                }
            }
            if (playWhenReady) {
                eventListener.onAdReady();
                trackManager.player = player;
                // Report the available tracks once
                if (!trackManager.initialized) {
                    List<Format> videoFormats = player.getFormats(0);
                    List<Format> audioFormats = player.getFormats(1);
                    List<Format> textFormats = player.getFormats(2);
                    if (videoFormats.size() > 0 || audioFormats.size() > 0) {
                        trackManager.selectedTracks[0] = trackManager.player.getSelectedTrack(0);
                        int indexOffset;
                        // With several video formats an Auto level takes track index 0 and the
                        // real formats shift up by one: three formats give Auto at 0 and formats
                        // at 1, 2 and 3; a single format keeps index 0.
                        if (videoFormats.size() > 1) {
                            QualityLevel autoLevel = QualityLevelFactory.constructAutoQualityLevel();
                            autoLevel.setTrackIndex(0);
                            trackManager.qualityLevels.add(autoLevel);
                            indexOffset = 1;
                        } else {
                            indexOffset = 0;
                        }
                        for (int i = 0; i < videoFormats.size(); i++) {
                            Format format = videoFormats.get(i);
                            QualityLevel level = QualityLevelFactory.constructSimpleQualityLevel(format.width,
                                    format.height, format.bitrate);
                            level.setTrackIndex(i + indexOffset);
                            trackManager.qualityLevels.add(level);
                        }
                        // Sorting then reversing lists the levels in the reverse of QualityLevel's
                        // natural order.
                        Collections.sort(trackManager.qualityLevels);
                        Collections.reverse(trackManager.qualityLevels);
                        trackManager.listener.onQualityLevels(trackManager.providerId,
                                TrackManager.toJson(trackManager.qualityLevels));
                        trackManager.selectedTracks[1] = trackManager.player.getSelectedTrack(1);
                        for (int i = 0; i < audioFormats.size(); i++) {
                            Format format = audioFormats.get(i);
                            AudioTrack track = new AudioTrack();
                            // The audio track whose index matches the player's selected audio
                            // track is flagged as default.
                            track.setDefaultTrack(i == trackManager.selectedTracks[1]);
                            track.setLanguage(format.language);
                            // Group id is the sample MIME type with its audio/ prefix removed, so
                            // audio/mp4a-latm becomes mp4a-latm.
                            track.setGroupId(format.sampleMimeType.replace("audio/", ""));
                            track.setName(format.id);
                            track.setAutoSelect(true);
                            trackManager.audioTracks.add(track);
                        }
                        trackManager.listener.onAudioTracks(trackManager.providerId,
                                TrackManager.toJson(trackManager.audioTracks), trackManager.selectedTracks[1]);
                        trackManager.selectedTracks[2] = trackManager.player.getSelectedTrack(2);
                        boolean hasLabeledCaptions = trackManager.captionFilter.containsLabeled(textFormats);
                        for (int i = 0; i < textFormats.size(); i++) {
                            Format format = textFormats.get(i);
                            boolean isDefault = i == trackManager.selectedTracks[2];
                            boolean labeled = trackManager.captionFilter.isLabeled(format);
                            // If any text format is labeled, unlabeled ones are left out; if none
                            // are, every format is kept and called Unknown CC.
                            if (!hasLabeledCaptions || labeled) {
                                Caption caption = new Caption();
                                caption.setDefault(isDefault);
                                caption.setKind(CaptionType.CAPTIONS);
                                caption.setLabel(labeled ? format.id : "Unknown CC");
                                trackManager.captions.add(caption);
                            }
                        }
                        // Captions are sent only when there is more than one; otherwise text track
                        // 0 is selected on the player instead.
                        if (trackManager.captions.size() > 1) {
                            int defaultCaption = trackManager.captionSelector.selectDefault(textFormats,
                                    trackManager.selectedTracks[2], hasLabeledCaptions);
                            trackManager.sendCaptions(trackManager.captions, defaultCaption);
                        } else {
                            trackManager.selectedTracks[2] = 0;
                            trackManager.player.selectTrack(2, 0);
                        }
                        trackManager.initialized = true;
                    }
                }
                listener.onStateChanged(getProviderId(), PlayerState.PLAYING);
                listener.setPlaying(true);
            }
            // The stored flag is only ever raised here, so a READY with playback paused does not
            // clear an earlier request to play.
            this.playWhenReady = playWhenReady || this.playWhenReady;
        } else if (playbackState == Player.STATE_BUFFERING && this.playWhenReady && !isReady()) {
            listener.onStateChanged(getProviderId(), PlayerState.BUFFERING);
        } else if (playbackState == Player.STATE_ENDED) {
            // With an ad controller the content end goes to it: the ads loader is told, an ad pod
            // finishes content unless it is still playing, and any other ad finishes content only
            // if it is not still pending or is playing.
            if (adController == null) {
                listener.onStateChanged(getProviderId(), PlayerState.COMPLETE);
            } else {
                if (adController.adsLoader != null) {
                    adController.adsLoader.contentComplete();
                }
                if (adController.currentAd instanceof AdPod) {
                    adController.currentAd.onContentComplete();
                    if (!adController.currentAd.isPlaying()) {
                        adController.finishContent();
                    }
                } else if (adController.currentAd != null
                        && (!adController.currentAd.isPending() || adController.currentAd.isPlaying())) {
                    adController.finishContent();
                }
            }
        }
    }

    @Override
    public final void onError(Exception e) {
        boolean behindLiveError = false;
        if (e instanceof ExoPlaybackException) {
            ExoPlaybackException playbackException = (ExoPlaybackException) e;
            if (playbackException.type == ExoPlaybackException.TYPE_SOURCE) {
                // Walks the whole cause chain of a source error, since the behind-live-window
                // exception may be wrapped.
                for (Throwable cause = playbackException.getSourceException(); cause != null; cause = cause.getCause()) {
                    if (cause instanceof BehindLiveWindowException) {
                        behindLiveError = true;
                        break;
                    }
                }
            }
        }
        // Falling behind the live window is recovered by stopping, resetting and reloading; the
        // error is not passed to the listener or the ad side.
        if (behindLiveError) {
            player.stop();
            reset(true);
            reloadContent(true);
        } else {
            listener.onError(getProviderId(), e);
            eventListener.onAdError(e);
        }
    }

    @Override
    public final void onVideoSizeChanged(int w, int h, int rotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest) {
        // Only the first window is read; an empty timeline leaves live, longDvr and the default
        // position unchanged.
        if (!timeline.isEmpty()) {
            Timeline.Window window = new Timeline.Window();
            timeline.getWindow(0, window);
            this.defaultPositionMs = window.getDefaultPositionMs();
            listener.onDefaultPosition(getProviderId(), defaultPositionMs/1000f);
            if (manifest instanceof HlsManifest) {
                live = !((HlsManifest) manifest).mediaPlaylist.hasEndTag;
            } else if (manifest instanceof DashManifest) {
                live = ((DashManifest) manifest).dynamic;
            } else {
                live = false;
            }
            // Example: a live stream whose default position is 300000 ms (five minutes) becomes
            // long DVR; one at 30000 ms does not.
            longDvr = live && this.defaultPositionMs > 120000;
        }
    }

    @Override
    public final void play() {
        // With preload, the play-requested notice is held back from load until this first play,
        // then the flag is cleared so it goes out once.
        if (isReady()) {
            notifyPlayRequested();
            setReady(false);
        }
        // When FreeWheel is present it owns content playback and the rest of this method is
        // skipped.
        if (freewheelController != null) {
            freewheelController.onContentPlay();
            return;
        }
        boolean canPlay = true;
        // A pause requested through the cast controller is consumed here and blocks this one play.
        if (castController != null) {
            boolean wasPauseRequested = castController.pauseRequested;
            castController.pauseRequested = false;
            canPlay = !wasPauseRequested;
        }
        AdController adController = this.adController;
        // While an ad is unfinished, its playback is resumed and content is held back.
        if (adController != null) {
            boolean noAdInProgress = true;
            if (adController.currentAd != null && !adController.currentAd.isComplete()) {
                noAdInProgress = false;
            }
            if (!noAdInProgress) {
                if (adController.adPlayback != null) {
                    adController.adPlayback.resume();
                }
            }
            canPlay = canPlay && noAdInProgress;
        }
        if (canPlay) {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            // A load with an IMA preroll does not load content, so the first allowed play creates
            // the player here.
            if (player == null && hasImaPreRoll) {
                reset(false);
                reloadContent(true);
            }
        }
    }

    @Override
    public final void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (freewheelController != null) {
            freewheelController.onContentPause();
        }
    }

    @Override
    public final void load(String providerId, String itemUrl, String contentType, String itemId, String headers, boolean hasImaPreRoll, float position,
                           boolean preload, float playbackRate) {
        super.load(providerId, itemUrl, contentType, itemId, headers, hasImaPreRoll, position, preload, playbackRate);
        // The ready flag mirrors preload: a preloaded item waits for play before notifying,
        // otherwise the notice goes out now.
        setReady(preload);
        if (!preload) {
            notifyPlayRequested();
        }
        listener.setPlaying(false);
        contentLoaded = false;
        seekPending = false;
        // Seconds become milliseconds, and -1 stays -1: 12.5 gives 12500.
        startPosition = (position != -1 ? (int) (position * 1000) : -1);
        playbackSpeed = playbackRate;
        // With an IMA preroll no player is created yet; onLoaded is reported at once and play
        // later loads the content.
        if (!hasImaPreRoll) {
            reset(true);
            reloadContent(false);
        } else {
            listener.onLoaded(getProviderId());
        }
    }

    @Override
    public final void stop() {
        reset(true);
    }

    @Override
    public final void seek(float position) {
        // Cleared once the seek has finished
        seekPending = true;
        // Converted to milliseconds; negative values other than -25000 ms count back from the end
        // of the duration.
        position *= 1000;
        // Example with a long DVR duration of -3600000: seek(-60) gives -60000 ms, which becomes
        // 3600000 - 60000 = 3540000, and seekOffset becomes -60000.
        if (!(position >= 0) && position != -25000f) {
            // When the value plus one is a whole multiple of 1000, such as -1001, the extra
            // millisecond is dropped first: -1001 gives |duration| - 1000.
            if ((position + 1) % 1000 == 0) {
                position = Math.abs(getDuration()) - Math.abs(position + 1.0f);
            } else {
                position = Math.abs(getDuration()) - Math.abs(position);
            }
        }
        if (player != null && position < Integer.MAX_VALUE) {
            // -25000 ms on a long DVR stream jumps to the default position and resets the reported
            // offset to -1.
            if (longDvr && position == -25000f) {
                seekOffset = -1;
                player.seekToDefaultPosition();
            } else {
                player.seekTo((long) (int) position);
                player.setPlayWhenReady(true);
                // Stores the distance from the end as a negative number, which getPosition returns
                // on long DVR streams.
                seekOffset = (long) (Math.abs(getDuration()) - position) * -1;
            }
        }
    }

    @Override
    public final void setPlaybackRate(float speed) {
        if (player != null) {
            player.setPlaybackRate(speed);
        }
    }

    @Override
    public final synchronized void onPlaybackParametersChanged(@Nullable PlaybackParameters playbackParameters) {

        // A null parameter set resets the player to normal speed instead of reporting a change.
        if (playbackParameters == null) {
            setPlaybackRate(1.0f);
            return;
        }
        this.playbackSpeed = playbackParameters.speed;

        if (listener != null) {
            listener.onPlaybackRateChanged(this.getProviderId(), playbackSpeed);
        }
    }

    @Override
    public final boolean setFullscreen(boolean fullscreenState) {
        if (fullscreenController.fullscreenHandler != null) {
            if (fullscreenState) {
                fullscreenController.fullscreenHandler.onFullscreenRequested();
            } else {
                fullscreenController.fullscreenHandler.onFullscreenExitRequested();
            }
        }
        // Returns true whether or not a fullscreen handler was there to act on the request.
        return true;
    }

    @Override
    public final void setCurrentQuality(int index) {
        trackManager.selectTrack(0, index);
    }

    @Override
    public final void setCurrentAudioTrack(int index) {
        trackManager.selectTrack(1, index);
    }

    @Override
    public final void mute(boolean state) {
        if (player != null) {
            // Mute sets volume 0 and unmute sets full volume 1; with no player the call is
            // skipped, and onPlayerCreated applies the configured state later.
            player.setVolume(state ? 0f : 1f);
        }
    }

    @Override
    public final boolean isAudioFile() {
        // Reads the player directly, so call only while a player exists; true only for audio
        // formats with no video or text formats.
        List<Format> audioTracks = player.getFormats(1);
        List<Format> videoTracks = player.getFormats(0);
        List<Format> captionTracks = player.getFormats(2);
        return !audioTracks.isEmpty() && videoTracks.isEmpty() && captionTracks.isEmpty();
    }

    @Override
    public final void setSubtitlesTrack(int index) {
        if (trackManager != null) {
            trackManager.selectTrack(2, index);
        }
        // Stored even without a TrackManager so onPlayerCreated can apply it later.
        subtitlesIndex = index;
    }

    @Override
    public final synchronized long getPosition() {
        if (player != null) {
            // Long DVR streams report the live-edge offset kept by seek instead of the player
            // position.
            return longDvr ? seekOffset : player.getCurrentPosition();
        }
        return 0;
    }

    // Returns -1000 for live streams without a long DVR window, and the negated duration for long DVR streams
    @Override
    public final synchronized long getDuration() {
        if (player != null) {
            if (live && !longDvr) {
                return -1000;
            } else if (longDvr) {
                return player.getDuration() * -1;
            } else {
                return player.getDuration();
            }
        }
        return 0;
    }

    @Override
    public final synchronized long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public final int getBufferPercentage() {
        // Zero when there is no player, the same as the base default.
        return player != null ? player.getBufferedPercentage() : 0;
    }

    /** Suspend the player host. **/
    public final void suspend() {
        // Don't attempt to autostart if the user hasn't explicitly told us to :)
        playWhenReady = false;
        if (playerHost != null) {
            playerHost.suspend();
        }
    }

    /** Resume the player host. */
    public final void resume() {
        // Restores the player after suspend; suspend's cleared playWhenReady stays until a READY
        // with playback wanted.
        if (playerHost != null) {
            playerHost.resume();
            playerHost.restorePlayer();
        }
    }

    @Override
    public final void seekTo(final long position) {
        if (player != null) {
            player.seekTo(position);
        } else {
            // Without a player a background thread polls every 200 ms and seeks once one appears;
            // stop and load interrupt it, and then it does not seek.
            seekWaiter = new Thread(() -> seekWhenReady(position));
            seekWaiter.start();
        }
    }

    private void seekWhenReady(final long position) {
        try {
            PlayerCore current;
            // The volatile field is copied into a local so the seek runs on the same non-null
            // instance the loop saw.
            while ((current = player) == null) {
                Thread.sleep(200);
            }
            current.seekTo(position);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void notifyPlayRequested() {
        // This notice goes to the ad-side listener, not the provider listener.
        eventListener.onAdComplete();
    }

    @Override
    public final void onCues(@NonNull List<Cue> cues) {
        // The first non-empty cue list sends the captions if they were not already sent, marking
        // the current text track as default.
        if (trackManager != null && !trackManager.captionsSent) {
            if (!cues.isEmpty())
                trackManager.sendCaptions(trackManager.captions, trackManager.selectedTracks[2]);
        }
    }

    /**
     * Receives ad-related signals: ready when content plays, complete when play is requested, and
     * any playback error.
     */
    public interface Listener {
        void onAdReady();
        void onAdComplete();
        void onAdError(Exception e);
    }
}
