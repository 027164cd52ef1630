package com.lanvetia

import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.lanvetia.backend.BackendServer
import com.lanvetia.rest.LanvetiaClient
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/**
 * Starts a fresh backend stand-in on 127.0.0.1 for each test and points the app at it. WorkManager
 * is initialised by hand, as the manifest's initializer would on a device: the host does not run it.
 */
class TestBackend : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer(0)
        System.setProperty("lanvetia.api.url", server.apiUrl())
        System.setProperty("lanvetia.media.url", server.mediaUrl())
        // As on a device, so that Retrofit delivers callbacks on the main thread.
        System.setProperty("java.vm.name", "Dalvik")
        LanvetiaClient.retofit = null
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(RuntimeEnvironment.getApplication(),
            Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
    }

    override fun after() {
        server.stop()
    }

    val store get() = server.store
}

/** Runs the main looper until the condition holds (network replies arrive on other threads). */
fun waitFor(what: String = "condition", timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}
