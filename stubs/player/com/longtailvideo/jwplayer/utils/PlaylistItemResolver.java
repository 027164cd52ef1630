/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.utils;

import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/**
 * Resolves what an item's URLs leave open: a protocol-relative file or image ("//host/...") is
 * given https.
 */
public final class PlaylistItemResolver {
    private PlaylistItemResolver() {
    }

    static String resolveUrl(String url) {
        return url != null && url.startsWith("//") ? "https:" + url : url;
    }

    public static void resolve(PlaylistItem item) {
        if (item == null) return;
        item.setFile(resolveUrl(item.getFile()));
        item.setImage(resolveUrl(item.getImage()));
    }

    public static void resolveCaptions(List<Caption> captions) {
        if (captions == null) return;
        for (Caption caption : captions) {
            caption.setFile(resolveUrl(caption.getFile()));
        }
    }
}
