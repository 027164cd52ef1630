/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.metrics;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/** Sends script calls to the player page, holding them until a WebView is attached. */
public class WebViewQueue {
    public WebView webView;
    public final List<PendingWebCall> pending = new ArrayList<>();

    public void enqueue(PendingWebCall call) {
        synchronized (pending) {
            if (webView == null) {
                pending.add(call);
                return;
            }
        }
        dispatch(call);
    }

    public void dispatch(PendingWebCall call) {
        webView.evaluateJavascript(call.script, null);
    }
}
