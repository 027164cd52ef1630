/*
 * Checks the bridge classes that carry player events from page script to listeners.
 * PlayerEventDispatcher is fed JSON strings and must parse them, reach each registered listener
 * once and pair errors with exceptions registered beforehand. MainThreadBridge and
 * SafeRegionBridge are called from a background thread through offMainThread and must post onto
 * the main-looper Handler, so nothing arrives until that looper idles. LicenseBridge must write
 * the edition to shared preferences before telling its listener, and Recorder stands in for the
 * sink and listener interfaces.
 */
package com.longtailvideo.jwplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.longtailvideo.jwplayer.core.EventSink
import com.longtailvideo.jwplayer.core.ProviderListener
import com.longtailvideo.jwplayer.core.bridge.LicenseBridge
import com.longtailvideo.jwplayer.core.bridge.MainThreadBridge
import com.longtailvideo.jwplayer.core.bridge.PlayerEventDispatcher
import com.longtailvideo.jwplayer.core.bridge.SafeRegionBridge
import com.longtailvideo.jwplayer.events.ErrorEvent
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents
import com.longtailvideo.jwplayer.license.License
import com.longtailvideo.jwplayer.license.data.LicenseEdition
import com.longtailvideo.jwplayer.license.data.LicenseStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** Records every call made on an interface, with the thread it came on. */
class Recorder<T>(type: Class<T>, answer: (String) -> Any? = { null }) {
    // Each entry pairs a method name with its arguments, empty when the call had none; threads
    // holds the calling thread at the same index.
    val calls = mutableListOf<Pair<String, List<Any?>>>()
    val threads = mutableListOf<Thread>()
    @Suppress("UNCHECKED_CAST")
    val proxy: T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        synchronized(calls) {
            calls.add(method.name to (args?.toList() ?: emptyList()))
            threads.add(Thread.currentThread())
        }
        // A null from answer falls back to a zero value for primitive return types, because a
        // proxy returning null where a primitive is declared throws on unboxing; reference types
        // get null.
        answer(method.name) ?: when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            java.lang.Float.TYPE -> 0f
            java.lang.Long.TYPE -> 0L
            java.lang.Double.TYPE -> 0.0
            else -> null
        }
    } as T

    // A snapshot of the method names, taken under the same lock.
    fun names() = synchronized(calls) { calls.map { it.first } }
}

/**
 * Runs block on a new thread and joins it, so every call it makes has been issued before the
 * caller goes on.
 */
fun offMainThread(block: () -> Unit) = Thread(block).apply { start(); join() }

@RunWith(RobolectricTestRunner::class)
class BridgesTest {
    /**
     * The Handler the bridges post to; under Robolectric its queued work runs only when the main
     * looper is idled.
     */
    private val main = Handler(Looper.getMainLooper())

    @Test
    fun dispatcherDeliversEachEventToItsListenersResolvedFirst() {
        val dispatcher = PlayerEventDispatcher()
        var fullscreen: Boolean? = null
        val playlists = mutableListOf<List<String>>()
        var captions: List<String>? = null
        dispatcher.addFullscreenListener { fullscreen = it.fullscreen }
        dispatcher.addPlaylistListener { e -> playlists.add(e.playlist.map { it.file }) }
        dispatcher.addCaptionsListListener { e -> captions = e.tracks.map { it.file } }
        dispatcher.onFullscreen("""{"fullscreen":true}""")
        // Protocol-relative file urls starting with // come back with https: in front, in
        // playlists, playlist items and caption tracks alike.
        dispatcher.onPlaylist("""[{"file":"//cdn.example/a.m3u8","mediaid":"m1"},{"file":"https://cdn.example/b.mp4"}]""")
        dispatcher.onCaptionsList("""[{"file":"//cdn.example/en.vtt","label":"English","kind":"captions"}]""")
        assertEquals(true, fullscreen)
        assertEquals(listOf(listOf("https://cdn.example/a.m3u8", "https://cdn.example/b.mp4")), playlists)
        assertEquals(listOf("https://cdn.example/en.vtt"), captions)

        var mediaId: String? = null
        dispatcher.addPlaylistItemListener { mediaId = it.playlistItem.mediaId + " " + it.playlistItem.file }
        dispatcher.onPlaylistItem("""{"index":0,"item":{"mediaid":"m2","file":"//cdn.example/c.m3u8"}}""")
        assertEquals("m2 https://cdn.example/c.m3u8", mediaId)

        // The page script reaches a warning, as every other event, through the bridge's annotation.
        var warning: String? = null
        dispatcher.addWarningListener { warning = it.message }
        dispatcher.onWarning("""{"message":"slow network"}""")
        assertEquals("slow network", warning)
        assertTrue(PlayerEventDispatcher::class.java.getMethod("onWarning", String::class.java).isAnnotationPresent(JavascriptInterface::class.java))
    }

    @Test
    fun dispatcherAddsAListenerOnceAndRemoveSaysWhetherItWasThere() {
        val dispatcher = PlayerEventDispatcher()
        var plays = 0
        val listener = VideoPlayerEvents.OnPlayListener { plays++ }
        dispatcher.addPlayListener(listener)
        // Adding the same listener twice registers it once, so one play event counts one; remove
        // returns true only the first time.
        dispatcher.addPlayListener(listener)
        dispatcher.onPlay("{}")
        assertEquals(1, plays)
        assertTrue(dispatcher.removePlayListener(listener))
        assertFalse(dispatcher.removePlayListener(listener))
        dispatcher.onPlay("{}")
        assertEquals(1, plays)
    }

    @Test
    fun dispatcherDeliversARegisteredExceptionOnceAndIgnoresMalformedJson() {
        val dispatcher = PlayerEventDispatcher()
        val errors = mutableListOf<ErrorEvent>()
        dispatcher.addErrorListener { errors.add(it) }
        val first = IllegalStateException("first")
        // Exceptions get ids 0, 1 and so on in registration order, and null gets -1; an error
        // naming id 0 carries that exception the first time and none the second, so a registered
        // exception is handed out once.
        assertEquals(0, dispatcher.registerException(first))
        assertEquals(1, dispatcher.registerException(IllegalStateException("second")))
        assertEquals(-1, dispatcher.registerException(null))
        dispatcher.onError("""{"message":"broken","exceptionIdentifier":0}""")
        dispatcher.onError("""{"message":"again","exceptionIdentifier":0}""")
        assertEquals(listOf("broken", "again"), errors.map { it.message })
        assertSame(first, errors[0].exception)
        assertNull(errors[1].exception)

        // Malformed JSON in onError is dropped without an event or an exception, whereas
        // onFullscreen throws IllegalArgumentException before any listener runs.
        dispatcher.onError("not json")
        assertEquals(2, errors.size)
        var fullscreens = 0
        dispatcher.addFullscreenListener { fullscreens++ }
        try {
            dispatcher.onFullscreen("not json")
            fail("malformed JSON made an event")
        } catch (e: IllegalArgumentException) {
            assertEquals(0, fullscreens)
        }
    }

    @Test
    fun mainThreadBridgeHandsEventsToTheSinkOnTheHandlersThreadInOrder() {
        val sink = Recorder(EventSink::class.java)
        val bridge = MainThreadBridge(main, sink.proxy)
        offMainThread {
            bridge.onPlay("""{"a":1}""")
            bridge.onControlBarVisibilityChanged(true)
            bridge.onPause("""{"b":2}""")
        }
        // Nothing reaches the sink until the main looper idles; then the three calls arrive in the
        // order they were made, all on the main thread.
        assertTrue(sink.calls.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onPlay" to listOf<Any?>("""{"a":1}"""), "onControlBarVisibilityChanged" to listOf<Any?>(true),
            "onPause" to listOf<Any?>("""{"b":2}""")), sink.calls)
        assertTrue(sink.threads.all { it === Looper.getMainLooper().thread })
    }

    @Test
    fun licenseBridgeStoresTheEditionThenTellsTheListener() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = context.getSharedPreferences(LicenseStore.PREFS, Context.MODE_PRIVATE)
        val bridge = LicenseBridge(context)
        val licenses = mutableListOf<License>()
        var ready = false
        bridge.listener = object : LicenseBridge.LicenseListener {
            override fun onPlayerReady() { ready = true }
            override fun onLicenseStored(license: License) {
                // Checked inside the callback: the edition must already be in preferences when the
                // listener hears of it.
                assertEquals(license.edition.name, prefs.getString("edition", null))
                licenses.add(license)
            }
        }
        bridge.storeKeyInformation("ads", "key-token", 1893456000000L)
        assertEquals(LicenseEdition.LEGACY_ADS, licenses.single().edition)
        assertEquals(1893456000000L, prefs.getLong("expiration", 0))
        // The name "Premium" maps to PREMIUM despite the different case.
        bridge.storeKeyInformation("Premium", "key-token", 5L)
        assertEquals(LicenseEdition.PREMIUM, licenses.last().edition)

        try {
            // An unknown edition throws IllegalArgumentException and leaves both the stored
            // edition and the listener untouched.
            bridge.storeKeyInformation("golden", "key-token", 9L)
            fail("an unknown edition was accepted")
        } catch (e: IllegalArgumentException) {
            assertEquals("PREMIUM", prefs.getString("edition", null))
            assertEquals(2, licenses.size)
        }
        bridge.onReady()
        assertTrue(ready)
    }

    @Test
    fun safeRegionBridgePassesTheValueOnTheHandlersThread() {
        val listener = Recorder(ProviderListener::class.java)
        val bridge = SafeRegionBridge(main)
        bridge.listener = listener.proxy
        // The safe-region JSON is passed on as the same string, unparsed, and only on the main
        // thread.
        offMainThread { bridge.onSafeRegion("""{"x":0,"y":10}""") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("setSafeRegion" to listOf<Any?>("""{"x":0,"y":10}""")), listener.calls)
        assertSame(Looper.getMainLooper().thread, listener.threads.single())
    }
}
