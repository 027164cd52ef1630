/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.player;

import com.google.android.exoplayer2.Format;
import com.longtailvideo.jwplayer.callbacks.AudioListener;
import com.longtailvideo.jwplayer.callbacks.ContentListener;
import com.longtailvideo.jwplayer.callbacks.CueListener;
import com.longtailvideo.jwplayer.callbacks.PlaybackListener;
import com.longtailvideo.jwplayer.callbacks.TimelineListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player a PlayerHost creates for one media URL. A renderer is not rebuilt: this stand-in keeps
 * the player's state (position, duration, volume, rate, tracks) and its listeners.
 */
public class PlayerCore {
    public final String url;
    public final Map<Integer, List<Format>> formats = new HashMap<>();
    public final int[] selectedTracks = {0, 0, 0};
    public boolean playWhenReady;
    /**
     * In this stub the position changes only on seekTo or seekToDefaultPosition; it does not
     * advance while playWhenReady is true, as a playing player's would.
     */
    public long position;
    public long duration;
    public long defaultPosition;
    public float volume = 1f;
    public float playbackRate = 1f;
    public int bufferedPercentage;
    /**
     * Listeners are only stored here: nothing in this stub ever calls them, whereas the SDK's
     * player reports playback events to its listeners.
     */
    private final Listeners listeners = new Listeners();

    public PlayerCore(String url, long startPositionMs) {
        this.url = url;
        this.position = Math.max(0, startPositionMs);
    }

    public Listeners getListeners() {
        return listeners;
    }

    public List<Format> getFormats(int rendererIndex) {
        List<Format> list = formats.get(rendererIndex);
        return list != null ? list : Collections.<Format>emptyList();
    }

    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    public void selectTrack(int rendererIndex, int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void stop() {
        playWhenReady = false;
    }

    public void seekToDefaultPosition() {
        position = defaultPosition;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public void setPlaybackRate(float rate) {
        playbackRate = rate;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    /** The listeners registered with the player, by kind. */
    public static final class Listeners {
        public final List<PlaybackListener> playback = new ArrayList<>();
        public final List<CueListener> cue = new ArrayList<>();
        public final List<ContentListener> content = new ArrayList<>();
        public final List<TimelineListener> timeline = new ArrayList<>();
        public AudioListener audio;

        public void addListener(PlaybackListener listener) {
            playback.add(listener);
        }

        public void addListener(CueListener listener) {
            cue.add(listener);
        }

        public void addListener(ContentListener listener) {
            content.add(listener);
        }

        public void addListener(TimelineListener listener) {
            timeline.add(listener);
        }

        public void removeListener(PlaybackListener listener) {
            playback.remove(listener);
        }

        public void removeListener(CueListener listener) {
            cue.remove(listener);
        }

        public void removeListener(ContentListener listener) {
            content.remove(listener);
        }

        public void removeListener(TimelineListener listener) {
            timeline.remove(listener);
        }

        public void setAudioListener(AudioListener listener) {
            audio = listener;
        }
    }
}
