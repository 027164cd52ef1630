/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.media.adaptive;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/** A video quality: its size and bitrate, or "Auto". Levels order by bitrate, auto above all. */
public class QualityLevel implements Comparable<QualityLevel> {
    private final boolean auto;
    private final int width;
    private final int height;
    private final int bitrate;
    private int trackIndex;

    QualityLevel(boolean auto, int width, int height, int bitrate) {
        this.auto = auto;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public boolean isAuto() {
        return auto;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    /** "Auto", "720p" from the height, or the bitrate in kbps when the height is unknown. */
    public String getLabel() {
        if (auto) return "Auto";
        return height > 0 ? height + "p" : (bitrate / 1000) + " kbps";
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("label", getLabel()).put("width", width).put("height", height)
                .put("bitrate", bitrate).put("trackIndex", trackIndex);
    }

    @Override
    public int compareTo(@NonNull QualityLevel other) {
        if (auto != other.auto) return auto ? 1 : -1;
        return Integer.compare(bitrate, other.bitrate);
    }
}
