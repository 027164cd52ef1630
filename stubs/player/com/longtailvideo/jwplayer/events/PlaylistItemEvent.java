/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

public class PlaylistItemEvent {
    private final int index;
    private final PlaylistItem playlistItem;

    public PlaylistItemEvent(int index, PlaylistItem playlistItem) {
        this.index = index;
        this.playlistItem = playlistItem;
    }

    public int getIndex() {
        return index;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }
}
