/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

public class PlaylistEvent {
    private final List<PlaylistItem> playlist;

    public PlaylistEvent(List<PlaylistItem> playlist) {
        this.playlist = playlist;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }
}
