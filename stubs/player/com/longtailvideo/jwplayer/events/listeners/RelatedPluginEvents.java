/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.RelatedCloseEvent;
import com.longtailvideo.jwplayer.events.RelatedOpenEvent;
import com.longtailvideo.jwplayer.events.RelatedPlayEvent;

/** Listener types of the player's events, one method each. */
public interface RelatedPluginEvents {
    interface OnRelatedCloseListener {
        void onRelatedClose(RelatedCloseEvent event);
    }

    interface OnRelatedOpenListener {
        void onRelatedOpen(RelatedOpenEvent event);
    }

    interface OnRelatedPlayListener {
        void onRelatedPlay(RelatedPlayEvent event);
    }
}
