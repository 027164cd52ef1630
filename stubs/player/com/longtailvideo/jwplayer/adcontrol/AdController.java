/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.adcontrol;

/**
 * The ad service's controller. Ads are not rebuilt: this stand-in holds the current ad and notes
 * when content is finished.
 */
public class AdController {
    public AdsLoader adsLoader;
    public Ad currentAd;
    public AdPlayback adPlayback;
    public boolean contentFinished;

    public void finishContent() {
        contentFinished = true;
    }

    public interface AdsLoader {
        void contentComplete();
    }

    public interface Ad {
        void onContentComplete();

        boolean isPlaying();

        boolean isPending();

        boolean isComplete();
    }

    public interface AdPlayback {
        void resume();
    }
}
