/*
 * Robolectric tests for how PlayerMetrics turns player and ad callbacks into named timers and JSON
 * calls queued on a MetricsTracker, and for a few classes that deal with the device. The metrics
 * tests call PlayerMetrics and move Robolectric's clock with advance. They then read either a
 * timer by name or the objects parsed from the tracker's pending WebView scripts. The device tests
 * build a real Activity or views and check what Android sees instead: the requested orientation,
 * the listeners registered with the shadow SensorManager, and the surface callbacks a listener
 * hears.
 */
package com.longtailvideo.jwplayer

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.SurfaceTexture
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Surface
import android.webkit.WebView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.longtailvideo.jwplayer.core.source.SourceErrorEvent
import com.longtailvideo.jwplayer.events.PlaylistItemEvent
import com.longtailvideo.jwplayer.events.SetupErrorEvent
import com.longtailvideo.jwplayer.fullscreen.orientation.OrientationLock
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem
import com.longtailvideo.jwplayer.metrics.MetricsTracker
import com.longtailvideo.jwplayer.metrics.PlayerMetrics
import com.longtailvideo.jwplayer.player.surface.SurfaceVideoView
import com.longtailvideo.jwplayer.player.surface.TextureVideoView
import com.longtailvideo.jwplayer.player.video.SurfaceStateListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MetricsAndDeviceTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty queue and no
     * timers.
     */
    private val tracker = MetricsTracker()
    private val metrics = PlayerMetrics(tracker)

    /** The values of the calls queued for the player page. */
    private fun queued() = tracker.webViewQueue.pending.map { JSONObject(it.script.substringAfter("(").substringBeforeLast(")")) }
    /**
     * Codes of the matching calls in queue order; getInt throws if a matching call has no code.
     */
    private fun errors(kind: String) = queued().filter { it.optString("kind") == kind }.map { it.getInt("code") }
    /**
     * Moves Robolectric's system clock forward by exactly this many milliseconds.
     */
    private fun advance(ms: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(ms))

    @Test
    fun ssIsTheRawTimeToAdReadyLessAdTimeAndRecordedOnce() {
        // Worked numbers: 3000 + 1200 + 2000 = 6200 ms pass from here to onAdReady, 1200 of them
        // between onAdStart and onAdEnd, so the single ss entry is expected at 5000.
        metrics.onAdComplete()
        advance(3000)
        metrics.onAdStart()
        advance(1200)
        metrics.onAdEnd()
        advance(2000)
        metrics.onAdReady()
        metrics.onAdReady()
        val ss = queued().filter { it.getString("name") == "ss" }
        assertEquals(1, ss.size)
        assertEquals(6200L - 1200L, ss.single().getLong("offset"))
    }

    @Test
    fun errorsAreRecordedWithTheirCodes() {
        val http = HttpDataSource.InvalidResponseCodeException(404, null, emptyMap(), DataSpec(android.net.Uri.EMPTY))
        val decoder = MediaCodecRenderer.DecoderInitializationException(Format.Builder().build(), null, false, 0)
        for (e in listOf<Exception>(ExoPlaybackException.createForSource(http), ExoPlaybackException.createForSource(ParserException("bad")),
            ExoPlaybackException.createForSource(IOException("io")), ExoPlaybackException.createForRenderer(decoder),
            IllegalArgumentException("arg"), IllegalStateException("other"))) metrics.onAdError(e)
        // Expected codes follow the inputs in order: HTTP response-code failure 100, parser
        // failure 105, plain IOException 106, decoder initialisation 107, IllegalArgumentException
        // 108, and any other exception -1.
        assertEquals(listOf(100, 105, 106, 107, 108, -1), errors("spe"))

        // Source error types 1 to 5 are expected as 100 to 104, the unlisted 9 as -1, and the
        // setup error as 300.
        for (type in listOf(1, 2, 3, 4, 5, 9)) metrics.onSourceError(SourceErrorEvent(type))
        metrics.onSetupError(SetupErrorEvent("no licence"))
        assertEquals(listOf(100, 101, 102, 103, 104, -1, 300), errors("sse"))
        // The setup error is the newest queued call, and its text is carried in the message field.
        assertEquals("no licence", queued().last().getString("message"))
    }

    @Test
    fun pauseTimeIsLeftOutOfEveryTiming() {
        metrics.onAdComplete()
        metrics.onSetupComplete()
        metrics.onResume()
        assertEquals(0L, tracker.getTimer("se").offset)
        metrics.onPause()
        advance(3000)
        metrics.onResume()
        // The 3000 ms spent between onPause and onResume is expected as the offset of both the
        // raw-ttff and se timers.
        assertEquals(3000L, tracker.getTimer("raw-ttff").offset)
        assertEquals(3000L, tracker.getTimer("se").offset)
    }

    @Test
    fun userTriggersAreMappedOntoTheSetupTiming() {
        // Before onSetupComplete there is no se timer, and a trigger does not create one.
        metrics.recordUserTrigger(2)
        assertNull(tracker.getTimer("se"))
        metrics.onSetupComplete()
        // Inputs map to the ut attribute as 0 to "0", 2 to "1", 3 to "3", 4 to "2" and 5 to "4",
        // each call replacing the previous value.
        for ((input, code) in listOf<Pair<Byte, String?>>(0.toByte() to "0", 2.toByte() to "1", 3.toByte() to "3", 4.toByte() to "2", 5.toByte() to "4")) {
            metrics.recordUserTrigger(input)
            assertEquals(code, tracker.getTimer("se").attributes["ut"])
        }
        // Input 1 leaves the attribute unchanged, still "4" from input 5.
        metrics.recordUserTrigger(1)
        assertEquals("4", tracker.getTimer("se").attributes["ut"])
    }

    @Test
    fun queuedCallsAreFlushedWhenTheWebViewIsAttached() {
        // The playlist item alone queues nothing; the single entry is the later setup error, and
        // it carries the item's media id.
        metrics.onPlaylistItem(PlaylistItemEvent(PlaylistItem.fromJson(JSONObject("""{"mediaid":"m7"}"""))))
        metrics.onSetupError(SetupErrorEvent("failed"))
        assertEquals(1, tracker.webViewQueue.pending.size)
        assertEquals("m7", queued().single().getString("mediaId"))
        val webView = WebView(RuntimeEnvironment.getApplication())
        // Attaching evaluates the pending scripts on the WebView and empties the queue; the shadow
        // keeps the last evaluated script.
        metrics.attachWebView(webView)
        assertTrue(tracker.webViewQueue.pending.isEmpty())
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("failed"))
    }

    @Test
    fun orientationLockLocksAndReleasesWhenTheDeviceTurnsToMatch() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val lock = OrientationLock(activity, Handler(Looper.getMainLooper()))
        // Landscape picks reverse or normal landscape from the display's current rotation: 270
        // gives reverse, 0 gives normal.
        lock.setLandscape(false)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        ShadowDisplay.getDefaultDisplay().let { shadowOf(it).setRotation(Surface.ROTATION_270) }
        lock.setLandscape(true)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.requestedOrientation)
        ShadowDisplay.getDefaultDisplay().let { shadowOf(it).setRotation(Surface.ROTATION_0) }
        lock.setLandscape(true)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        // Auto-rotate off: turning the device keeps the lock.
        lock.orientationListener.onOrientationChanged(90)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        // Turning auto-rotate on through the system setting lets the same kind of readings release
        // the lock.
        Settings.System.putInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
        lock.orientationListener.onOrientationChanged(10)
        lock.orientationListener.onOrientationChanged(90)
        // 150 ms after the readings the lock still holds, and by 250 ms it is released to
        // unspecified, so the release waits on the main looper for a delay between those two
        // times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun orientationLockDisabledSkipsOneListening() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        // An accelerometer must exist in the shadow SensorManager for listener registration to be
        // visible.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val lock = OrientationLock(Robolectric.buildActivity(Activity::class.java).setup().get(), Handler(Looper.getMainLooper()))
        lock.setEnabled(false)
        lock.setLandscape(true)
        // While the lock is disabled, setLandscape registers no sensor listener; the later
        // resume() registers exactly one.
        assertTrue(shadowOf(sensors).listeners.isEmpty())
        lock.resume()
        assertEquals(1, shadowOf(sensors).listeners.size)
    }

    @Test
    fun videoSurfacesTellTheirListenerWhenReadyAndDestroyed() {
        val context = RuntimeEnvironment.getApplication()
        val heard = mutableListOf<String>()
        val listener = object : SurfaceStateListener {
            override fun onSurfaceReady() { heard.add("ready") }
            override fun onSurfaceDestroyed() { heard.add("destroyed") }
        }
        val surfaceView = SurfaceVideoView(context)
        surfaceView.setSurfaceReadyListener(listener)
        surfaceView.surfaceCreated(surfaceView.holder)
        surfaceView.surfaceDestroyed(surfaceView.holder)
        val textureView = TextureVideoView(context)
        textureView.setSurfaceReadyListener(listener)
        val texture = SurfaceTexture(0)
        textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, 16, 9)
        // Returning true tells TextureView that it releases the SurfaceTexture itself.
        assertTrue(textureView.surfaceTextureListener!!.onSurfaceTextureDestroyed(texture))
        // Both views report to the same listener, so the four events come out in call order.
        assertEquals(listOf("ready", "destroyed", "ready", "destroyed"), heard)

        // A Surface wraps one texture: once that texture is gone, the next texture gets a new one.
        textureView.setSurfaceTexture(SurfaceTexture(1))
        val first = textureView.surface
        assertSame(first, textureView.surface)
        textureView.surfaceTextureListener!!.onSurfaceTextureDestroyed(textureView.surfaceTexture!!)
        assertNotSame(first, textureView.surface)
    }
}
