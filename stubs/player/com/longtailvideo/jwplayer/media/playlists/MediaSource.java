/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.media.playlists;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** One source of a playlist item: its file and type. */
public class MediaSource {
    private final String file;
    private final String type;

    MediaSource(String file, String type) {
        this.file = file;
        this.type = type;
    }

    /** Reads {"file": ..., "type": ...}; a missing type is taken from the file's extension. */
    public static MediaSource parseJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        String file = object.optString("file", null);
        String type = object.optString("type", null);
        return new MediaSource(file, type != null ? type : typeOf(file));
    }

    private static String typeOf(String file) {
        if (file == null) return null;
        String path = file.toLowerCase(Locale.US).split("[?#]")[0];
        if (path.endsWith(".m3u8")) return "hls";
        if (path.endsWith(".mpd")) return "dash";
        int dot = path.lastIndexOf('.');
        String extension = dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
        switch (extension) {
            case "mp4": case "m4v": case "webm": case "mp3": case "aac": case "m4a": case "ogg":
                return extension;
            default:
                return null;
        }
    }

    public String getType() {
        return type;
    }
}
