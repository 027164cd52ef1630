/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.SharingClickEvent;
import com.longtailvideo.jwplayer.events.SharingCloseEvent;
import com.longtailvideo.jwplayer.events.SharingOpenEvent;

/** Listener types of the player's events, one method each. */
public interface SharingPluginEvents {
    interface OnSharingClickListener {
        void onSharingClick(SharingClickEvent event);
    }

    interface OnSharingCloseListener {
        void onSharingClose(SharingCloseEvent event);
    }

    interface OnSharingOpenListener {
        void onSharingOpen(SharingOpenEvent event);
    }
}
