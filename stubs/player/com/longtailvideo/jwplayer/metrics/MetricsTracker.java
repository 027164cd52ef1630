/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.metrics;

import android.os.SystemClock;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Times the player's setup steps and reports timings and errors to the player page. */
public class MetricsTracker {
    public final Map<String, TimingEvent> timings = new HashMap<>();
    public final WebViewQueue webViewQueue = new WebViewQueue();
    public String currentMediaId;

    public void startTimer(String name) {
        TimingEvent event = new TimingEvent(name);
        event.startedAt = SystemClock.elapsedRealtime();
        timings.put(name, event);
    }

    public void stopTimer(String name) {
        TimingEvent event = timings.get(name);
        if (event != null) {
            event.time = SystemClock.elapsedRealtime() - event.startedAt;
        }
    }

    public TimingEvent getTimer(String name) {
        return timings.get(name);
    }

    public void recordTiming(TimingEvent event) {
        Map<String, Object> values = new HashMap<>();
        values.put("name", event.name);
        values.put("time", event.time);
        values.put("offset", event.offset);
        values.put("attributes", new JSONObject(event.attributes));
        send("recordTiming", values);
    }

    public void recordError(String kind, int code, String message) {
        Map<String, Object> values = new HashMap<>();
        values.put("kind", kind);
        values.put("code", code);
        values.put("message", message);
        send("recordError", values);
    }

    private void send(String function, Map<String, Object> values) {
        values.put("mediaId", currentMediaId);
        webViewQueue.enqueue(new PendingWebCall("jwMetrics." + function + "(" + new JSONObject(values) + ")"));
    }
}
