/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.adcontrol;

/** Several ads played as one break; its state is set by the ad service. */
public class AdPod implements AdController.Ad {
    public boolean playing;
    public boolean pending;
    public boolean complete;
    public boolean contentComplete;

    @Override
    public void onContentComplete() {
        contentComplete = true;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }
}
