/*
 * Opens ItemFragment the way a link does, by starting MainActivity with an ACTION_VIEW intent for
 * a videosURL address. It checks that navigation lands on item_dest and that the screen fills from
 * the backend store. Tests then press the screen's buttons and overflow entries and verify each
 * result where it surfaces: the started intent, the clipboard, a file on external storage,
 * dialogs, and the store's reports and blocked users. open waits for related videos by default;
 * the unknown-id test turns that off because its list never fills.
 */
package com.lanvetia.ui.main

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.lanvetia.R
import com.lanvetia.TestBackend
import com.lanvetia.dialogTitle
import com.lanvetia.latestDialog
import com.lanvetia.message
import com.lanvetia.pickMore
import com.lanvetia.press
import com.lanvetia.signIn
import com.lanvetia.title
import com.lanvetia.titles
import com.lanvetia.ui.loginregister.LoginRegisterActivity
import com.lanvetia.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The deep-linked video screen, opened as the link opens it: MainActivity with the link intent. */
@RunWith(RobolectricTestRunner::class)
class ItemFragmentTest {
    @get:Rule val backend = TestBackend()

    /**
     * The id becomes the last path segment of the link. With loaded true, open waits until the
     * related list has rows, so callers start from a filled screen.
     */
    private fun open(id: String = "clip22", loaded: Boolean = true): MainActivity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.app.example/v1/videosURL/$id"))
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.item_dest, activity.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id)
        if (loaded) {
            val related = activity.findViewById<RecyclerView>(R.id.rvRelated)
            waitFor("related videos") { (related.adapter?.itemCount ?: 0) > 0 }
        }
        return activity
    }

    /**
     * Reaches the fragment through the nav host's child fragment manager, whose primary navigation
     * fragment is the current destination. The cast fails if a different screen is showing.
     */
    private fun MainActivity.item() = supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment as ItemFragment
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun theLinkShowsTheVideoAndItsRelatedVideos() {
        val activity = open()
        assertEquals("Finish line\t\t\t\t17s", activity.text(R.id.tvTitle))
        assertEquals("Finish line", activity.text(R.id.tvToolbarTitle))
        assertEquals("17s", activity.text(R.id.tvSeconds))
        assertEquals("Marathon done", activity.text(R.id.tvDescription).trim())
        assertEquals("bob", activity.text(R.id.tvAvatar))
        assertEquals(" feels like proud", activity.text(R.id.tvMood))
        val related = activity.findViewById<RecyclerView>(R.id.rvRelated)
        assertEquals(listOf("Wedding toast", "Old photo album", "First steps", "Sunset over the bay", "Dont stop me now"), related.titles())
        related.getChildAt(0).performClick()
        waitFor("the tapped video") { activity.text(R.id.tvToolbarTitle) == "Wedding toast" }
    }

    /**
     * infoButton shows the description, and ibShowDetails and ibHideDetails toggle the details
     * block. Share starts an intent whose EXTRA_INTENT carries the video link as text. Copy puts
     * the same link on the clipboard and shows a toast.
     */
    @Test
    fun buttonsToggleShareAndCopyAsOnTheDetailScreen() {
        val activity = open()
        val description = activity.findViewById<LinearLayout>(R.id.llDescription)
        activity.click(R.id.infoButton)
        assertEquals(View.VISIBLE, description.visibility)
        activity.click(R.id.ibShowDetails)
        assertEquals(View.VISIBLE, activity.findViewById<LinearLayout>(R.id.llDetails).visibility)
        activity.click(R.id.ibHideDetails)
        assertEquals(View.GONE, activity.findViewById<LinearLayout>(R.id.llDetails).visibility)

        activity.click(R.id.shareLinkButton)
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://api.app.example/v1/videosURL/clip22/43", send.getStringExtra(Intent.EXTRA_TEXT))
        activity.click(R.id.copyLinkButton)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://api.app.example/v1/videosURL/clip22/43", clipboard.primaryClip!!.getItemAt(0).text)
        assertTrue(ShadowToast.shownToastCount() > 0)
    }

    @Test
    fun shareVideoDownloadsAndSharesThroughTheFileProvider() {
        // Storage permission is granted first, so the share path can write the download to
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open()
        // Sharing downloads the video into clip22.mp4 and shares it through a content Uri with the
        // "com.lanvetia.debug" authority. The test checks that the file's bytes equal the store's
        // video bytes.
        activity.click(R.id.shareVideoButton)
        waitFor("the share sheet") { shadowOf(activity).peekNextStartedActivity() != null }
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("I feel like proud", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("com.lanvetia.debug", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        assertArrayEquals(backend.store.videoByHash("clip22").file, File(Environment.getExternalStorageDirectory(), "clip22.mp4").readBytes())
    }

    /**
     * Signed out, the first overflow entry asks to sign in, and its positive button starts
     * LoginRegisterActivity. Signed in, picking the first report reason must add exactly one
     * report to the store.
     */
    @Test
    fun reportSignedOutAsksToSignInAndSignedInReports() {
        var activity = open()
        activity.pickMore(0)
        val prompt = latestDialog()
        assertEquals("Sign in required", prompt.title())
        prompt.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        backend.signIn("ann@example.com", "secret1")
        activity = open()
        // The reason list comes from the backend, so the menu is opened only after reportLabels
        // has loaded.
        waitFor("report reasons") { activity.item().reportLabels.isNotEmpty() }
        activity.pickMore(0)
        val reasons = latestDialog() as AlertDialog
        reasons.listView.performItemClick(null, 0, 0)
        waitFor("report answer") { dialogTitle() == "Video reported" }
        assertEquals(listOf("1", "22", "1"), backend.store.reports.single().toList())
    }

    /**
     * The second overflow entry asks to confirm blocking the owner, named bob in the message.
     * Confirming adds id 2 to user 1's blocked set.
     */
    @Test
    fun blockUserConfirmsThenBlocksTheOwner() {
        backend.signIn("ann@example.com", "secret1")
        val activity = open()
        activity.pickMore(1)
        val confirm = latestDialog()
        assertEquals("Block user", confirm.title())
        assertTrue(confirm.message().contains("bob"))
        confirm.press(DialogInterface.BUTTON_POSITIVE)
        waitFor("block answer") { dialogTitle() == "User blocked" }
        assertTrue(backend.store.user(1).blocked.contains(2))
    }

    @Test
    fun anUnknownIdLeavesTheScreenEmpty() {
        // clip999 is not in the store, so the related-list wait is skipped and one second is
        // simply let pass. Title and related list must both stay empty.
        val activity = open("clip999", loaded = false)
        val end = System.currentTimeMillis() + 1000
        waitFor("the answer") { System.currentTimeMillis() > end }
        assertEquals("", activity.text(R.id.tvTitle))
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.rvRelated).adapter?.itemCount ?: 0)
    }
}
