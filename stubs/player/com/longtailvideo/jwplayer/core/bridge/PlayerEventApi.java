/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.core.bridge;

import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.RelatedPluginEvents;
import com.longtailvideo.jwplayer.events.listeners.SharingPluginEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/** Registration of event listeners and the Java-side error entry points. */
public interface PlayerEventApi {
    void dispatchError(String message, Exception exception);

    int registerException(Exception exception);

    void addReadyListener(VideoPlayerEvents.OnReadyListener listener);

    boolean removeReadyListener(VideoPlayerEvents.OnReadyListener listener);

    void addSetupErrorListener(VideoPlayerEvents.OnSetupErrorListener listener);

    boolean removeSetupErrorListener(VideoPlayerEvents.OnSetupErrorListener listener);

    void addPlaylistListener(VideoPlayerEvents.OnPlaylistListener listener);

    boolean removePlaylistListener(VideoPlayerEvents.OnPlaylistListener listener);

    void addPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener);

    boolean removePlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener);

    void addPlayListener(VideoPlayerEvents.OnPlayListener listener);

    boolean removePlayListener(VideoPlayerEvents.OnPlayListener listener);

    void addPauseListener(VideoPlayerEvents.OnPauseListener listener);

    boolean removePauseListener(VideoPlayerEvents.OnPauseListener listener);

    void addBufferListener(VideoPlayerEvents.OnBufferListener listener);

    boolean removeBufferListener(VideoPlayerEvents.OnBufferListener listener);

    void addIdleListener(VideoPlayerEvents.OnIdleListener listener);

    boolean removeIdleListener(VideoPlayerEvents.OnIdleListener listener);

    void addErrorListener(VideoPlayerEvents.OnErrorListener listener);

    boolean removeErrorListener(VideoPlayerEvents.OnErrorListener listener);

    void addSeekListener(VideoPlayerEvents.OnSeekListener listener);

    boolean removeSeekListener(VideoPlayerEvents.OnSeekListener listener);

    void addTimeListener(VideoPlayerEvents.OnTimeListener listener);

    boolean removeTimeListener(VideoPlayerEvents.OnTimeListener listener);

    void addFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener);

    boolean removeFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener);

    void addLevelsListener(VideoPlayerEvents.OnLevelsListener listener);

    boolean removeLevelsListener(VideoPlayerEvents.OnLevelsListener listener);

    void addLevelsChangedListener(VideoPlayerEvents.OnLevelsChangedListener listener);

    boolean removeLevelsChangedListener(VideoPlayerEvents.OnLevelsChangedListener listener);

    void addVisualQualityListener(VideoPlayerEvents.OnVisualQualityListener listener);

    boolean removeVisualQualityListener(VideoPlayerEvents.OnVisualQualityListener listener);

    void addAudioTracksListener(VideoPlayerEvents.OnAudioTracksListener listener);

    boolean removeAudioTracksListener(VideoPlayerEvents.OnAudioTracksListener listener);

    void addMuteListener(VideoPlayerEvents.OnMuteListener listener);

    boolean removeMuteListener(VideoPlayerEvents.OnMuteListener listener);

    void addAudioTrackChangedListener(VideoPlayerEvents.OnAudioTrackChangedListener listener);

    boolean removeAudioTrackChangedListener(VideoPlayerEvents.OnAudioTrackChangedListener listener);

    void addCaptionsListListener(VideoPlayerEvents.OnCaptionsListListener listener);

    boolean removeCaptionsListListener(VideoPlayerEvents.OnCaptionsListListener listener);

    void addCaptionsChangedListener(VideoPlayerEvents.OnCaptionsChangedListener listener);

    boolean removeCaptionsChangedListener(VideoPlayerEvents.OnCaptionsChangedListener listener);

    void addAdClickListener(AdvertisingEvents.OnAdClickListener listener);

    boolean removeAdClickListener(AdvertisingEvents.OnAdClickListener listener);

    void addAdCompleteListener(AdvertisingEvents.OnAdCompleteListener listener);

    boolean removeAdCompleteListener(AdvertisingEvents.OnAdCompleteListener listener);

    void addAdSkippedListener(AdvertisingEvents.OnAdSkippedListener listener);

    boolean removeAdSkippedListener(AdvertisingEvents.OnAdSkippedListener listener);

    void addAdErrorListener(AdvertisingEvents.OnAdErrorListener listener);

    boolean removeAdErrorListener(AdvertisingEvents.OnAdErrorListener listener);

    void addAdImpressionListener(AdvertisingEvents.OnAdImpressionListener listener);

    boolean removeAdImpressionListener(AdvertisingEvents.OnAdImpressionListener listener);

    void addAdTimeListener(AdvertisingEvents.OnAdTimeListener listener);

    boolean removeAdTimeListener(AdvertisingEvents.OnAdTimeListener listener);

    void addAdBreakStartListener(AdvertisingEvents.OnAdBreakStartListener listener);

    boolean removeAdBreakStartListener(AdvertisingEvents.OnAdBreakStartListener listener);

    void addAdBreakEndListener(AdvertisingEvents.OnAdBreakEndListener listener);

    boolean removeAdBreakEndListener(AdvertisingEvents.OnAdBreakEndListener listener);

    void addAdPauseListener(AdvertisingEvents.OnAdPauseListener listener);

    boolean removeAdPauseListener(AdvertisingEvents.OnAdPauseListener listener);

    void addAdPlayListener(AdvertisingEvents.OnAdPlayListener listener);

    boolean removeAdPlayListener(AdvertisingEvents.OnAdPlayListener listener);

    void addAdScheduleListener(AdvertisingEvents.OnAdScheduleListener listener);

    boolean removeAdScheduleListener(AdvertisingEvents.OnAdScheduleListener listener);

    void addMetaListener(VideoPlayerEvents.OnMetaListener listener);

    boolean removeMetaListener(VideoPlayerEvents.OnMetaListener listener);

    void addPlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener);

    boolean removePlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener);

    void addCompleteListener(VideoPlayerEvents.OnCompleteListener listener);

    boolean removeCompleteListener(VideoPlayerEvents.OnCompleteListener listener);

    void addBeforePlayListener(AdvertisingEvents.OnBeforePlayListener listener);

    boolean removeBeforePlayListener(AdvertisingEvents.OnBeforePlayListener listener);

    void addBeforeCompleteListener(AdvertisingEvents.OnBeforeCompleteListener listener);

    boolean removeBeforeCompleteListener(AdvertisingEvents.OnBeforeCompleteListener listener);

    void addFirstFrameListener(VideoPlayerEvents.OnFirstFrameListener listener);

    boolean removeFirstFrameListener(VideoPlayerEvents.OnFirstFrameListener listener);

    void addSeekedListener(VideoPlayerEvents.OnSeekedListener listener);

    boolean removeSeekedListener(VideoPlayerEvents.OnSeekedListener listener);

    void addDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener);

    boolean removeDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener);

    void addAdRequestListener(AdvertisingEvents.OnAdRequestListener listener);

    boolean removeAdRequestListener(AdvertisingEvents.OnAdRequestListener listener);

    void addAdStartedListener(AdvertisingEvents.OnAdStartedListener listener);

    boolean removeAdStartedListener(AdvertisingEvents.OnAdStartedListener listener);

    void addControlsListener(VideoPlayerEvents.OnControlsListener listener);

    boolean removeControlsListener(VideoPlayerEvents.OnControlsListener listener);

    void addControlBarVisibilityListener(VideoPlayerEvents.OnControlBarVisibilityListener listener);

    boolean removeControlBarVisibilityListener(VideoPlayerEvents.OnControlBarVisibilityListener listener);

    void addBufferChangeListener(VideoPlayerEvents.OnBufferChangeListener listener);

    boolean removeBufferChangeListener(VideoPlayerEvents.OnBufferChangeListener listener);

    void addAdCompanionsListener(AdvertisingEvents.OnAdCompanionsListener listener);

    boolean removeAdCompanionsListener(AdvertisingEvents.OnAdCompanionsListener listener);

    void addRelatedOpenListener(RelatedPluginEvents.OnRelatedOpenListener listener);

    boolean removeRelatedOpenListener(RelatedPluginEvents.OnRelatedOpenListener listener);

    void addRelatedCloseListener(RelatedPluginEvents.OnRelatedCloseListener listener);

    boolean removeRelatedCloseListener(RelatedPluginEvents.OnRelatedCloseListener listener);

    void addRelatedPlayListener(RelatedPluginEvents.OnRelatedPlayListener listener);

    boolean removeRelatedPlayListener(RelatedPluginEvents.OnRelatedPlayListener listener);

    void addSharingOpenListener(SharingPluginEvents.OnSharingOpenListener listener);

    boolean removeSharingOpenListener(SharingPluginEvents.OnSharingOpenListener listener);

    void addSharingCloseListener(SharingPluginEvents.OnSharingCloseListener listener);

    boolean removeSharingCloseListener(SharingPluginEvents.OnSharingCloseListener listener);

    void addSharingClickListener(SharingPluginEvents.OnSharingClickListener listener);

    boolean removeSharingClickListener(SharingPluginEvents.OnSharingClickListener listener);

    void addPlaybackRateChangedListener(VideoPlayerEvents.OnPlaybackRateChangedListener listener);

    boolean removePlaybackRateChangedListener(VideoPlayerEvents.OnPlaybackRateChangedListener listener);

    void addWarningListener(VideoPlayerEvents.OnWarningListener listener);

    boolean removeWarningListener(VideoPlayerEvents.OnWarningListener listener);
}
