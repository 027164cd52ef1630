/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.callbacks;

import com.google.android.exoplayer2.Timeline;

public interface TimelineListener {
    void onTimelineChanged(Timeline timeline, Object manifest);
}
