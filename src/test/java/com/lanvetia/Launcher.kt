/*
 * Launches the main screen under Robolectric against a local test backend and waits until both the
 * feed and the mood sheet have rows. It then prints the toolbar title, the feed titles and the
 * mood sheet, and renders the window at 480 by 800 pixels into a PNG. Native graphics mode is what
 * makes the drawing produce real pixels.
 */
package com.lanvetia

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanvetia.ui.main.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: the host's part of launching the app. With the backend stand-in on
 * 127.0.0.1, Robolectric creates LanvetiaApplication and starts MainActivity from the launcher
 * intent; once the first screen has loaded, what it shows is printed and drawn to
 * target/launcher.png. Surefire runs it only when asked for with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    /**
     * The rule starts a fresh backend before the test and stops it afterwards.
     */
    @get:Rule val backend = TestBackend()

    @Test
    fun launch() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val activity: AppCompatActivity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val feed = activity.findViewById<RecyclerView>(R.id.list)
        val sheet = activity.findViewById<RecyclerView>(R.id.rv_sub_moods)
        // Replies arrive on network threads, so this polls while idling the main looper until both
        // lists fill or ten seconds pass.
        waitFor("the first screen") { (feed.adapter?.itemCount ?: 0) > 0 && (sheet.adapter?.itemCount ?: 0) > 0 }

        val decor = activity.window.decorView
        // Off screen the window has no size; an exact measure and layout give rows bounds so they
        // exist and can be drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
        println("Backend stand-in: ${backend.server.apiUrl()}")
        println("Toolbar: ${activity.supportActionBar?.title}")
        println("Feed: " + titles(feed).joinToString(" | "))
        val spinner = activity.findViewById<Spinner>(R.id.sp_mood)
        println("Mood sheet: I feel ${activity.findViewById<TextView>(R.id.tv_mood).text} " +
            (0 until spinner.count).map { spinner.getItemAtPosition(it) } + ": " + titles(sheet).joinToString(" | "))

        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/launcher.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${png.absolutePath}")
    }

    /**
     * Only attached child rows are read, so rows beyond the 800-pixel height are left out.
     */
    private fun titles(list: RecyclerView) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvTitle)?.text }
}
