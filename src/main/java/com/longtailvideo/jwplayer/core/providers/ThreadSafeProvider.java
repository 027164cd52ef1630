/*
 * Wraps a MediaProvider so its methods can be called from JavaScript through a WebView bridge,
 * whose calls arrive on a thread other than the main thread. Commands are posted to the handler
 * and return at once without waiting for the delegate; setFullscreen returns true before its task
 * has run. The float and int position, duration, buffer and tick getters block the caller until
 * the delegate has answered on the handler's thread. Track lists, current audio track, audio flag,
 * provider id and supports call the delegate directly on the calling thread.
 */
package com.longtailvideo.jwplayer.core.providers;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import java.util.concurrent.CountDownLatch;

public final class ThreadSafeProvider implements MediaProvider {
    private final MediaProvider delegate;
    private final Handler mainHandler;

    public ThreadSafeProvider(Handler mainHandler, MediaProvider provider) {
        this.mainHandler = mainHandler;
        this.delegate = provider;
    }

    @JavascriptInterface
    @Override
    public final String getAudioTracks() {
        return delegate.getAudioTracks();
    }

    @JavascriptInterface
    @Override
    public final int getCurrentAudioTrack() {
        return delegate.getCurrentAudioTrack();
    }

    @JavascriptInterface
    @Override
    public final String getQualityLevels() {
        return delegate.getQualityLevels();
    }

    @JavascriptInterface
    @Override
    public final boolean isAudioFile() {
        return delegate.isAudioFile();
    }

    @JavascriptInterface
    @Override
    public final void load(final String providerId, final String itemUrl, final String contentType, final String itemId, final String headers, final boolean hasImaPreRoll,
                           final float position, final boolean preload, final float playbackRate) {
        // Posted in call order, so a later seek or play runs after this load on the handler's
        // thread.
        mainHandler.post(() -> loadDelegate(providerId, itemUrl, contentType, itemId, headers, hasImaPreRoll, position, preload, playbackRate));
    }

    private void loadDelegate(String providerId, String itemUrl, String contentType, String itemId, String headers, boolean hasImaPreRoll,
                              float position, boolean preload, float playbackRate) {
        delegate.load(providerId, itemUrl, contentType, itemId, headers, hasImaPreRoll, position, preload, playbackRate);
    }

    @JavascriptInterface
    @Override
    public final void pause() {
        mainHandler.post(delegate::pause);
    }

    @JavascriptInterface
    @Override
    public final void play() {
        mainHandler.post(delegate::play);
    }

    @JavascriptInterface
    @Override
    public final void seek(final float time) {
        mainHandler.post(() -> seekDelegate(time));
    }

    private void seekDelegate(float time) { delegate.seek(time); }

    @JavascriptInterface
    @Override
    public final void setCurrentAudioTrack(final int track) {
        mainHandler.post(() -> setAudioTrackDelegate(track));
    }

    private void setAudioTrackDelegate(int track) { delegate.setCurrentAudioTrack(track); }

    @JavascriptInterface
    @Override
    public final void setCurrentQuality(final int quality) {
        mainHandler.post(() -> setQualityDelegate(quality));
    }

    private void setQualityDelegate(int quality) { delegate.setCurrentQuality(quality); }

    @JavascriptInterface
    @Override
    public final boolean setFullscreen(final boolean fullscreenState) {
        // Returns true at once; the delegate's own result is not waited for.
        mainHandler.post(() -> setFullscreenDelegate(fullscreenState));
        return true;
    }

    private void setFullscreenDelegate(boolean fullscreenState) { delegate.setFullscreen(fullscreenState); }

    @JavascriptInterface
    @Override
    public final String getProviderId() {
        return delegate.getProviderId();
    }

    @JavascriptInterface
    @Override
    public final void setProviderId(String providerId) {
        mainHandler.post(() -> setProviderIdDelegate(providerId));
    }

    private void setProviderIdDelegate(String providerId) { delegate.setProviderId(providerId); }

    @JavascriptInterface
    @Override
    public final void setSubtitlesTrack(final int index) {
        mainHandler.post(() -> setSubtitlesDelegate(index));
    }

    private void setSubtitlesDelegate(int index) { delegate.setSubtitlesTrack(index); }

    @JavascriptInterface
    @Override
    public final void stop() {
        mainHandler.post(delegate::stop);
    }

    @JavascriptInterface
    @Override
    public final void mute(final boolean state) {
        mainHandler.post(() -> muteDelegate(state));
    }

    private void muteDelegate(boolean state) { delegate.mute(state); }

    @JavascriptInterface
    @Override
    public final boolean supports(String testFile) {
        return delegate.supports(testFile);
    }

    @JavascriptInterface
    @Override
    public final void setPlaybackRate(final float speed) {
        mainHandler.post(() -> setPlaybackRateDelegate(speed));
    }

    private void setPlaybackRateDelegate(float speed) { delegate.setPlaybackRate(speed); }

    @JavascriptInterface
    @Override
    public final float getPositionJS() {
        // Blocks until the handler's thread has read the position, so the delegate is only touched
        // there.
        return runOnMainAndWait(delegate::getPositionJS);
    }

    @JavascriptInterface
    @Override
    public final float getDurationJS() {
        return runOnMainAndWait(delegate::getDurationJS);
    }

    @JavascriptInterface
    @Override
    public final float getCurrentPositionJS() {
        return runOnMainAndWait(delegate::getCurrentPositionJS);
    }

    @JavascriptInterface
    @Override
    public final int getBufferPercentage() {
        // The int result is widened to float by the callable and cast back; whole values such as
        // percentages round-trip exactly.
        return (int) runOnMainAndWait(delegate::getBufferPercentage);
    }

    @JavascriptInterface
    @Override
    public final int getTickInterval() {
        // Goes through the handler like the other numeric getters, though BaseProvider's version
        // returns a constant.
        return (int) runOnMainAndWait(delegate::getTickInterval);
    }

    // Runs the callable on the handler's thread and blocks until it has returned its value
    private float runOnMainAndWait(final FloatCallable floatCallable) {
        // One-slot array lets the posted lambda write the result back; it stays 0 if the wait is
        // interrupted.
        final float[] value = new float[1];
        final CountDownLatch latch = new CountDownLatch(1);
        mainHandler.post(() -> executeAndCount(value, floatCallable, latch));
        try {
            // Must not be called on the handler's own thread, because the posted task could not
            // run while this waits.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return value[0];
    }

    /**
     * Stores the result before counting down, so the waiting thread reads the value after await
     * returns.
     */
    private static void executeAndCount(float[] value, FloatCallable floatCallable, CountDownLatch latch) { value[0] = floatCallable.execute(); latch.countDown(); }

    /**
     * Lets int and float getters share one blocking path, since int results widen to float.
     */
    interface FloatCallable {
        float execute();
    }
}
