/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.media.source;

import com.google.android.exoplayer2.C;

import java.util.Locale;

/** Maps a content type string onto ExoPlayer's C.TYPE_* values. */
public final class MediaUrlType {
    private MediaUrlType() {
    }

    public static int inferContentType(String contentType) {
        if (contentType == null) return C.TYPE_OTHER;
        switch (contentType.toLowerCase(Locale.US)) {
            case "hls": case "m3u8": case "application/vnd.apple.mpegurl": case "application/x-mpegurl":
                return C.TYPE_HLS;
            case "dash": case "mpd": case "application/dash+xml":
                return C.TYPE_DASH;
            case "ss": case "ism": case "application/vnd.ms-sstr+xml":
                return C.TYPE_SS;
            default:
                return C.TYPE_OTHER;
        }
    }
}
