/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.core;

/** What a media provider reports to the player. */
public interface ProviderListener {
    void setSafeRegion(String value);

    void onProviderReady();

    void onSeeked(String providerId, double positionSeconds);

    void onLoaded(String providerId);

    void onStateChanged(String providerId, PlayerState state);

    void setPlaying(boolean playing);

    void onError(String providerId, Exception e);

    void onDefaultPosition(String providerId, double seconds);

    void onPlaybackRateChanged(String providerId, float rate);

    void onQualityLevels(String providerId, String levelsJson);

    void onAudioTracks(String providerId, String tracksJson, int selectedIndex);

    void onCaptionsList(String providerId, String captionsJson, int selectedIndex);
}
