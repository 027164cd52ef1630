/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.callbacks;

public interface ContentListener {
    void onRenderedFirstFrame();

    void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelWidthHeightRatio);
}
