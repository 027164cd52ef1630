/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.media.adaptive;

public final class QualityLevelFactory {
    private QualityLevelFactory() {
    }

    public static QualityLevel constructAutoQualityLevel() {
        return new QualityLevel(true, 0, 0, 0);
    }

    public static QualityLevel constructSimpleQualityLevel(int width, int height, int bitrate) {
        return new QualityLevel(false, width, height, bitrate);
    }
}
