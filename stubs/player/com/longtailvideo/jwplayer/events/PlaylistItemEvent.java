/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

public class PlaylistItemEvent {
    private final PlaylistItem playlistItem;

    public PlaylistItemEvent(PlaylistItem playlistItem) {
        this.playlistItem = playlistItem;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }
}
