/*
 * Robolectric tests for the player providers. ThreadSafeProvider is checked against a recording
 * MediaProvider: commands are posted to the main looper and run there in order, while a position
 * read blocks its thread until the looper answers. The other tests call one HtmlProvider's player
 * callbacks by hand and check the player held by PlayerHost and the calls recorded on the provider
 * and ad listeners.
 */
package com.longtailvideo.jwplayer

import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.SinglePeriodTimeline
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.longtailvideo.jwplayer.configuration.PlayerConfig
import com.longtailvideo.jwplayer.core.PlayerState
import com.longtailvideo.jwplayer.core.ProviderListener
import com.longtailvideo.jwplayer.core.bridge.PlayerEventDispatcher
import com.longtailvideo.jwplayer.core.providers.HtmlProvider
import com.longtailvideo.jwplayer.core.providers.MediaProvider
import com.longtailvideo.jwplayer.core.providers.ThreadSafeProvider
import com.longtailvideo.jwplayer.fullscreen.FullscreenController
import com.longtailvideo.jwplayer.player.PlayerHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ProvidersTest {
    private val main = Handler(Looper.getMainLooper())
    private val host = PlayerHost()
    private val listener = Recorder(ProviderListener::class.java)
    private val ads = Recorder(HtmlProvider.Listener::class.java)
    /**
     * The provider reports to two recorders, one as its provider listener and one as its ad
     * listener, so tests can check both call streams.
     */
    private val provider = HtmlProvider(main, host, PlayerEventDispatcher(), PlayerConfig(), FullscreenController(), ads.proxy, null)
        .apply { setListener(listener.proxy) }

    private fun load(url: String = "https://cdn.example/v.m3u8", headers: String = "{}", position: Float = -1f) =
        provider.load("p1", url, "hls", "Finish line", headers, false, position, false, 1f)

    /**
     * The state is the second argument of each recorded onStateChanged call.
     */
    private fun states() = listener.calls.filter { it.first == "onStateChanged" }.map { it.second[1] }

    @Test
    fun threadSafeProviderPostsCommandsInOrderAndBlocksOnlyForTimings() {
        // The recorder answers 2.5 for getPositionJS and null for every other call.
        val delegate = Recorder(MediaProvider::class.java) { if (it == "getPositionJS") 2.5f else null }
        val safe = ThreadSafeProvider(main, delegate.proxy)
        safe.load("p1", "https://cdn.example/v.m3u8", "hls", "t", "{}", false, 0f, false, 1f)
        safe.play()
        safe.seek(3f)
        assertTrue(safe.setFullscreen(true))
        // Nothing has reached the delegate yet, and setFullscreen has already answered true
        // without waiting for it.
        assertTrue(delegate.calls.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("load", "play", "seek", "setFullscreen"), delegate.names())

        var position = 0f
        val reader = Thread { position = safe.positionJS }.apply { start() }
        // The reader blocks until the main looper runs the position call, so the test keeps idling
        // the looper until that thread ends.
        while (reader.isAlive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        assertEquals(2.5f, position)
        assertEquals(Looper.getMainLooper().thread, delegate.threads.last())
    }

    @Test
    fun loadTakesTheLastSchemeForProtocolRelativeUrlsAndParsesHeadersAndType() {
        // A protocol-relative URL takes the scheme of the last loaded URL, and http when none was
        // loaded before.
        load("//cdn.example/a.m3u8", """{"X-Token":"abc"}""", 12.5f)
        assertEquals("http://cdn.example/a.m3u8", provider.url)
        assertEquals(mapOf("X-Token" to "abc"), provider.httpHeaders)
        assertEquals(C.TYPE_HLS, provider.contentType)
        // The start position is given in seconds: 12.5 becomes 12500 ms on the player.
        assertEquals(12500L, host.player.currentPosition)
        load("https://cdn.example/b.m3u8")
        load("//cdn.example/c.m3u8")
        assertEquals("https://cdn.example/c.m3u8", provider.url)
        assertEquals("https://cdn.example/c.m3u8", host.player.url)
        // supports accepts JSON whose file is an m3u8, rejects an html file, and returns false
        // rather than throwing for text that is not JSON.
        assertTrue(provider.supports("""{"file":"https://cdn.example/c.m3u8"}"""))
        assertFalse(provider.supports("""{"file":"https://cdn.example/page.html"}"""))
        assertFalse(provider.supports("not json"))
    }

    @Test
    fun playPauseAndStopDriveThePlayer() {
        load()
        val player = host.player
        provider.play()
        assertTrue(player.playWhenReady)
        provider.pause()
        assertFalse(player.playWhenReady)
        provider.stop()
        // stop removes the player from the host and resets the position to zero.
        assertNull(host.player)
        assertEquals(0L, provider.position)
    }

    @Test
    fun stateChangesAreReportedLoadedOnce() {
        load()
        // In ExoPlayer 3 is STATE_READY, 2 STATE_BUFFERING and 4 STATE_ENDED; ready with
        // playWhenReady gives PLAYING every time, but onLoaded fires only once.
        provider.onPlaybackStateChanged(true, 3)
        provider.onPlaybackStateChanged(true, 3)
        assertEquals(1, listener.names().count { it == "onLoaded" })
        assertEquals(listOf(PlayerState.PLAYING, PlayerState.PLAYING), states())
        provider.onPlaybackStateChanged(true, 2)
        provider.onPlaybackStateChanged(false, 4)
        assertEquals(listOf(PlayerState.PLAYING, PlayerState.PLAYING, PlayerState.BUFFERING, PlayerState.COMPLETE), states())
        assertTrue(ads.names().contains("onAdReady"))
    }

    @Test
    fun seekCountsNegativePositionsFromTheEndAndReportsTheSeek() {
        load()
        host.player.duration = 60000
        // A negative seek counts back from the duration: 60000 - 10 x 1000 = 50000 ms.
        provider.seek(-10f)
        assertEquals(50000L, host.player.currentPosition)
        provider.onPlaybackStateChanged(true, 3)
        // Once the player is ready, onSeeked carries the item id and the target in seconds, 50.0.
        assertEquals(listOf<Any?>("p1", 50.0), listener.calls.single { it.first == "onSeeked" }.second)
        provider.seek(20f)
        assertEquals(20000L, host.player.currentPosition)
    }

    /** A live DASH window whose default position is the given time. */
    private fun liveTimeline(defaultPositionMs: Long) {
        val manifest = DashManifest(0, C.TIME_UNSET, 0, true, 0, 0, 0, 0, null, null, null, null, emptyList())
        // Timeline positions are in microseconds, hence the default position in milliseconds is
        // multiplied by 1000.
        provider.onTimelineChanged(SinglePeriodTimeline(C.TIME_UNSET, C.TIME_UNSET, 0, defaultPositionMs * 1000,
            true, true, true, manifest, null), manifest)
    }

    @Test
    fun aLongDvrStreamTakesMinus25AsTheLiveEdge() {
        load()
        val player = host.player
        player.duration = 600000
        player.defaultPosition = 590000
        liveTimeline(300000)
        // With a 600000 ms window, the provider reports the duration negated.
        assertEquals(-600000L, provider.duration)
        provider.seek(-25f)
        // Seeking to -25 goes to the player's default position, 590000, not 600000 - 25000 =
        // 575000 as a plain negative seek would, and position then reads -1.
        assertEquals(590000L, player.currentPosition)
        assertEquals(-1L, provider.position)

        liveTimeline(90000)
        // With the timeline's default position at 90000 ms, the same player reports a duration of
        // -1000 instead.
        assertEquals(-1000L, provider.duration)
    }

    @Test
    fun errorsAreReportedButABehindLiveWindowCauseReloads() {
        load()
        val first = host.player
        val failure = IOException("gone")
        provider.onError(failure)
        assertEquals(listOf<Any?>("p1", failure), listener.calls.single { it.first == "onError" }.second)
        // A plain error reaches the provider listener with the item id and is also passed to the
        // ad listener.
        assertEquals("onAdError", ads.names().last())

        // A source failure caused by BehindLiveWindowException is not reported; instead a new
        // player loads the URL first loaded.
        provider.onError(ExoPlaybackException.createForSource(BehindLiveWindowException()))
        assertEquals(1, listener.names().count { it == "onError" })
        assertNotSame(first, host.player)
        assertEquals("https://cdn.example/v.m3u8", host.player.url)
    }
}
