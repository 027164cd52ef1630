/*
 * Receives player events from JavaScript running in an Android WebView and fans each one out to
 * the native listeners registered for that event type. Every method marked @JavascriptInterface
 * takes the bridge payload, usually a JSON string, and turns it into a typed event through
 * JsonEventParser, a model class or a plain constructor. It then walks one listener set and skips
 * null entries. The add and remove methods fill and drain those same sets, one set per event type.
 * Errors take a two-step path: native code hands an exception to registerException and gets an
 * integer identifier, and a later onError payload carrying that identifier pulls the exception out
 * of the shared map and attaches it to the ErrorEvent.
 */
package com.longtailvideo.jwplayer.core.bridge;

import android.webkit.JavascriptInterface;

import androidx.collection.ArraySet;

import com.longtailvideo.jwplayer.core.EventSink;
import com.longtailvideo.jwplayer.utils.PlaylistItemResolver;
import com.longtailvideo.jwplayer.events.AdBreakEndEvent;
import com.longtailvideo.jwplayer.events.AdBreakStartEvent;
import com.longtailvideo.jwplayer.events.AdClickEvent;
import com.longtailvideo.jwplayer.events.AdCompanionsEvent;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdErrorEvent;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.AdPauseEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;
import com.longtailvideo.jwplayer.events.AdScheduleEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.events.AdStartedEvent;
import com.longtailvideo.jwplayer.events.AdTimeEvent;
import com.longtailvideo.jwplayer.events.AudioTrackChangedEvent;
import com.longtailvideo.jwplayer.events.AudioTracksEvent;
import com.longtailvideo.jwplayer.events.BeforeCompleteEvent;
import com.longtailvideo.jwplayer.events.BeforePlayEvent;
import com.longtailvideo.jwplayer.events.BufferChangeEvent;
import com.longtailvideo.jwplayer.events.BufferEvent;
import com.longtailvideo.jwplayer.events.CaptionsChangedEvent;
import com.longtailvideo.jwplayer.events.CaptionsListEvent;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ControlBarVisibilityEvent;
import com.longtailvideo.jwplayer.events.ControlsEvent;
import com.longtailvideo.jwplayer.events.DisplayClickEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.IdleEvent;
import com.longtailvideo.jwplayer.events.parsers.JsonEventParser;
import com.longtailvideo.jwplayer.events.LevelsChangedEvent;
import com.longtailvideo.jwplayer.events.LevelsEvent;
import com.longtailvideo.jwplayer.events.MetaEvent;
import com.longtailvideo.jwplayer.events.MuteEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.PlaylistCompleteEvent;
import com.longtailvideo.jwplayer.events.PlaylistEvent;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.RelatedCloseEvent;
import com.longtailvideo.jwplayer.events.RelatedOpenEvent;
import com.longtailvideo.jwplayer.events.RelatedPlayEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.SetupErrorEvent;
import com.longtailvideo.jwplayer.events.SharingClickEvent;
import com.longtailvideo.jwplayer.events.SharingCloseEvent;
import com.longtailvideo.jwplayer.events.SharingOpenEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.VisualQualityEvent;
import com.longtailvideo.jwplayer.events.WarningEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.RelatedPluginEvents;
import com.longtailvideo.jwplayer.events.listeners.SharingPluginEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches events that arrive over the JavaScript bridge to the registered listeners.
 */
public final class PlayerEventDispatcher implements PlayerEventApi, EventSink {

    /**
     * Each set below holds the callbacks for one event type. Because it is a set, adding the same
     * listener twice keeps one entry, so that listener is called once per event. ArraySet does not
     * promise registration order, so listeners of one type should not count on being called before
     * one another. Dispatch loops iterate the live set, and an exception thrown by a listener
     * leaves the loop, so listeners later in iteration order miss that event.
     */
    private final Set<VideoPlayerEvents.OnWarningListener> warningListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnReadyListener> readyListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnSetupErrorListener> setupErrorListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlaylistListener> playlistListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlaylistItemListener> playlistItemListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlayListener> playListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPauseListener> pauseListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnBufferListener> bufferListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnIdleListener> idleListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnErrorListener> errorListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnSeekListener> seekListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnTimeListener> timeListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnLevelsListener> levelsListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnLevelsChangedListener> levelsChangedListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnVisualQualityListener> visualQualityListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnAudioTracksListener> audioTracksListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnAudioTrackChangedListener> audioTrackChangedListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnMuteListener> muteListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnCaptionsListListener> captionsListListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnCaptionsChangedListener> captionsChangedListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdClickListener> adClickListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdCompleteListener> adCompleteListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdSkippedListener> adSkippedListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdErrorListener> adErrorListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdImpressionListener> adImpressionListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdTimeListener> adTimeListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdBreakStartListener> adBreakStartListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdBreakEndListener> adBreakEndListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdPauseListener> adPauseListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdPlayListener> adPlayListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnMetaListener> metaListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlaylistCompleteListener> playlistCompleteListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnCompleteListener> completeListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnBeforePlayListener> beforePlayListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnBeforeCompleteListener> beforeCompleteListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnFirstFrameListener> firstFrameListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnSeekedListener> seekedListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnDisplayClickListener> displayClickListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdRequestListener> adRequestListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdStartedListener> adStartedListeners = new ArraySet<>();
    private final Set<RelatedPluginEvents.OnRelatedOpenListener> relatedOpenListeners = new ArraySet<>();
    private final Set<RelatedPluginEvents.OnRelatedCloseListener> relatedCloseListeners = new ArraySet<>();
    private final Set<RelatedPluginEvents.OnRelatedPlayListener> relatedPlayListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdScheduleListener> adScheduleListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnControlsListener> controlsListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnControlBarVisibilityListener> controlBarVisibilityListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnBufferChangeListener> bufferChangeListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdCompanionsListener> adCompanionsListeners = new ArraySet<>();
    private final Set<SharingPluginEvents.OnSharingOpenListener> sharingOpenListeners = new ArraySet<>();
    private final Set<SharingPluginEvents.OnSharingCloseListener> sharingCloseListeners = new ArraySet<>();
    private final Set<SharingPluginEvents.OnSharingClickListener> sharingClickListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlaybackRateChangedListener> playbackRateChangedListeners = new ArraySet<>();
    /**
     * Holds exceptions parked by registerException, keyed by the identifier it returned. onError
     * removes an entry when it consumes it, so each identifier yields its exception at most once.
     * An entry whose identifier never comes back in an onError payload stays in the map.
     */
    private final Map<Integer, Exception> exceptionsById = new HashMap<>();

    /**
     * Holds the next identifier registerException hands out. As an int field it starts at 0, and
     * it rises by one for each non-null exception registered.
     */
    private int exceptionCounter;

    /**
     * The WebView calls this on its JavaScript bridge thread rather than the main thread, and
     * every listener below runs on that thread too unless it posts work elsewhere. The payload is
     * parsed once, and all listeners share the same ReadyEvent object.
     */
    @JavascriptInterface
    @Override
    public final void onReady(String paramsJsonStr) {
        ReadyEvent event = JsonEventParser.parseReadyEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnReadyListener listener : readyListeners) {
            if (listener != null) listener.onReady(event);
        }
    }

    /**
     * The setup failure payload is parsed before the listener set is looked at, so parsing happens
     * even when no setup error listener is registered.
     */
    @JavascriptInterface
    @Override
    public final void onSetupError(String paramsJsonStr) {
        SetupErrorEvent event = JsonEventParser.parseSetupErrorEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnSetupErrorListener listener : setupErrorListeners) {
            if (listener != null) listener.onSetupError(event);
        }
    }

    /**
     * Unlike most handlers, the argument is the playlist JSON itself rather than a parameters
     * object, and PlaylistItem.listFromJson builds the items instead of JsonEventParser.
     */
    @JavascriptInterface
    @Override
    public final void onPlaylist(String playlistJson) {
        List<PlaylistItem> list = PlaylistItem.listFromJson(playlistJson);
        PlaylistEvent event = new PlaylistEvent(list);
        // Every item passes through PlaylistItemResolver.resolve before the first listener is
        // called, so all listeners see the items after that step. The loop reads the list back
        // from the event, so it touches exactly the items the listeners receive.
        for (PlaylistItem item : event.getPlaylist()) {
            PlaylistItemResolver.resolve(item);
        }
        for (VideoPlayerEvents.OnPlaylistListener listener : playlistListeners) {
            if (listener != null) listener.onPlaylist(event);
        }
    }

    @JavascriptInterface
    @Override
    public final void onPlaylistItem(String paramsJsonStr) {
        PlaylistItemEvent event = JsonEventParser.parsePlaylistItemEvent(paramsJsonStr);
        // The single item carried by the event is resolved before dispatch, as onPlaylist does for
        // a whole list, so no listener sees the item before resolution.
        PlaylistItemResolver.resolve(event.getPlaylistItem());
        for (VideoPlayerEvents.OnPlaylistItemListener listener : playlistItemListeners) {
            if (listener != null) listener.onPlaylistItem(event);
        }
    }

    /**
     * Parses the payload into a PlayEvent and delivers it to every non-null play listener in set
     * iteration order.
     */
    @JavascriptInterface
    @Override
    public final void onPlay(String paramsJsonStr) {
        PlayEvent event = JsonEventParser.parsePlayEvent(paramsJsonStr);

        for (VideoPlayerEvents.OnPlayListener listener : playListeners) {
            if (listener != null) listener.onPlay(event);
        }
    }

    /**
     * Handles pause the same way as play: one parse, then one shared PauseEvent for all pause
     * listeners.
     */
    @JavascriptInterface
    @Override
    public final void onPause(String paramsJsonStr) {
        PauseEvent event = JsonEventParser.parsePauseEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnPauseListener listener : pauseListeners) {
            if (listener != null) listener.onPause(event);
        }
    }

    /**
     * Parses the buffering payload once per call and keeps nothing from earlier calls.
     */
    @JavascriptInterface
    @Override
    public final void onBuffer(String paramsJsonStr) {
        BufferEvent event = JsonEventParser.parseBufferEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnBufferListener listener : bufferListeners) {
            if (listener != null) listener.onBuffer(event);
        }
    }

    /**
     * Parses the idle payload into an IdleEvent for the idle listeners.
     */
    @JavascriptInterface
    @Override
    public final void onIdle(String paramsJsonStr) {
        IdleEvent event = JsonEventParser.parseIdleEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnIdleListener listener : idleListeners) {
            if (listener != null) listener.onIdle(event);
        }
    }

    /**
     * Unlike the other handlers, this one reads the JSON itself instead of using JsonEventParser,
     * so it can resolve an exception identifier against exceptionsById before the event is built.
     */
    @JavascriptInterface
    @Override
    public final void onError(String paramsJsonStr) {
        try {
            JSONObject json = new JSONObject(paramsJsonStr);
            // A missing message becomes an empty string rather than null.
            String message = json.optString("message", "");
            // -1 is the sentinel for no attached exception. registerException also returns -1 for
            // a null exception, so both cases end with a null exception on the event.
            int exceptionIdentifier = json.optInt("exceptionIdentifier", -1);
            // Example: a payload with message x and exceptionIdentifier 3 removes entry 3 and
            // passes it with x to dispatchError. A second payload naming 3 then finds nothing and
            // passes null, as does any identifier never registered. A payload without the key
            // leaves the map untouched.
            dispatchError(message, exceptionIdentifier == -1 ? null : exceptionsById.remove(exceptionIdentifier));
        } catch (JSONException e) {
            // If the string is not valid JSON, the failure is only printed and no error listener
            // hears about it.
            e.printStackTrace();
        }
    }

    /**
     * Builds the WarningEvent straight from the message field, which defaults to an empty string,
     * without going through JsonEventParser.
     */
    @JavascriptInterface
    @Override
    public final void onWarning(String paramsJsonStr) {
        try {
            JSONObject json = new JSONObject(paramsJsonStr);
            String message = json.optString("message", "");
            WarningEvent event = new WarningEvent(message);
            for (VideoPlayerEvents.OnWarningListener listener : warningListeners) {
                if (listener != null) listener.onWarning(event);
            }
        } catch (JSONException e) {
            // A malformed warning payload reaches no warning listener; the parse failure is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * Not exposed to JavaScript. It is the shared end point for onError and for native callers
     * that already hold a message and an exception, which may be null. Each call builds one
     * ErrorEvent that all error listeners share.
     */
    @Override
    public final void dispatchError(String message, Exception exception) {
        ErrorEvent event = new ErrorEvent(message, exception);
        for (VideoPlayerEvents.OnErrorListener listener : errorListeners) {
            if (listener != null) listener.onError(event);
        }
    }

    /**
     * Parses the seek payload and delivers it to the seek listeners. The separate seekedListeners
     * set is fed only by onSeeked.
     */
    @JavascriptInterface
    @Override
    public final void onSeek(String paramsJsonStr) {
        SeekEvent event = JsonEventParser.parseSeekEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnSeekListener listener : seekListeners) {
            if (listener != null) listener.onSeek(event);
        }
    }

    /**
     * Each call parses its own time payload and delivers it to the time listeners, keeping no
     * state between calls.
     */
    @JavascriptInterface
    @Override
    public final void onTime(String paramsJsonStr) {
        TimeEvent event = JsonEventParser.parseTimeEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnTimeListener listener : timeListeners) {
            if (listener != null) listener.onTime(event);
        }
    }

    /**
     * Parses the fullscreen change into a FullscreenEvent for the fullscreen listeners.
     */
    @JavascriptInterface
    @Override
    public final void onFullscreen(String paramsJsonStr) {
        FullscreenEvent event = JsonEventParser.parseFullscreenEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnFullscreenListener listener : fullscreenListeners) {
            if (listener != null) listener.onFullscreen(event);
        }
    }

    /**
     * Delivers the parsed LevelsEvent to levelsListeners only. Changes of the selected level
     * arrive through onLevelsChanged and a separate set.
     */
    @JavascriptInterface
    @Override
    public final void onLevels(String paramsJsonStr) {
        LevelsEvent event = JsonEventParser.parseLevelsEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnLevelsListener listener : levelsListeners) {
            if (listener != null) listener.onLevels(event);
        }
    }

    /**
     * Parses the payload and notifies the level change listeners, kept apart from those registered
     * for onLevels.
     */
    @JavascriptInterface
    @Override
    public final void onLevelsChanged(String paramsJsonStr) {
        LevelsChangedEvent event = JsonEventParser.parseLevelsChangedEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnLevelsChangedListener listener : levelsChangedListeners) {
            if (listener != null) listener.onLevelsChanged(event);
        }
    }

    /**
     * Parses the visual quality payload once and shares the result with every visual quality
     * listener.
     */
    @JavascriptInterface
    @Override
    public final void onVisualQuality(String paramsJsonStr) {
        VisualQualityEvent event = JsonEventParser.parseVisualQualityEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnVisualQualityListener listener : visualQualityListeners) {
            if (listener != null) listener.onVisualQuality(event);
        }
    }

    /**
     * Delivers the parsed audio track list to audioTracksListeners. Changes of the selected track
     * go through onAudioTrackChanged.
     */
    @JavascriptInterface
    @Override
    public final void onAudioTracks(String paramsJsonStr) {
        AudioTracksEvent event = JsonEventParser.parseAudioTracksEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnAudioTracksListener listener : audioTracksListeners) {
            if (listener != null) listener.onAudioTracks(event);
        }
    }

    /**
     * Parses the selected audio track change and notifies its own listener set.
     */
    @JavascriptInterface
    @Override
    public final void onAudioTrackChanged(String paramsJsonStr) {
        AudioTrackChangedEvent event = JsonEventParser.parseAudioTrackChangedEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnAudioTrackChangedListener listener : audioTrackChangedListeners) {
            if (listener != null) listener.onAudioTrackChanged(event);
        }
    }

    /**
     * Parses the mute payload into a MuteEvent for the mute listeners.
     */
    @JavascriptInterface
    @Override
    public final void onMute(String paramsJsonStr) {
        MuteEvent event = JsonEventParser.parseMuteEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnMuteListener listener : muteListeners) {
            if (listener != null) listener.onMute(event);
        }
    }

    /**
     * As in onPlaylist, the argument is the caption list JSON itself, and Caption.listFromJson
     * builds it.
     */
    @JavascriptInterface
    @Override
    public final void onCaptionsList(String captionsJson) {
        List<Caption> list = Caption.listFromJson(captionsJson);

        CaptionsListEvent event = new CaptionsListEvent(list);
        // Track resolution is skipped when the event reports no track list, but the listeners
        // below are still called with that event.
        if (event.getTracks() != null)
            PlaylistItemResolver.resolveCaptions(event.getTracks());

        for (VideoPlayerEvents.OnCaptionsListListener listener : captionsListListeners) {
            if (listener != null) listener.onCaptionsList(event);
        }
    }

    /**
     * Parses the caption selection change and notifies the captions changed listeners.
     */
    @JavascriptInterface
    @Override
    public final void onCaptionsChanged(String paramsJsonStr) {
        CaptionsChangedEvent event = JsonEventParser.parseCaptionsChangedEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnCaptionsChangedListener listener : captionsChangedListeners) {
            if (listener != null) listener.onCaptionsChanged(event);
        }
    }

    /**
     * Ad handlers follow the same parse-then-loop shape; this one feeds the ad click listeners.
     */
    @JavascriptInterface
    @Override
    public final void onAdClick(String paramsJsonStr) {
        AdClickEvent event = JsonEventParser.parseAdClickEvent(paramsJsonStr);
        for (AdvertisingEvents.OnAdClickListener listener : adClickListeners) {
            if (listener != null) listener.onAdClick(event);
        }
    }

    /**
     * Parses the ad completion payload and delivers it to the ad complete listeners.
     */
    @JavascriptInterface
    @Override
    public final void onAdComplete(String paramsJsonStr) {
        AdCompleteEvent event = JsonEventParser.parseAdCompleteEvent(paramsJsonStr);

        for (AdvertisingEvents.OnAdCompleteListener listener : adCompleteListeners) {
            if (listener != null) listener.onAdComplete(event);
        }
    }

    /**
     * Parses the skip payload and notifies the ad skipped listeners.
     */
    @JavascriptInterface
    @Override
    public final void onAdSkipped(String paramsJsonStr) {
        AdSkippedEvent event = JsonEventParser.parseAdSkippedEvent(paramsJsonStr);
        for (AdvertisingEvents.OnAdSkippedListener listener : adSkippedListeners) {
            if (listener != null) listener.onAdSkipped(event);
        }
    }

    /**
     * Ad failures go to adErrorListeners only. They are not routed through dispatchError, so
     * general error listeners do not see them.
     */
    @JavascriptInterface
    @Override
    public final void onAdError(String paramsJsonStr) {
        AdErrorEvent event = JsonEventParser.parseAdErrorEvent(paramsJsonStr);
        for (AdvertisingEvents.OnAdErrorListener listener : adErrorListeners) {
            if (listener != null) listener.onAdError(event);
        }
    }

    /**
     * Parses the impression payload and notifies the ad impression listeners.
     */
    @JavascriptInterface
    @Override
    public final void onAdImpression(String paramsJsonStr) {
        AdImpressionEvent event = JsonEventParser.parseAdImpressionEvent(paramsJsonStr);
        for (AdvertisingEvents.OnAdImpressionListener listener : adImpressionListeners) {
            if (listener != null) listener.onAdImpression(event);
        }
    }

    /**
     * Parses ad progress per call and delivers it to the ad time listeners; no earlier value is
     * kept.
     */
    @JavascriptInterface
    @Override
    public final void onAdTime(String paramsJsonStr) {
        AdTimeEvent event = JsonEventParser.parseAdTimeEvent(paramsJsonStr);

        for (AdvertisingEvents.OnAdTimeListener listener : adTimeListeners) {
            if (listener != null) listener.onAdTime(event);
        }
    }

    /**
     * Parses the start of an ad break and notifies the ad break start listeners.
     */
    @JavascriptInterface
    @Override
    public final void onAdBreakStart(String paramsJsonStr) {
        AdBreakStartEvent event = JsonEventParser.parseAdBreakStartEvent(paramsJsonStr);
        for (AdvertisingEvents.OnAdBreakStartListener listener : adBreakStartListeners) {
            if (listener != null) listener.onAdBreakStart(event);
        }
    }

    /**
     * Parses the end of an ad break and notifies the ad break end listeners.
     */
    @JavascriptInterface
    @Override
    public final void onAdBreakEnd(String paramsJsonStr) {
        AdBreakEndEvent event = JsonEventParser.parseAdBreakEndEvent(paramsJsonStr);
        for (AdvertisingEvents.OnAdBreakEndListener listener : adBreakEndListeners) {
            if (listener != null) listener.onAdBreakEnd(event);
        }
    }

    /**
     * Parses the ad pause payload and notifies the ad pause listeners.
     */
    @JavascriptInterface
    @Override
    public final void onAdPause(String paramsJsonStr) {
        AdPauseEvent event = JsonEventParser.parseAdPauseEvent(paramsJsonStr);
        for (AdvertisingEvents.OnAdPauseListener listener : adPauseListeners) {
            if (listener != null) listener.onAdPause(event);
        }
    }

    /**
     * Parses the ad play payload and notifies the ad play listeners.
     */
    @JavascriptInterface
    @Override
    public final void onAdPlay(String paramsJsonStr) {
        AdPlayEvent event = JsonEventParser.parseAdPlayEvent(paramsJsonStr);
        for (AdvertisingEvents.OnAdPlayListener listener : adPlayListeners) {
            if (listener != null) listener.onAdPlay(event);
        }
    }

    /**
     * Parses the ad schedule payload and delivers it to the ad schedule listeners.
     */
    @JavascriptInterface
    @Override
    public final void onAdSchedule(String paramsJsonStr) {
        AdScheduleEvent event = JsonEventParser.parseAdScheduleEvent(paramsJsonStr);
        for (AdvertisingEvents.OnAdScheduleListener listener : adScheduleListeners) {
            if (listener != null) listener.onAdSchedule(event);
        }
    }

    /**
     * Parsing and dispatch are split so native code can deliver a MetaEvent it built itself
     * through dispatchMeta, without any JSON.
     */
    @JavascriptInterface
    @Override
    public final void onMeta(String paramsJsonStr) {
        MetaEvent event = JsonEventParser.parseMetaEvent(paramsJsonStr);
        dispatchMeta(event);
    }

    /**
     * Public but without the bridge annotation, so only native code can call it. It reads the same
     * metaListeners set that onMeta feeds.
     */
    public final void dispatchMeta(MetaEvent event) {
        for (VideoPlayerEvents.OnMetaListener listener : metaListeners) {
            if (listener != null) listener.onMeta(event);
        }
    }

    /**
     * The string argument is ignored. The event takes nothing from the payload, so each call
     * builds a fresh empty PlaylistCompleteEvent.
     */
    @JavascriptInterface
    @Override
    public final void onPlaylistComplete(String paramsJsonStr) {
        PlaylistCompleteEvent event = new PlaylistCompleteEvent();
        for (VideoPlayerEvents.OnPlaylistCompleteListener listener : playlistCompleteListeners) {
            if (listener != null) listener.onPlaylistComplete(event);
        }
    }

    /**
     * Like onPlaylistComplete, this ignores its argument and builds an empty CompleteEvent on each
     * call.
     */
    @JavascriptInterface
    @Override
    public final void onComplete(String paramsJsonStr) {
        CompleteEvent event = new CompleteEvent();
        for (VideoPlayerEvents.OnCompleteListener listener : completeListeners) {
            if (listener != null) listener.onComplete(event);
        }
    }

    /**
     * Ignores the payload and sends a new empty BeforePlayEvent to beforePlayListeners, which use
     * the advertising listener type.
     */
    @JavascriptInterface
    @Override
    public final void onBeforePlay(String paramsJsonStr) {
        BeforePlayEvent event = new BeforePlayEvent();
        for (AdvertisingEvents.OnBeforePlayListener listener : beforePlayListeners) {
            if (listener != null) listener.onBeforePlay(event);
        }
    }

    /**
     * Ignores the payload and sends a new empty BeforeCompleteEvent to the before complete
     * listeners.
     */
    @JavascriptInterface
    @Override
    public final void onBeforeComplete(String paramsJsonStr) {
        BeforeCompleteEvent event = new BeforeCompleteEvent();
        for (AdvertisingEvents.OnBeforeCompleteListener listener : beforeCompleteListeners) {
            if (listener != null) listener.onBeforeComplete(event);
        }
    }

    /**
     * Parses the first frame payload and notifies the first frame listeners.
     */
    @JavascriptInterface
    @Override
    public final void onFirstFrame(String paramsJsonStr) {
        FirstFrameEvent event = JsonEventParser.parseFirstFrameEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnFirstFrameListener listener : firstFrameListeners) {
            if (listener != null) listener.onFirstFrame(event);
        }
    }

    /**
     * Parses the seek completion payload for seekedListeners, which are kept apart from the
     * listeners of onSeek.
     */
    @JavascriptInterface
    @Override
    public final void onSeeked(String paramsJsonStr) {
        SeekedEvent event = JsonEventParser.parseSeekedEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnSeekedListener listener : seekedListeners) {
            if (listener != null) listener.onSeeked(event);
        }
    }

    /**
     * Ignores its argument; a click on the display carries no data here, so an empty
     * DisplayClickEvent is built each time.
     */
    @JavascriptInterface
    @Override
    public final void onDisplayClick(String paramsJsonStr) {
        DisplayClickEvent event = new DisplayClickEvent();
        for (VideoPlayerEvents.OnDisplayClickListener listener : displayClickListeners) {
            if (listener != null) listener.onDisplayClick(event);
        }
    }

    /**
     * Parses the ad request payload and notifies the ad request listeners.
     */
    @JavascriptInterface
    @Override
    public final void onAdRequest(String paramsJsonStr) {
        AdRequestEvent event = JsonEventParser.parseAdRequestEvent(paramsJsonStr);
        for (AdvertisingEvents.OnAdRequestListener listener : adRequestListeners) {
            if (listener != null) listener.onAdRequest(event);
        }
    }

    /**
     * Parses the ad start payload and notifies the ad started listeners.
     */
    @JavascriptInterface
    @Override
    public final void onAdStarted(String paramsJsonStr) {
        AdStartedEvent event = JsonEventParser.parseAdStartedEvent(paramsJsonStr);
        for (AdvertisingEvents.OnAdStartedListener listener : adStartedListeners) {
            if (listener != null) listener.onAdStarted(event);
        }

    }

    /**
     * Plugin events for the related panel use the same pattern; this one parses the open payload.
     */
    @JavascriptInterface
    @Override
    public final void onRelatedOpen(String paramsJsonStr) {
        RelatedOpenEvent event = JsonEventParser.parseRelatedOpenEvent(paramsJsonStr);
        for (RelatedPluginEvents.OnRelatedOpenListener listener : relatedOpenListeners) {
            if (listener != null) listener.onRelatedOpen(event);
        }
    }

    /**
     * Parses the related panel close payload and notifies its listeners.
     */
    @JavascriptInterface
    @Override
    public final void onRelatedClose(String paramsJsonStr) {
        RelatedCloseEvent event = JsonEventParser.parseRelatedCloseEvent(paramsJsonStr);
        for (RelatedPluginEvents.OnRelatedCloseListener listener : relatedCloseListeners) {
            if (listener != null) listener.onRelatedClose(event);
        }
    }

    /**
     * Parses the payload for playing a related item and notifies the related play listeners.
     */
    @JavascriptInterface
    @Override
    public final void onRelatedPlay(String paramsJsonStr) {
        RelatedPlayEvent event = JsonEventParser.parseRelatedPlayEvent(paramsJsonStr);
        for (RelatedPluginEvents.OnRelatedPlayListener listener : relatedPlayListeners) {
            if (listener != null) listener.onRelatedPlay(event);
        }
    }

    /**
     * Ignores the payload and sends a new empty SharingOpenEvent to the sharing open listeners.
     */
    @JavascriptInterface
    @Override
    public final void onSharingOpen(String paramsJsonStr) {
        SharingOpenEvent event = new SharingOpenEvent();
        for (SharingPluginEvents.OnSharingOpenListener listener : sharingOpenListeners) {
            if (listener != null) listener.onSharingOpen(event);
        }
    }

    /**
     * Ignores the payload and sends a new empty SharingCloseEvent to the sharing close listeners.
     */
    @JavascriptInterface
    @Override
    public final void onSharingClose(String paramsJsonStr) {
        SharingCloseEvent event = new SharingCloseEvent();
        for (SharingPluginEvents.OnSharingCloseListener listener : sharingCloseListeners) {
            if (listener != null) listener.onSharingClose(event);
        }
    }

    /**
     * Unlike sharing open and close, a sharing click does parse its payload, through
     * JsonEventParser.
     */
    @JavascriptInterface
    @Override
    public final void onSharingClick(String paramsJsonStr) {
        SharingClickEvent event = JsonEventParser.parseSharingClickEvent(paramsJsonStr);
        for (SharingPluginEvents.OnSharingClickListener listener : sharingClickListeners) {
            if (listener != null) listener.onSharingClick(event);
        }
    }

    /**
     * Parses the controls payload into a ControlsEvent for the controls listeners.
     */
    @JavascriptInterface
    @Override
    public final void onControls(String paramsJsonStr) {
        ControlsEvent event = JsonEventParser.parseControlsEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnControlsListener listener : controlsListeners) {
            if (listener != null) listener.onControls(event);
        }
    }

    /**
     * Parses buffer progress per call and notifies the buffer change listeners, a set separate
     * from bufferListeners.
     */
    @JavascriptInterface
    @Override
    public final void onBufferChange(String paramsJsonStr) {
        BufferChangeEvent event = JsonEventParser.parseBufferChangeEvent(paramsJsonStr);
        for (VideoPlayerEvents.OnBufferChangeListener listener : bufferChangeListeners) {
            if (listener != null) listener.onBufferChange(event);
        }
    }

    /**
     * Parses the companion ad payload and notifies the ad companions listeners.
     */
    @JavascriptInterface
    @Override
    public final void onAdCompanions(String paramsJsonStr) {
        AdCompanionsEvent event = JsonEventParser.parseAdCompanionsEvent(paramsJsonStr);
        for (AdvertisingEvents.OnAdCompanionsListener listener : adCompanionsListeners) {
            if (listener != null) listener.onAdCompanions(event);
        }
    }

    /**
     * The only bridge handler whose argument is a boolean rather than a string. The WebView
     * converts the JavaScript value, and the flag goes straight into the event without parsing.
     */
    @JavascriptInterface
    @Override
    public final void onControlBarVisibilityChanged(boolean visible) {
        ControlBarVisibilityEvent event = new ControlBarVisibilityEvent(visible);
        for (VideoPlayerEvents.OnControlBarVisibilityListener listener : controlBarVisibilityListeners) {
            if (listener != null) listener.onControlBarVisibilityChanged(event);
        }
    }

    /**
     * Listeners receive a bare float from JsonEventParser.parsePlaybackRate rather than an event
     * object. The rate is parsed once and passed to every listener.
     */
    @JavascriptInterface
    @Override
    public final void onPlaybackRateChanged(String playbackRateEvent) {
        float playbackRate = JsonEventParser.parsePlaybackRate(playbackRateEvent);
        for (VideoPlayerEvents.OnPlaybackRateChangedListener listener : playbackRateChangedListeners) {
            if (listener != null) listener.onPlaybackRateChanged(playbackRate);
        }
    }

    /**
     * None of the add and remove methods carries the bridge annotation, so JavaScript cannot reach
     * them. Each touches exactly one set. Adding a listener already present leaves the set
     * unchanged.
     */
    @Override
    public final void addReadyListener(VideoPlayerEvents.OnReadyListener listener) {
        readyListeners.add(listener);
    }

    /**
     * Returns true only when the listener was present and is now gone, and false for one never
     * added or already removed.
     */
    @Override
    public final boolean removeReadyListener(VideoPlayerEvents.OnReadyListener listener) {
        return readyListeners.remove(listener);
    }

    /**
     * Registers for onSetupError.
     */
    @Override
    public final void addSetupErrorListener(VideoPlayerEvents.OnSetupErrorListener listener) {
        setupErrorListeners.add(listener);
    }

    @Override
    public final boolean removeSetupErrorListener(VideoPlayerEvents.OnSetupErrorListener listener) {
        return setupErrorListeners.remove(listener);
    }

    /**
     * Registers for onPlaylist. Listeners receive items after resolution.
     */
    @Override
    public final void addPlaylistListener(VideoPlayerEvents.OnPlaylistListener listener) {
        playlistListeners.add(listener);
    }

    @Override
    public final boolean removePlaylistListener(VideoPlayerEvents.OnPlaylistListener listener) {
        return playlistListeners.remove(listener);
    }

    /**
     * Registers for onPlaylistItem.
     */
    @Override
    public final void addPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener) {
        playlistItemListeners.add(listener);
    }

    @Override
    public final boolean removePlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener) {
        return playlistItemListeners.remove(listener);
    }

    /**
     * Registers for onPlay.
     */
    @Override
    public final void addPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        playListeners.add(listener);
    }

    @Override
    public final boolean removePlayListener(VideoPlayerEvents.OnPlayListener listener) {
        return playListeners.remove(listener);
    }

    /**
     * Registers for onPause.
     */
    @Override
    public final void addPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        pauseListeners.add(listener);
    }

    @Override
    public final boolean removePauseListener(VideoPlayerEvents.OnPauseListener listener) {
        return pauseListeners.remove(listener);
    }

    /**
     * Registers for onBuffer, not for onBufferChange.
     */
    @Override
    public final void addBufferListener(VideoPlayerEvents.OnBufferListener listener) {
        bufferListeners.add(listener);
    }

    @Override
    public final boolean removeBufferListener(VideoPlayerEvents.OnBufferListener listener) {
        return bufferListeners.remove(listener);
    }

    /**
     * Registers for onIdle.
     */
    @Override
    public final void addIdleListener(VideoPlayerEvents.OnIdleListener listener) {
        idleListeners.add(listener);
    }

    @Override
    public final boolean removeIdleListener(VideoPlayerEvents.OnIdleListener listener) {
        return idleListeners.remove(listener);
    }

    /**
     * Registers for both onError and dispatchError, since both deliver through this one set.
     */
    @Override
    public final void addErrorListener(VideoPlayerEvents.OnErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public final boolean removeErrorListener(VideoPlayerEvents.OnErrorListener listener) {
        return errorListeners.remove(listener);
    }

    /**
     * Registers for onSeek only; onSeeked has its own set.
     */
    @Override
    public final void addSeekListener(VideoPlayerEvents.OnSeekListener listener) {
        seekListeners.add(listener);
    }

    @Override
    public final boolean removeSeekListener(VideoPlayerEvents.OnSeekListener listener) {
        return seekListeners.remove(listener);
    }

    /**
     * Registers for onTime.
     */
    @Override
    public final void addTimeListener(VideoPlayerEvents.OnTimeListener listener) {
        timeListeners.add(listener);
    }

    @Override
    public final boolean removeTimeListener(VideoPlayerEvents.OnTimeListener listener) {
        return timeListeners.remove(listener);
    }

    /**
     * Registers for onFullscreen.
     */
    @Override
    public final void addFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        fullscreenListeners.add(listener);
    }

    @Override
    public final boolean removeFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        return fullscreenListeners.remove(listener);
    }

    /**
     * Registers for onLevels.
     */
    @Override
    public final void addLevelsListener(VideoPlayerEvents.OnLevelsListener listener) {
        levelsListeners.add(listener);
    }

    @Override
    public final boolean removeLevelsListener(VideoPlayerEvents.OnLevelsListener listener) {
        return levelsListeners.remove(listener);
    }

    /**
     * Registers for onLevelsChanged.
     */
    @Override
    public final void addLevelsChangedListener(VideoPlayerEvents.OnLevelsChangedListener listener) {
        levelsChangedListeners.add(listener);
    }

    @Override
    public final boolean removeLevelsChangedListener(VideoPlayerEvents.OnLevelsChangedListener listener) {
        return levelsChangedListeners.remove(listener);
    }

    /**
     * Registers for onVisualQuality.
     */
    @Override
    public final void addVisualQualityListener(VideoPlayerEvents.OnVisualQualityListener listener) {
        visualQualityListeners.add(listener);
    }

    @Override
    public final boolean removeVisualQualityListener(VideoPlayerEvents.OnVisualQualityListener listener) {
        return visualQualityListeners.remove(listener);
    }

    /**
     * Registers for onAudioTracks.
     */
    @Override
    public final void addAudioTracksListener(VideoPlayerEvents.OnAudioTracksListener listener) {
        audioTracksListeners.add(listener);
    }

    @Override
    public final boolean removeAudioTracksListener(VideoPlayerEvents.OnAudioTracksListener listener) {
        return audioTracksListeners.remove(listener);
    }

    /**
     * Registers for onMute.
     */
    @Override
    public final void addMuteListener(VideoPlayerEvents.OnMuteListener listener) {
        muteListeners.add(listener);
    }

    @Override
    public final boolean removeMuteListener(VideoPlayerEvents.OnMuteListener listener) {
        return muteListeners.remove(listener);
    }

    /**
     * Registers for onAudioTrackChanged.
     */
    @Override
    public final void addAudioTrackChangedListener(VideoPlayerEvents.OnAudioTrackChangedListener listener) {
        audioTrackChangedListeners.add(listener);
    }

    @Override
    public final boolean removeAudioTrackChangedListener(VideoPlayerEvents.OnAudioTrackChangedListener listener) {
        return audioTrackChangedListeners.remove(listener);
    }

    /**
     * Registers for onCaptionsList, which calls listeners even when the track list is null.
     */
    @Override
    public final void addCaptionsListListener(VideoPlayerEvents.OnCaptionsListListener listener) {
        captionsListListeners.add(listener);
    }

    @Override
    public final boolean removeCaptionsListListener(VideoPlayerEvents.OnCaptionsListListener listener) {
        return captionsListListeners.remove(listener);
    }

    /**
     * Registers for onCaptionsChanged.
     */
    @Override
    public final void addCaptionsChangedListener(VideoPlayerEvents.OnCaptionsChangedListener listener) {
        captionsChangedListeners.add(listener);
    }

    @Override
    public final boolean removeCaptionsChangedListener(VideoPlayerEvents.OnCaptionsChangedListener listener) {
        return captionsChangedListeners.remove(listener);
    }

    /**
     * Registers for onAdClick.
     */
    @Override
    public final void addAdClickListener(AdvertisingEvents.OnAdClickListener listener) {
        adClickListeners.add(listener);
    }

    @Override
    public final boolean removeAdClickListener(AdvertisingEvents.OnAdClickListener listener) {
        return adClickListeners.remove(listener);
    }

    /**
     * Registers for onAdComplete.
     */
    @Override
    public final void addAdCompleteListener(AdvertisingEvents.OnAdCompleteListener listener) {
        adCompleteListeners.add(listener);
    }

    @Override
    public final boolean removeAdCompleteListener(AdvertisingEvents.OnAdCompleteListener listener) {
        return adCompleteListeners.remove(listener);
    }

    /**
     * Registers for onAdSkipped.
     */
    @Override
    public final void addAdSkippedListener(AdvertisingEvents.OnAdSkippedListener listener) {
        adSkippedListeners.add(listener);
    }

    @Override
    public final boolean removeAdSkippedListener(AdvertisingEvents.OnAdSkippedListener listener) {
        return adSkippedListeners.remove(listener);
    }

    /**
     * Registers for onAdError, which stays separate from the general error set.
     */
    @Override
    public final void addAdErrorListener(AdvertisingEvents.OnAdErrorListener listener) {
        adErrorListeners.add(listener);
    }

    @Override
    public final boolean removeAdErrorListener(AdvertisingEvents.OnAdErrorListener listener) {
        return adErrorListeners.remove(listener);
    }

    /**
     * Registers for onAdImpression.
     */
    @Override
    public final void addAdImpressionListener(AdvertisingEvents.OnAdImpressionListener listener) {
        adImpressionListeners.add(listener);
    }

    @Override
    public final boolean removeAdImpressionListener(AdvertisingEvents.OnAdImpressionListener listener) {
        return adImpressionListeners.remove(listener);
    }

    /**
     * Registers for onAdTime.
     */
    @Override
    public final void addAdTimeListener(AdvertisingEvents.OnAdTimeListener listener) {
        adTimeListeners.add(listener);
    }

    @Override
    public final boolean removeAdTimeListener(AdvertisingEvents.OnAdTimeListener listener) {
        return adTimeListeners.remove(listener);
    }

    /**
     * Registers for onAdBreakStart.
     */
    @Override
    public final void addAdBreakStartListener(AdvertisingEvents.OnAdBreakStartListener listener) {
        adBreakStartListeners.add(listener);
    }

    @Override
    public final boolean removeAdBreakStartListener(AdvertisingEvents.OnAdBreakStartListener listener) {
        return adBreakStartListeners.remove(listener);
    }

    /**
     * Registers for onAdBreakEnd.
     */
    @Override
    public final void addAdBreakEndListener(AdvertisingEvents.OnAdBreakEndListener listener) {
        adBreakEndListeners.add(listener);
    }

    @Override
    public final boolean removeAdBreakEndListener(AdvertisingEvents.OnAdBreakEndListener listener) {
        return adBreakEndListeners.remove(listener);
    }

    /**
     * Registers for onAdPause.
     */
    @Override
    public final void addAdPauseListener(AdvertisingEvents.OnAdPauseListener listener) {
        adPauseListeners.add(listener);
    }

    @Override
    public final boolean removeAdPauseListener(AdvertisingEvents.OnAdPauseListener listener) {
        return adPauseListeners.remove(listener);
    }

    /**
     * Registers for onAdPlay.
     */
    @Override
    public final void addAdPlayListener(AdvertisingEvents.OnAdPlayListener listener) {
        adPlayListeners.add(listener);
    }

    @Override
    public final boolean removeAdPlayListener(AdvertisingEvents.OnAdPlayListener listener) {
        return adPlayListeners.remove(listener);
    }

    /**
     * Registers for onAdSchedule.
     */
    @Override
    public final void addAdScheduleListener(AdvertisingEvents.OnAdScheduleListener listener) {
        adScheduleListeners.add(listener);
    }

    @Override
    public final boolean removeAdScheduleListener(AdvertisingEvents.OnAdScheduleListener listener) {
        return adScheduleListeners.remove(listener);
    }

    /**
     * Registers for both onMeta and dispatchMeta.
     */
    @Override
    public final void addMetaListener(VideoPlayerEvents.OnMetaListener listener) {
        metaListeners.add(listener);
    }

    @Override
    public final boolean removeMetaListener(VideoPlayerEvents.OnMetaListener listener) {
        return metaListeners.remove(listener);
    }

    /**
     * Registers for onPlaylistComplete.
     */
    @Override
    public final void addPlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener) {
        playlistCompleteListeners.add(listener);
    }

    @Override
    public final boolean removePlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener) {
        return playlistCompleteListeners.remove(listener);
    }

    /**
     * Registers for onComplete.
     */
    @Override
    public final void addCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        completeListeners.add(listener);
    }

    @Override
    public final boolean removeCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        return completeListeners.remove(listener);
    }

    /**
     * Registers for onBeforePlay.
     */
    @Override
    public final void addBeforePlayListener(AdvertisingEvents.OnBeforePlayListener listener) {
        beforePlayListeners.add(listener);
    }

    @Override
    public final boolean removeBeforePlayListener(AdvertisingEvents.OnBeforePlayListener listener) {
        return beforePlayListeners.remove(listener);
    }

    /**
     * Registers for onBeforeComplete.
     */
    @Override
    public final void addBeforeCompleteListener(AdvertisingEvents.OnBeforeCompleteListener listener) {
        beforeCompleteListeners.add(listener);
    }

    @Override
    public final boolean removeBeforeCompleteListener(AdvertisingEvents.OnBeforeCompleteListener listener) {
        return beforeCompleteListeners.remove(listener);
    }

    /**
     * Registers for onFirstFrame.
     */
    @Override
    public final void addFirstFrameListener(VideoPlayerEvents.OnFirstFrameListener listener) {
        firstFrameListeners.add(listener);
    }

    @Override
    public final boolean removeFirstFrameListener(VideoPlayerEvents.OnFirstFrameListener listener) {
        return firstFrameListeners.remove(listener);
    }

    /**
     * Registers for onSeeked.
     */
    @Override
    public final void addSeekedListener(VideoPlayerEvents.OnSeekedListener listener) {
        seekedListeners.add(listener);
    }

    @Override
    public final boolean removeSeekedListener(VideoPlayerEvents.OnSeekedListener listener) {
        return seekedListeners.remove(listener);
    }

    /**
     * Registers for onDisplayClick.
     */
    @Override
    public final void addDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        displayClickListeners.add(listener);
    }

    @Override
    public final boolean removeDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        return displayClickListeners.remove(listener);
    }

    /**
     * Registers for onAdRequest.
     */
    @Override
    public final void addAdRequestListener(AdvertisingEvents.OnAdRequestListener listener) {
        adRequestListeners.add(listener);
    }

    @Override
    public final boolean removeAdRequestListener(AdvertisingEvents.OnAdRequestListener listener) {
        return adRequestListeners.remove(listener);
    }

    /**
     * Registers for onAdStarted.
     */
    @Override
    public final void addAdStartedListener(AdvertisingEvents.OnAdStartedListener listener) {
        adStartedListeners.add(listener);
    }

    @Override
    public final boolean removeAdStartedListener(AdvertisingEvents.OnAdStartedListener listener) {
        return adStartedListeners.remove(listener);
    }

    /**
     * Registers for onControls.
     */
    @Override
    public final void addControlsListener(VideoPlayerEvents.OnControlsListener listener) {
        controlsListeners.add(listener);
    }

    @Override
    public final boolean removeControlsListener(VideoPlayerEvents.OnControlsListener listener) {
        return controlsListeners.remove(listener);
    }

    /**
     * Registers for onControlBarVisibilityChanged.
     */
    @Override
    public final void addControlBarVisibilityListener(VideoPlayerEvents.OnControlBarVisibilityListener listener) {
        controlBarVisibilityListeners.add(listener);
    }

    @Override
    public final boolean removeControlBarVisibilityListener(VideoPlayerEvents.OnControlBarVisibilityListener listener) {
        return controlBarVisibilityListeners.remove(listener);
    }

    /**
     * Registers for onBufferChange.
     */
    @Override
    public final void addBufferChangeListener(VideoPlayerEvents.OnBufferChangeListener listener) {
        bufferChangeListeners.add(listener);
    }

    @Override
    public final boolean removeBufferChangeListener(VideoPlayerEvents.OnBufferChangeListener listener) {
        return bufferChangeListeners.remove(listener);
    }

    /**
     * Registers for onAdCompanions.
     */
    @Override
    public final void addAdCompanionsListener(AdvertisingEvents.OnAdCompanionsListener listener) {
        adCompanionsListeners.add(listener);
    }

    @Override
    public final boolean removeAdCompanionsListener(AdvertisingEvents.OnAdCompanionsListener listener) {
        return adCompanionsListeners.remove(listener);
    }

    /**
     * Registers for onRelatedOpen.
     */
    @Override
    public final void addRelatedOpenListener(RelatedPluginEvents.OnRelatedOpenListener listener) {
        relatedOpenListeners.add(listener);
    }

    @Override
    public final boolean removeRelatedOpenListener(RelatedPluginEvents.OnRelatedOpenListener listener) {
        return relatedOpenListeners.remove(listener);
    }

    /**
     * Registers for onRelatedClose.
     */
    @Override
    public final void addRelatedCloseListener(RelatedPluginEvents.OnRelatedCloseListener listener) {
        relatedCloseListeners.add(listener);
    }

    @Override
    public final boolean removeRelatedCloseListener(RelatedPluginEvents.OnRelatedCloseListener listener) {
        return relatedCloseListeners.remove(listener);
    }

    /**
     * Registers for onRelatedPlay.
     */
    @Override
    public final void addRelatedPlayListener(RelatedPluginEvents.OnRelatedPlayListener listener) {
        relatedPlayListeners.add(listener);
    }

    @Override
    public final boolean removeRelatedPlayListener(RelatedPluginEvents.OnRelatedPlayListener listener) {
        return relatedPlayListeners.remove(listener);
    }

    /**
     * Registers for onSharingOpen.
     */
    @Override
    public final void addSharingOpenListener(SharingPluginEvents.OnSharingOpenListener listener) {
        sharingOpenListeners.add(listener);
    }

    @Override
    public final boolean removeSharingOpenListener(SharingPluginEvents.OnSharingOpenListener listener) {
        return sharingOpenListeners.remove(listener);
    }

    /**
     * Registers for onSharingClose.
     */
    @Override
    public final void addSharingCloseListener(SharingPluginEvents.OnSharingCloseListener listener) {
        sharingCloseListeners.add(listener);
    }

    @Override
    public final boolean removeSharingCloseListener(SharingPluginEvents.OnSharingCloseListener listener) {
        return sharingCloseListeners.remove(listener);
    }

    /**
     * Registers for onSharingClick.
     */
    @Override
    public final void addSharingClickListener(SharingPluginEvents.OnSharingClickListener listener) {
        sharingClickListeners.add(listener);
    }

    @Override
    public final boolean removeSharingClickListener(SharingPluginEvents.OnSharingClickListener listener) {
        return sharingClickListeners.remove(listener);
    }

    /**
     * Registers for onPlaybackRateChanged; these listeners receive a float.
     */
    @Override
    public final void addPlaybackRateChangedListener(VideoPlayerEvents.OnPlaybackRateChangedListener listener) {
        playbackRateChangedListeners.add(listener);
    }

    @Override
    public final boolean removePlaybackRateChangedListener(VideoPlayerEvents.OnPlaybackRateChangedListener listener) {
        return playbackRateChangedListeners.remove(listener);
    }

    /**
     * Registers for onWarning. Malformed warning payloads never reach these listeners.
     */
    @Override
    public final void addWarningListener(VideoPlayerEvents.OnWarningListener listener) {
        warningListeners.add(listener);
    }

    @Override
    public final boolean removeWarningListener(VideoPlayerEvents.OnWarningListener listener) {
        return warningListeners.remove(listener);
    }

    /**
     * Stores the exception under a new identifier so a later onError call can refer to it.
     * Returns -1 for a null exception.
     */
    @Override
    public final int registerException(Exception exception)
    {
        // The null check runs before anything is stored, so a null exception uses no identifier
        // and leaves the counter unchanged.
        if (exception == null) return -1;
        // The entry goes under the current counter value, which no earlier call has used because
        // the counter only increases.
        exceptionsById.put(exceptionCounter, exception);
        // Post-increment returns the identifier just used, then advances. For example, the first
        // two non-null exceptions get 0 and 1, and the counter ends at 2.
        return exceptionCounter++;
    }
}
