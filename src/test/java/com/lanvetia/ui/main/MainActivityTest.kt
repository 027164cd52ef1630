/*
 * Launches MainActivity as the launcher does and exercises the home screen against the TestBackend
 * store. It covers the paged feed, the mood bottom sheet and its filters, search with suggestions,
 * drawer links, the offline dialog and an error answer. Most tests start from launch().loaded(),
 * which waits until both the feed and the mood sheet have rows, because both fill from
 * asynchronous requests. The back-stack test reads LiveData's private observer map by reflection,
 * to show that revisiting a screen adds no observers to the shared view model.
 */
package com.lanvetia.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LiveData
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.lanvetia.R
import com.lanvetia.TestBackend
import com.lanvetia.application.LanvetiaApplication
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.latestDialog
import com.lanvetia.press
import com.lanvetia.signIn
import com.lanvetia.title
import com.lanvetia.titles
import com.lanvetia.ui.detail.DetailActivity
import com.lanvetia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val backend = TestBackend()

    /**
     * A MAIN/LAUNCHER intent starts the activity as from the launcher; the link intent in
     * ItemFragmentTest leads to item_dest instead.
     */
    private fun launch(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun MainActivity.feed() = findViewById<RecyclerView>(R.id.list)
    private fun MainActivity.sheet() = findViewById<RecyclerView>(R.id.rv_sub_moods)
    private fun MainActivity.destination() = findNavController(R.id.my_nav_host_fragment).currentDestination!!.id

    /**
     * Advances the main looper's clock by two seconds, so timed work such as bottom-sheet
     * animations and delayed posts can finish.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Returns this so calls chain, as in launch().loaded().feed().
     */
    private fun MainActivity.loaded(): MainActivity {
        waitFor("feed and mood sheet") { (feed().adapter?.itemCount ?: 0) > 0 && (sheet().adapter?.itemCount ?: 0) > 0 }
        return this
    }

    @Test
    fun startsFromTheLauncherOnTheFeed() {
        assertTrue(RuntimeEnvironment.getApplication() is LanvetiaApplication)
        val activity = launch()
        assertEquals(R.id.main_dest, activity.destination())
        activity.loaded()
    }

    @Test
    fun feedShowsTheBackendsVideosAndLoadsTheNextPage() {
        val feed = launch().loaded().feed()
        assertEquals(listOf("Lost keys", "Beach bonfire", "Pillow fight", "Finish line"), feed.titles().take(4))
        val first = feed.getChildAt(0)
        val second = feed.getChildAt(1)
        // The first row is row_video, the rest row_video_2.
        assertTrue(first.findViewById<ImageView>(R.id.ivPic).layoutParams.height > second.findViewById<ImageView>(R.id.ivPic).layoutParams.height)
        assertEquals("7s", first.findViewById<TextView>(R.id.tvDuration).text.toString())
        assertEquals("angry", first.findViewById<TextView>(R.id.v_mood).text.toString())
        assertEquals(ContextCompat.getColor(feed.context, R.color.mood_bad),
            (first.findViewById<TextView>(R.id.v_mood).background as android.graphics.drawable.ColorDrawable).color)
        // Laying out the whole feed reaches its end, which asks for page 2.
        waitFor("page 2") { feed.adapter!!.itemCount == 25 }
        // After the second page, the last item in the adapter's list is "Dont stop me now".
        assertEquals("Dont stop me now", (feed.adapter as com.lanvetia.adapters.VideoPagedListAdapter).currentList!!.last()!!.title)
    }

    @Test
    fun moodSheetShowsMoodFourThenFiltersByMoodAndSubMood() {
        val activity = launch().loaded()
        val tvMood = activity.findViewById<TextView>(R.id.tv_mood)
        val spinner = activity.findViewById<Spinner>(R.id.sp_mood)
        assertEquals("Personal", tvMood.text.toString())
        assertEquals(listOf("Personal", "in love", "nostalgic", "proud"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertEquals(setOf("Finish line", "Wedding toast", "Old photo album", "First steps", "Sunset over the bay", "Dont stop me now"),
            activity.sheet().titles().toSet())

        val behavior = BottomSheetBehavior.from(activity.findViewById<RelativeLayout>(R.id.design_bottom_sheet))
        activity.findViewById<ImageView>(R.id.iv_all_moods).performClick()
        settle()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.state)
        activity.findViewById<ImageView>(R.id.iv_all_moods).performClick()
        settle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.state)

        activity.findViewById<ImageView>(R.id.iv_mood1).performClick()
        waitFor("mood 1 videos") { activity.sheet().titles().toSet() == setOf("Garden in bloom", "Thank you mom", "Quiet lake", "Dog meets snow", "Homemade bread", "Beach bonfire") }
        assertEquals("Good", tvMood.text.toString())

        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == "happy" })
        waitFor("sub-mood 11 videos") { activity.sheet().titles().toSet() == setOf("Garden in bloom", "Dog meets snow") }
        assertEquals("happy", tvMood.text.toString())
    }

    @Test
    fun searchSuggestsWithContractionsClearsAndOpensResults() {
        val activity = launch().loaded()
        val search = activity.findViewById<AutoCompleteTextView>(R.id.et_search)
        val clear = activity.findViewById<ImageButton>(R.id.ib_clear)
        search.setText("dont")
        // Advancing the clock 300 ms lets delayed work from the text change run before the
        // suggestion wait begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitFor("suggestions") { activity.mSuggestions.isNotEmpty() }
        assertEquals("don't stop me now", activity.mSuggestions[0])
        assertEquals(View.VISIBLE, clear.visibility)
        clear.performClick()
        assertEquals("", search.text.toString())

        // An empty field does nothing.
        activity.findViewById<ImageView>(R.id.iv_search).performClick()
        assertEquals(R.id.main_dest, activity.destination())

        search.setText("sunset")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.search_dest, activity.destination())
        val results = activity.findViewById<RecyclerView>(R.id.rvSearch)
        waitFor("search results") { (results.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Videos found for sunset", activity.findViewById<TextView>(R.id.tvSearch).text.toString())
        assertEquals(listOf("Sunset over the bay"), results.titles())
    }

    @Test
    fun tappingAVideoOpensTheDetailScreen() {
        val activity = launch().loaded()
        activity.feed().titles()
        activity.feed().getChildAt(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, started.component!!.className)
        assertEquals("Beach bonfire", started.getParcelableExtra<VideoData>("videoData")!!.title)

        activity.sheet().titles()
        activity.sheet().getChildAt(0).performClick()
        assertEquals(DetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun anErrorAnswerForTheMoodsLeavesTheScreenUpWithoutThem() {
        // The API url property is pointed at a path under the test server that does not exist, so
        // the moods request gets an error answer.
        System.setProperty("lanvetia.api.url", backend.server.apiUrl() + "missing/")
        val activity = launch()
        // With nothing to wait on, the looper is idled 100 times, 20 ms apart, about two seconds
        // in all. Afterwards the activity must be open and the moods LiveData still null.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertFalse(activity.isFinishing)
        assertEquals(null, activity.viewModel.getMoods().value)
    }

    @Test
    fun screensRebuiltFromTheBackStackAddNoObservers() {
        backend.signIn("ann@example.com", "secret1")
        val activity = launch().loaded()
        val nav = activity.findNavController(R.id.my_nav_host_fragment)
        val model = activity.viewModel
        model.search.value = "sunset"
        val watched = listOf(model.token, model.search, model.video, model.getMoods())
        // The same arguments go to every destination; the clip22 id gives item_dest a video to
        // load.
        val link = Bundle().apply { putString("video_id", "clip22") }
        for (screen in listOf(R.id.main_dest, R.id.profile_dest, R.id.blocked_users_dest, R.id.myVideos_dest, R.id.search_dest, R.id.item_dest)) {
            if (screen != R.id.main_dest) nav.navigate(screen, link)
            settle()
            // item_dest is counted only after its video has loaded, so a late load cannot change
            // the count between the two readings.
            if (screen == R.id.item_dest) waitFor("the video") { model.video.value != null }
            val counts = watched.map { it.observerCount() }
            nav.navigate(if (screen == R.id.profile_dest) R.id.blocked_users_dest else R.id.profile_dest)
            settle()
            nav.popBackStack()
            settle()
            assertEquals(screen, activity.destination())
            // The same search or video again, as a new query or a tapped related video brings.
            if (screen == R.id.search_dest) model.search.value = model.search.value
            if (screen == R.id.item_dest) model.video.value = model.video.value
            assertEquals(counts, watched.map { it.observerCount() })
        }
    }

    private fun LiveData<*>.observerCount(): Int {
        // Reads LiveData's private mObservers field by reflection and calls its size method. This
        // depends on the LiveData class keeping that field name.
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(this)
        return observers.javaClass.getMethod("size").invoke(observers) as Int
    }

    @Test
    fun drawerOpensThePagesAndBackClosesIt() {
        val activity = launch().loaded()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        for ((item, page) in listOf(R.id.nav_temrs to "4", R.id.nav_privacy to "5", R.id.nav_about to "1", R.id.nav_dmca to "3")) {
            activity.onNavigationItemSelected(menu.findItem(item))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(Uri.parse("https://content-host.example/content/$page"), started.data)
        }
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(Gravity.START, false)
        activity.onBackPressed()
        // The close animates, so for about two seconds the loop advances the clock and calls
        // computeScroll, which steps the drawer's drag helper to the closed position.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutNetworkTheDialogShowsAndOkCloses() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = launch()
        val dialog = latestDialog()
        assertEquals("No Internet Connection", dialog.title())
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
