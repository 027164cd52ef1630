/*
 * Drives the video detail screen under Robolectric against a local test backend. Each test opens
 * the main feed, taps a known video and builds the detail activity from the intent that tap
 * produced. It then checks what the screen shows and what the backend records. Replies come back
 * on other threads, so checks that depend on them wait while idling the main looper, and a sign-in
 * is arranged by storing a token before the screen opens.
 */
package com.lanvetia.ui.detail

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.lanvetia.R
import com.lanvetia.TestBackend
import com.lanvetia.latestDialog
import com.lanvetia.message
import com.lanvetia.pickMore
import com.lanvetia.press
import com.lanvetia.signIn
import com.lanvetia.title
import com.lanvetia.titles
import com.lanvetia.ui.loginregister.LoginRegisterActivity
import com.lanvetia.ui.main.MainActivity
import com.lanvetia.waitFor
import com.longtailvideo.jwplayer.JWPlayerView
import com.longtailvideo.jwplayer.core.PlayerState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    /**
     * Each test gets a fresh server, so reports and blocks from one test do not carry into the
     * next.
     */
    @get:Rule val backend = TestBackend()

    /**
     * Kept so the search test can hand the detail screen's result back to the screen that started
     * it.
     */
    private lateinit var main: MainActivity

    /** Opens the detail screen as the app does: "Finish line" tapped in the feed. */
    private fun open(): ActivityController<DetailActivity> {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val feed = main.findViewById<RecyclerView>(R.id.list)
        waitFor("feed") { (feed.adapter?.itemCount ?: 0) > 3 }
        val titles = feed.titles()
        // getChildAt takes the index that titles() found, so the tapped row must be among the
        // laid-out rows.
        feed.getChildAt(titles.indexOf("Finish line")).performClick()
        // Robolectric does not start activities itself; the detail screen is built from the intent
        // the tap recorded on the main activity.
        val controller = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val related = controller.get().findViewById<RecyclerView>(R.id.rvRelated)
        // Returning only after related videos load gives every test a fully filled screen.
        waitFor("related videos") { (related.adapter?.itemCount ?: 0) > 0 }
        return controller
    }

    private fun DetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun DetailActivity.player() = findViewById<JWPlayerView>(R.id.jwplayer)
    private fun DetailActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun openingAVideoFillsTheScreenAndPlaysIt() {
        val controller = open()
        val activity = controller.get()
        // The title view joins title and duration with four tabs, while the toolbar and seconds
        // views show them apart.
        assertEquals("Finish line\t\t\t\t17s", activity.text(R.id.tvTitle))
        assertEquals("Finish line", activity.text(R.id.tvToolbarTitle))
        assertEquals("17s", activity.text(R.id.tvSeconds))
        assertEquals("Marathon done", activity.text(R.id.tvDescription).trim())
        assertEquals("bob", activity.text(R.id.tvAvatar))
        assertEquals(" feels like proud", activity.text(R.id.tvMood))
        assertEquals("Personal", activity.text(R.id.tv_mood))
        // createdFromResId checks which drawable resource was loaded, not merely that an image is
        // set.
        assertEquals(R.drawable.mood_personal, shadowOf(activity.findViewById<ImageView>(R.id.ivMood).drawable).createdFromResId)

        val player = activity.player()
        // Stream and poster addresses are the backend's API address plus hls/ or images/, then the
        // video's hash.
        assertEquals(backend.server.apiUrl() + "hls/clip22.m3u8", player.playlistItem.file)
        assertEquals(backend.server.apiUrl() + "images/clip22.png", player.playlistItem.image)
        assertEquals(PlayerState.PLAYING, player.state)
        assertEquals(false, player.fullscreen)

        // Landscape turns fullscreen on; the player then pauses and resumes with the activity and
        // is idle once it is destroyed.
        controller.configurationChange(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(true, player.fullscreen)
        controller.pause()
        assertEquals(PlayerState.PAUSED, player.state)
        controller.resume()
        assertEquals(PlayerState.PLAYING, player.state)
        controller.pause().stop().destroy()
        assertEquals(PlayerState.IDLE, player.state)
    }

    @Test
    fun relatedVideosComeFromTheBackendAndATapSwitchesToOne() {
        val activity = open().get()
        val related = activity.findViewById<RecyclerView>(R.id.rvRelated)
        // Order follows the backend's related list; the second row is tapped.
        assertEquals(listOf("Wedding toast", "Old photo album", "First steps", "Sunset over the bay", "Dont stop me now"), related.titles())
        related.getChildAt(1).performClick()
        // The switch loads over the network, so the toolbar title is awaited before the new stream
        // is checked.
        waitFor("the tapped video") { activity.text(R.id.tvToolbarTitle) == "Old photo album" }
        assertEquals(backend.server.apiUrl() + "hls/clip15.m3u8", activity.player().playlistItem.file)
    }

    @Test
    fun infoAndDetailsButtonsShowAndHideThem() {
        val activity = open().get()
        val description = activity.findViewById<LinearLayout>(R.id.llDescription)
        val details = activity.findViewById<LinearLayout>(R.id.llDetails)
        // The description starts hidden and the info button toggles it; the show-details button
        // hides while details are open and returns when they close.
        assertEquals(View.GONE, description.visibility)
        activity.click(R.id.infoButton)
        assertEquals(View.VISIBLE, description.visibility)
        activity.click(R.id.infoButton)
        assertEquals(View.GONE, description.visibility)
        activity.click(R.id.ibShowDetails)
        assertEquals(View.VISIBLE, details.visibility)
        assertEquals(View.GONE, activity.findViewById<ImageButton>(R.id.ibShowDetails).visibility)
        activity.click(R.id.ibHideDetails)
        assertEquals(View.GONE, details.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<ImageButton>(R.id.ibShowDetails).visibility)
    }

    @Test
    fun shareAndCopyLinkUseTheShareUrlAndMood() {
        val activity = open().get()
        // The link share opens a chooser wrapping the real send intent, whose text is the video's
        // share URL.
        activity.click(R.id.shareLinkButton)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://api.app.example/v1/videosURL/clip22/43", send.getStringExtra(Intent.EXTRA_TEXT))

        activity.click(R.id.copyLinkButton)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://api.app.example/v1/videosURL/clip22/43", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("you can now paste your video URL!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareVideoDownloadsTheMp4ThenReusesItAndSharesItThroughTheFileProvider() {
        // Saving the MP4 to external storage needs this permission granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open().get()
        activity.click(R.id.shareVideoButton)
        // Once the share sheet appears, the saved file's bytes must equal the video the backend
        // stores.
        waitFor("the share sheet") { shadowOf(activity).peekNextStartedActivity() != null }
        val file = File(Environment.getExternalStorageDirectory(), "clip22.mp4")
        assertArrayEquals(backend.store.videoByHash("clip22").file, file.readBytes())
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video/mp4", send.type)
        assertEquals("I feel like proud", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream is a FileProvider content URI under the debug authority rather than a
        // raw file path.
        assertEquals("com.lanvetia.debug", uri.authority)
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.iv_loader).visibility)

        // With the server stopped, the second share can succeed only by reusing the file already
        // on disk.
        backend.server.stop()
        activity.click(R.id.shareVideoButton)
        waitFor("the share sheet again") { shadowOf(activity).peekNextStartedActivity() != null }
    }

    @Test
    fun shareVideoOfAFileTheServerLacksSharesNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open().get()
        // Pointing the media address at a path the server lacks makes the download fail.
        System.setProperty("lanvetia.media.url", backend.server.apiUrl() + "missing/")
        activity.click(R.id.shareVideoButton)
        // Nothing should happen, so instead of waiting on a condition this idles about two
        // seconds: 100 rounds of 20 ms.
        repeat(100) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
        assertFalse(File(Environment.getExternalStorageDirectory(), "clip22.mp4").exists())
    }

    @Test
    fun shareVideoWithoutNetworkSaysSo() {
        val activity = open().get()
        // The message is read without waiting, so the no-connection dialog must appear on the
        // click itself.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.click(R.id.shareVideoButton)
        assertEquals(activity.getString(R.string.you_are_not_connected), latestDialog().message())
    }

    @Test
    fun reportAndBlockSignedOutAskToSignIn() {
        val activity = open().get()
        // Option 0 reports and option 1 blocks; signed out, each asks for sign-in, and its
        // positive button opens the login screen.
        for (option in 0..1) {
            activity.pickMore(option)
            val dialog = latestDialog()
            assertEquals("Sign in required", dialog.title())
            dialog.press(DialogInterface.BUTTON_POSITIVE)
            assertEquals(LoginRegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun reportSignedInListsTheReasonsAndReports() {
        backend.signIn("ann@example.com", "secret1")
        val activity = open().get()
        // The screen fetches the reasons itself, so the menu is opened only once their labels have
        // arrived.
        waitFor("report reasons") { activity.reportLabels.isNotEmpty() }
        activity.pickMore(0)
        val reasons = latestDialog() as AlertDialog
        assertEquals(listOf("Spam", "Violence", "Nudity", "Hate speech"), (0 until reasons.listView.count).map { reasons.listView.getItemAtPosition(it) })
        // The second reason is picked, and the backend must then hold exactly one report with the
        // three values asserted below.
        reasons.listView.performItemClick(null, 1, 1)
        // The reasons dialog stays latest until the answer replaces it, hence the identity check.
        waitFor("report answer") { latestDialog() !== reasons && latestDialog().title() == "Video reported" }
        assertEquals(listOf("1", "22", "2"), backend.store.reports.single().toList())
    }

    @Test
    fun blockSignedInConfirmsThenBlocksTheOwner() {
        backend.signIn("ann@example.com", "secret1")
        val activity = open().get()
        // The confirmation names the owner; after the answer, the backend's user 1 lists user 2 as
        // blocked.
        activity.pickMore(1)
        val confirm = latestDialog()
        assertEquals("Block user", confirm.title())
        assertTrue(confirm.message().contains("bob"))
        confirm.press(DialogInterface.BUTTON_POSITIVE)
        waitFor("block answer") { latestDialog() !== confirm }
        assertEquals("User blocked", latestDialog().title())
        assertTrue(backend.store.user(1).blocked.contains(2))
    }

    @Test
    fun anErrorAnswerHidesTheLoaderAndShowsNothing() {
        // Bob owns "Finish line": the backend refuses to block him for himself.
        backend.signIn("bob@example.com", "secret2")
        val activity = open().get()
        activity.pickMore(1)
        val confirm = latestDialog()
        // The press has shown the loader and sent the request; the answer hides it again.
        confirm.press(DialogInterface.BUTTON_POSITIVE)
        // The loader hiding again is the only sign the reply came; the confirm dialog staying
        // latest shows no result dialog appeared.
        waitFor("the answer") { activity.findViewById<ImageView>(R.id.iv_loader).visibility == View.GONE }
        assertSame(confirm, latestDialog())
    }

    @Test
    fun searchFromTheSheetReturnsToTheMainScreensResults() {
        val activity = open().get()
        // Searching from the sheet finishes the detail screen with a result instead of searching
        // there.
        activity.findViewById<AutoCompleteTextView>(R.id.et_search).setText("bread")
        activity.findViewById<AutoCompleteTextView>(R.id.et_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Robolectric does not pass results between activities, so the result is handed to the
        // main activity by hand, matched to the request it started.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(activity).resultIntent)
        // The main screen answers by navigating to its search destination, whose list then fills
        // from the backend.
        waitFor("search results") { main.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id == R.id.search_dest }
        val results = main.findViewById<RecyclerView>(R.id.rvSearch)
        waitFor("results") { (results.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("Homemade bread"), results.titles())
    }

    @Test
    fun moodSheetFiltersAsOnTheMainScreen() {
        val activity = open().get()
        // The iv_mood6 icon swaps the sheet to that mood's videos and renames the mood; comparing
        // sets ignores row order.
        activity.click(R.id.iv_mood6)
        val sheet = activity.findViewById<RecyclerView>(R.id.rv_sub_moods)
        waitFor("mood 6 videos") { sheet.titles().toSet() == setOf("Cat on the keyboard", "Silly faces", "Pillow fight") }
        assertEquals("Hyper", activity.text(R.id.tv_mood))
    }
}
