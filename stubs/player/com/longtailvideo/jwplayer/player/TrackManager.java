/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.player;

import com.google.android.exoplayer2.Format;
import com.longtailvideo.jwplayer.core.ProviderListener;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The quality levels, audio tracks and captions of the current player (groups 0, 1 and 2), and the
 * track chosen in each.
 */
public class TrackManager {
    public PlayerCore player;
    public boolean initialized;
    public final int[] selectedTracks = {0, 0, 0};
    public final List<QualityLevel> qualityLevels = new ArrayList<>();
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<Caption> captions = new ArrayList<>();
    public final ProviderListener listener;
    public final String providerId;
    public boolean captionsSent;
    public final CaptionFilter captionFilter = new CaptionFilter();
    public final CaptionSelector captionSelector = new CaptionSelector();

    public TrackManager(PlayerCore player, ProviderListener listener, String providerId) {
        this.player = player;
        this.listener = listener;
        this.providerId = providerId;
    }

    /**
     * Selects entry index of a group as the player page lists it. A quality entry is mapped to its
     * video format (the auto level to -1, adaptive); audio and caption entries are format indexes.
     */
    public void selectTrack(int group, int index) {
        int track = index;
        if (group == 0 && index >= 0 && index < qualityLevels.size()) {
            boolean hasAuto = false;
            for (QualityLevel level : qualityLevels) {
                hasAuto |= level.isAuto();
            }
            QualityLevel level = qualityLevels.get(index);
            track = level.isAuto() ? -1 : level.getTrackIndex() - (hasAuto ? 1 : 0);
        }
        selectedTracks[group] = index;
        if (player != null) {
            player.selectTrack(group, track);
        }
    }

    /** Sends the captions, with the selected one, to the listener once they are known. */
    public void sendCaptions(List<Caption> captions, int selected) {
        JSONArray array = new JSONArray();
        try {
            for (Caption caption : captions) {
                array.put(caption.toJson());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        selectedTracks[2] = selected;
        captionsSent = true;
        listener.onCaptionsList(providerId, array.toString(), selected);
    }

    /** A JSON array of quality levels or audio tracks. */
    public static String toJson(List<?> items) {
        JSONArray array = new JSONArray();
        try {
            for (Object item : items) {
                array.put(item instanceof QualityLevel ? ((QualityLevel) item).toJson() : ((AudioTrack) item).toJson());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    /** A text format is labeled when it has an id to show. */
    public static final class CaptionFilter {
        public boolean isLabeled(Format format) {
            return format.id != null && !format.id.isEmpty();
        }

        public boolean containsLabeled(List<Format> formats) {
            for (Format format : formats) {
                if (isLabeled(format)) return true;
            }
            return false;
        }
    }

    /** The caption entry of the selected text format, counting only listed (labeled) formats. */
    public static final class CaptionSelector {
        private final CaptionFilter filter = new CaptionFilter();

        public int selectDefault(List<Format> formats, int selectedFormat, boolean labeledOnly) {
            if (selectedFormat < 0 || selectedFormat >= formats.size()) return 0;
            if (!labeledOnly) return selectedFormat;
            int entry = 0;
            for (int i = 0; i < selectedFormat; i++) {
                if (filter.isLabeled(formats.get(i))) entry++;
            }
            return entry;
        }
    }
}
