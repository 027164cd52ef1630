/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.core.providers;

/** The media provider API that the player page calls. */
public interface MediaProvider {
    String getAudioTracks();

    int getCurrentAudioTrack();

    String getQualityLevels();

    boolean isAudioFile();

    void load(String providerId, String itemUrl, String contentType, String itemId, String headers, boolean hasImaPreRoll,
              float position, boolean preload, float playbackRate);

    void pause();

    void play();

    void seek(float position);

    void setCurrentAudioTrack(int index);

    void setCurrentQuality(int index);

    boolean setFullscreen(boolean fullscreen);

    String getProviderId();

    void setProviderId(String providerId);

    void setSubtitlesTrack(int index);

    void stop();

    void mute(boolean state);

    boolean supports(String json);

    void setPlaybackRate(float speed);

    float getPositionJS();

    float getDurationJS();

    float getCurrentPositionJS();

    int getBufferPercentage();

    int getTickInterval();
}
