/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.core;

/** The player page's events, one method each. */
public interface EventSink {
    void onReady(String paramsJsonStr);

    void onSetupError(String paramsJsonStr);

    void onPlaylist(String paramsJsonStr);

    void onPlaylistItem(String paramsJsonStr);

    void onPlay(String paramsJsonStr);

    void onPause(String paramsJsonStr);

    void onBuffer(String paramsJsonStr);

    void onIdle(String paramsJsonStr);

    void onError(String paramsJsonStr);

    void onWarning(String paramsJsonStr);

    void onSeek(String paramsJsonStr);

    void onTime(String paramsJsonStr);

    void onFullscreen(String paramsJsonStr);

    void onLevels(String paramsJsonStr);

    void onLevelsChanged(String paramsJsonStr);

    void onVisualQuality(String paramsJsonStr);

    void onAudioTracks(String paramsJsonStr);

    void onAudioTrackChanged(String paramsJsonStr);

    void onMute(String paramsJsonStr);

    void onCaptionsList(String paramsJsonStr);

    void onCaptionsChanged(String paramsJsonStr);

    void onAdClick(String paramsJsonStr);

    void onAdComplete(String paramsJsonStr);

    void onAdSkipped(String paramsJsonStr);

    void onAdError(String paramsJsonStr);

    void onAdImpression(String paramsJsonStr);

    void onAdTime(String paramsJsonStr);

    void onAdBreakStart(String paramsJsonStr);

    void onAdBreakEnd(String paramsJsonStr);

    void onAdPause(String paramsJsonStr);

    void onAdPlay(String paramsJsonStr);

    void onAdSchedule(String paramsJsonStr);

    void onMeta(String paramsJsonStr);

    void onPlaylistComplete(String paramsJsonStr);

    void onComplete(String paramsJsonStr);

    void onBeforePlay(String paramsJsonStr);

    void onBeforeComplete(String paramsJsonStr);

    void onFirstFrame(String paramsJsonStr);

    void onSeeked(String paramsJsonStr);

    void onDisplayClick(String paramsJsonStr);

    void onAdRequest(String paramsJsonStr);

    void onAdStarted(String paramsJsonStr);

    void onRelatedOpen(String paramsJsonStr);

    void onRelatedClose(String paramsJsonStr);

    void onRelatedPlay(String paramsJsonStr);

    void onSharingOpen(String paramsJsonStr);

    void onSharingClose(String paramsJsonStr);

    void onSharingClick(String paramsJsonStr);

    void onControls(String paramsJsonStr);

    void onBufferChange(String paramsJsonStr);

    void onAdCompanions(String paramsJsonStr);

    void onControlBarVisibilityChanged(boolean visible);

    void onPlaybackRateChanged(String paramsJsonStr);
}
