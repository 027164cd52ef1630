/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.events.parsers;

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
import com.longtailvideo.jwplayer.events.BufferChangeEvent;
import com.longtailvideo.jwplayer.events.BufferEvent;
import com.longtailvideo.jwplayer.events.CaptionsChangedEvent;
import com.longtailvideo.jwplayer.events.ControlsEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.IdleEvent;
import com.longtailvideo.jwplayer.events.LevelsChangedEvent;
import com.longtailvideo.jwplayer.events.LevelsEvent;
import com.longtailvideo.jwplayer.events.MetaEvent;
import com.longtailvideo.jwplayer.events.MuteEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.RelatedCloseEvent;
import com.longtailvideo.jwplayer.events.RelatedOpenEvent;
import com.longtailvideo.jwplayer.events.RelatedPlayEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.SetupErrorEvent;
import com.longtailvideo.jwplayer.events.SharingClickEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.VisualQualityEvent;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds each event from its JSON parameters. Malformed JSON throws IllegalArgumentException, so no
 * event is made from it.
 */
public final class JsonEventParser {
    private JsonEventParser() {
    }

    static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("Malformed event JSON: " + json, e);
        }
    }

    public static FullscreenEvent parseFullscreenEvent(String json) {
        return new FullscreenEvent(parse(json).optBoolean("fullscreen"));
    }

    public static PlaylistItemEvent parsePlaylistItemEvent(String json) {
        return new PlaylistItemEvent(PlaylistItem.fromJson(parse(json).optJSONObject("item")));
    }

    public static SetupErrorEvent parseSetupErrorEvent(String json) {
        return new SetupErrorEvent(parse(json).optString("message"));
    }

    /** The "playbackRate" value, 1 when absent. */
    public static float parsePlaybackRate(String json) {
        return (float) parse(json).optDouble("playbackRate", 1);
    }

    public static AdBreakEndEvent parseAdBreakEndEvent(String json) {
        parse(json);
        return new AdBreakEndEvent();
    }

    public static AdBreakStartEvent parseAdBreakStartEvent(String json) {
        parse(json);
        return new AdBreakStartEvent();
    }

    public static AdClickEvent parseAdClickEvent(String json) {
        parse(json);
        return new AdClickEvent();
    }

    public static AdCompanionsEvent parseAdCompanionsEvent(String json) {
        parse(json);
        return new AdCompanionsEvent();
    }

    public static AdCompleteEvent parseAdCompleteEvent(String json) {
        parse(json);
        return new AdCompleteEvent();
    }

    public static AdErrorEvent parseAdErrorEvent(String json) {
        parse(json);
        return new AdErrorEvent();
    }

    public static AdImpressionEvent parseAdImpressionEvent(String json) {
        parse(json);
        return new AdImpressionEvent();
    }

    public static AdPauseEvent parseAdPauseEvent(String json) {
        parse(json);
        return new AdPauseEvent();
    }

    public static AdPlayEvent parseAdPlayEvent(String json) {
        parse(json);
        return new AdPlayEvent();
    }

    public static AdRequestEvent parseAdRequestEvent(String json) {
        parse(json);
        return new AdRequestEvent();
    }

    public static AdScheduleEvent parseAdScheduleEvent(String json) {
        parse(json);
        return new AdScheduleEvent();
    }

    public static AdSkippedEvent parseAdSkippedEvent(String json) {
        parse(json);
        return new AdSkippedEvent();
    }

    public static AdStartedEvent parseAdStartedEvent(String json) {
        parse(json);
        return new AdStartedEvent();
    }

    /**
     * The SDK's AdTimeEvent gives the ad's position and duration; here the JSON is parsed only to
     * reject malformed input, and its values are dropped.
     */
    public static AdTimeEvent parseAdTimeEvent(String json) {
        parse(json);
        return new AdTimeEvent();
    }

    public static AudioTrackChangedEvent parseAudioTrackChangedEvent(String json) {
        parse(json);
        return new AudioTrackChangedEvent();
    }

    public static AudioTracksEvent parseAudioTracksEvent(String json) {
        parse(json);
        return new AudioTracksEvent();
    }

    public static BufferChangeEvent parseBufferChangeEvent(String json) {
        parse(json);
        return new BufferChangeEvent();
    }

    public static BufferEvent parseBufferEvent(String json) {
        parse(json);
        return new BufferEvent();
    }

    public static CaptionsChangedEvent parseCaptionsChangedEvent(String json) {
        parse(json);
        return new CaptionsChangedEvent();
    }

    public static ControlsEvent parseControlsEvent(String json) {
        parse(json);
        return new ControlsEvent();
    }

    public static FirstFrameEvent parseFirstFrameEvent(String json) {
        parse(json);
        return new FirstFrameEvent();
    }

    public static IdleEvent parseIdleEvent(String json) {
        parse(json);
        return new IdleEvent();
    }

    public static LevelsChangedEvent parseLevelsChangedEvent(String json) {
        parse(json);
        return new LevelsChangedEvent();
    }

    /**
     * Unlike the SDK, whose LevelsEvent lists the available quality levels, this stub returns an
     * event with no levels whatever the JSON holds.
     */
    public static LevelsEvent parseLevelsEvent(String json) {
        parse(json);
        return new LevelsEvent();
    }

    public static MetaEvent parseMetaEvent(String json) {
        parse(json);
        return new MetaEvent();
    }

    /**
     * The SDK's MuteEvent reports whether the player is muted; this stub discards that and returns
     * an event with no state.
     */
    public static MuteEvent parseMuteEvent(String json) {
        parse(json);
        return new MuteEvent();
    }

    public static PauseEvent parsePauseEvent(String json) {
        parse(json);
        return new PauseEvent();
    }

    public static PlayEvent parsePlayEvent(String json) {
        parse(json);
        return new PlayEvent();
    }

    public static ReadyEvent parseReadyEvent(String json) {
        parse(json);
        return new ReadyEvent();
    }

    public static RelatedCloseEvent parseRelatedCloseEvent(String json) {
        parse(json);
        return new RelatedCloseEvent();
    }

    public static RelatedOpenEvent parseRelatedOpenEvent(String json) {
        parse(json);
        return new RelatedOpenEvent();
    }

    public static RelatedPlayEvent parseRelatedPlayEvent(String json) {
        parse(json);
        return new RelatedPlayEvent();
    }

    /**
     * Here the JSON is only checked for being well formed. The SDK's SeekEvent carries the current
     * position and the seek offset, which this stub drops.
     */
    public static SeekEvent parseSeekEvent(String json) {
        parse(json);
        return new SeekEvent();
    }

    public static SeekedEvent parseSeekedEvent(String json) {
        parse(json);
        return new SeekedEvent();
    }

    public static SharingClickEvent parseSharingClickEvent(String json) {
        parse(json);
        return new SharingClickEvent();
    }

    /**
     * This stub only checks that the JSON parses and returns an empty TimeEvent, whereas the SDK's
     * TimeEvent carries the playback position and duration.
     */
    public static TimeEvent parseTimeEvent(String json) {
        parse(json);
        return new TimeEvent();
    }

    public static VisualQualityEvent parseVisualQualityEvent(String json) {
        parse(json);
        return new VisualQualityEvent();
    }
}
