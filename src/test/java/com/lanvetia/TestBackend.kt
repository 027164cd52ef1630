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
        LanvetiaClient.retrofit = null
        // FileProvider keeps its roots for the process; each test here has its own external storage.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        // The host lists the app's own process, as a device does: WorkManager schedules only there.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(android.app.ActivityManager::class.java)).setProcesses(listOf(
            android.app.ActivityManager.RunningAppProcessInfo(app.packageName, android.os.Process.myPid(), null)))
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app,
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

/** Signs the user in as the app stores a sign-in: the backend's token in the app's preferences. */
fun TestBackend.signIn(email: String, password: String): String {
    val token = store.login(email, password)!!
    val app = RuntimeEnvironment.getApplication()
    app.getSharedPreferences(app.getString(R.string.prefs), android.content.Context.MODE_PRIVATE).edit()
        .putString(app.getString(R.string.pref_token), token).commit()
    return token
}

/** The dialog shown last, with its title. */
fun latestDialog(): android.app.Dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()

/** The title of the dialog shown last; null while none has been shown. */
fun dialogTitle(): String? = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.title()

fun android.app.Dialog.title(): String = when (this) {
    is androidx.appcompat.app.AlertDialog -> findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    else -> org.robolectric.Shadows.shadowOf(this as android.app.AlertDialog).title.toString()
}

fun android.app.Dialog.message(): String = when (this) {
    is androidx.appcompat.app.AlertDialog -> findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
    else -> org.robolectric.Shadows.shadowOf(this as android.app.AlertDialog).message.toString()
}

/** Presses a button; dialogs run its listener from the main looper. */
fun android.app.Dialog.press(which: Int, run: Boolean = true) {
    when (this) {
        is androidx.appcompat.app.AlertDialog -> getButton(which).performClick()
        else -> (this as android.app.AlertDialog).getButton(which).performClick()
    }
    if (run) shadowOf(Looper.getMainLooper()).idle()
}

/** Titles of the rows a list shows. */
fun androidx.recyclerview.widget.RecyclerView.titles(): List<String> {
    measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.AT_MOST))
    layout(0, 0, 480, measuredHeight)
    return (0 until childCount).map { getChildAt(it).findViewById<android.widget.TextView>(R.id.tvTitle).text.toString() }
}

/** Opens the More menu of a video screen and picks one of its options. */
fun android.app.Activity.pickMore(option: Int) {
    findViewById<android.view.View>(R.id.moreButton).performClick()
    (latestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, option, 0)
    shadowOf(Looper.getMainLooper()).idle()
}
