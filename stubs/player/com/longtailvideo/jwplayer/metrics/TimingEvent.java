/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.metrics;

import java.util.HashMap;
import java.util.Map;

/** A named timing: its measured time and an offset, both in milliseconds, with attributes. */
public class TimingEvent {
    public final String name;
    public final Map<String, String> attributes = new HashMap<>();
    public long startedAt;
    public long time;
    public long offset;

    public TimingEvent(String name) {
        this.name = name;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }
}
