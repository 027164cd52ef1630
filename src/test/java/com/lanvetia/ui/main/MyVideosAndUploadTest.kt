/*
 * Drives the my-videos and add-video screens of MainActivity, and the upload worker, against the
 * fake backend from the TestBackend rule. Navigation goes through the options menu and the nav
 * controller, and each step idles the main looper so that dialogs, fragments and results are in
 * place before the asserts run. Video picking is faked by Gallery, a content provider registered
 * under the MediaStore authority whose shared path tells the activity which file was chosen.
 * readyToUpload builds a form that is complete except for mood and filter, and the upload tests
 * then check what the server store received. runUpload runs the worker on its own and waits for it
 * to finish.
 */
package com.lanvetia.ui.main

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lanvetia.R
import com.lanvetia.TestBackend
import com.lanvetia.latestDialog
import com.lanvetia.message
import com.lanvetia.press
import com.lanvetia.signIn
import com.lanvetia.title
import com.lanvetia.titles
import com.lanvetia.ui.detail.DetailActivity
import com.lanvetia.ui.loginregister.LoginRegisterActivity
import com.lanvetia.waitFor
import com.lanvetia.workers.UploadVideo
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

@RunWith(RobolectricTestRunner::class)
class MyVideosAndUploadTest {
    @get:Rule val backend = TestBackend()

    /** The gallery's MediaStore: every picked video lives at [path]. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        // Answers every query, whatever its uri or selection, with one row holding only the DATA
        // column set to path, so any lookup the activity makes for a picked uri reads back that
        // path.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Video.Media.DATA)).apply { addRow(arrayOf(path)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        // Kept in the companion because Robolectric creates the provider instance; pickVideo sets
        // it before each pick.
        companion object { var path = "" }
    }

    /**
     * Builds and resumes MainActivity, then drains the main looper so work posted during setup has
     * run before the test looks at it.
     */
    private fun main(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.destination() = findNavController(R.id.my_nav_host_fragment).currentDestination!!.id
    private fun MainActivity.fragment() = supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * Clicks an options-menu item through the activity shadow and idles the looper, so the
     * navigation or dialog it triggers is in place.
     */
    private fun MainActivity.menu(id: Int) {
        shadowOf(this).clickMenuItem(id)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.go(destination: Int) {
        findNavController(R.id.my_nav_host_fragment).navigate(destination)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Opens the add-video screen the way a user does, from my videos through the add menu item,
     * and waits until the filter field has an adapter; callers must sign in first, since a
     * signed-out user stays on my videos.
     */
    private fun MainActivity.addVideoForm(): MainActivity {
        go(R.id.myVideos_dest)
        menu(R.id.action_add_video)
        assertEquals(R.id.addVideo_dest, destination())
        waitFor("the filters") { findViewById<AutoCompleteTextView>(R.id.acFilterList).adapter != null }
        return this
    }

    /**
     * The click must go straight to a pick intent, so storage permission has to be granted
     * beforehand; the result carries a media content uri, which the activity looks up through
     * Gallery to reach path.
     */
    private fun MainActivity.pickVideo(file: File) {
        Gallery.path = file.absolutePath
        findViewById<Button>(R.id.btnPickVideo).performClick()
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/video/media/7")))
    }

    /**
     * Walks every group and child for the first child equal to name and clicks its flat list
     * position; the test fails if none matches.
     */
    private fun MainActivity.chooseChild(name: String) {
        val list = findViewById<ExpandableListView>(R.id.expListView)
        val adapter = list.expandableListAdapter
        for (g in 0 until adapter.groupCount) for (c in 0 until adapter.getChildrenCount(g)) {
            if (adapter.getChild(g, c) == name) {
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0)
                return
            }
        }
        throw AssertionError("no $name")
    }

    @Test
    fun myVideosSignedOutAsksToSignInThenOpens() {
        val activity = main()
        // Signed out, the menu item shows a dialog instead of navigating; its positive button
        // starts sign-in for a result, and a result carrying a token completes the navigation.
        activity.menu(R.id.action_my_videos)
        val dialog = latestDialog()
        assertEquals("Sign in required", dialog.title())
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginRegisterActivity::class.java.name, signIn.intent.component!!.className)
        val token = backend.store.login("bob@example.com", "secret2")
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, Intent().putExtra("token", token))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.myVideos_dest, activity.destination())
    }

    @Test
    fun myVideosSignedInListsTheUsersVideosAndATapOpensOne() {
        backend.signIn("bob@example.com", "secret2")
        val activity = main()
        activity.menu(R.id.action_my_videos)
        assertEquals(R.id.myVideos_dest, activity.destination())
        val list = activity.findViewById<RecyclerView>(R.id.rvMyVideos)
        waitFor("my videos") { (list.adapter?.itemCount ?: 0) > 0 }
        // The list is expected to show the store's videos owned by user 2, newest first, which
        // here means reverse store order.
        val bobs = backend.store.videos.filter { it.ownerId == 2 }.map { it.title }.reversed()
        assertEquals(bobs, list.titles())
        list.getChildAt(0).performClick()
        assertEquals(DetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun addVideoSignedOutAsksToSignIn() {
        val activity = main()
        activity.go(R.id.myVideos_dest)
        activity.menu(R.id.action_add_video)
        assertEquals("Sign in required", latestDialog().title())
        assertEquals(R.id.myVideos_dest, activity.destination())
    }

    @Test
    fun addVideoFormHighlightsMoodFourAndHidesUpload() {
        backend.signIn("ann@example.com", "secret1")
        val activity = main().addVideoForm()
        // Mood 4 starts at full opacity while the others are dimmed to half, and upload stays
        // hidden until a video is picked.
        assertEquals(1.0f, activity.findViewById<ImageView>(R.id.ivMood4).alpha)
        assertEquals(0.5f, activity.findViewById<ImageView>(R.id.ivMood1).alpha)
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.btnUpload).visibility)
    }

    @Test
    fun moodAndFilterPickersChooseFromTheMoods() {
        backend.signIn("ann@example.com", "secret1")
        val activity = main().addVideoForm()
        activity.findViewById<ImageView>(R.id.ivMood2).performClick()
        val list = activity.findViewById<ExpandableListView>(R.id.expListView)
        // Tapping mood 2 narrows the picker to that single group, whose two children are its
        // sub-moods; choosing one toasts its name.
        assertEquals(listOf("Bad"), (0 until list.expandableListAdapter.groupCount).map { list.expandableListAdapter.getGroup(it) })
        assertEquals(setOf("sad", "angry"), (0 until 2).map { list.expandableListAdapter.getChild(0, it) }.toSet())
        activity.chooseChild("angry")
        assertEquals("angry", ShadowToast.getTextOfLatestToast())

        val filters = activity.findViewById<AutoCompleteTextView>(R.id.acFilterList)
        // The filter completions hold both mood and sub-mood names, while the filter picker lists
        // all six moods as groups.
        assertTrue((0 until filters.adapter.count).map { filters.adapter.getItem(it) }.containsAll(listOf("Good", "happy", "Hyper", "crazy")))
        activity.findViewById<View>(R.id.btnPickFilters).performClick()
        assertEquals(6, list.expandableListAdapter.groupCount)
        activity.chooseChild("bored")
        assertEquals("bored", filters.text.toString())

        // Before the moods have arrived, a mood icon does nothing.
        backend.server.stop()
        val early = main()
        early.go(R.id.addVideo_dest)
        early.findViewById<ImageView>(R.id.ivMood1).performClick()
        assertEquals(R.id.addVideo_dest, early.destination())
    }

    @Test
    fun pickVideoAsksForThePermissionThenPreviewsTheChosenFile() {
        backend.signIn("ann@example.com", "secret1")
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val activity = main().addVideoForm()
        // The first click asks for storage read permission instead of picking; only after the
        // grant is reported does the pick intent start.
        activity.findViewById<Button>(R.id.btnPickVideo).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).peekNextStartedActivityForResult().intent.action)

        activity.pickVideo(File("/sdcard/clip.mp4"))
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.btnUpload).visibility)
    }

    /**
     * Sets up everything an upload needs except a mood and a filter: the Gallery provider, the
     * permission, a small temp file, the form, the pick, a title and tags. Returns the file so its
     * bytes can be compared with what the server stored.
     */
    private fun MainActivity.readyToUpload(title: String): File {
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val file = File.createTempFile("clip", ".mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 8, 102, 114, 101, 101)) }
        addVideoForm()
        pickVideo(file)
        findViewById<EditText>(R.id.etTitle).setText(title)
        findViewById<EditText>(R.id.etTags).setText("wind, beach")
        return file
    }

    @Test
    fun aMoodHeaderClearsTheChoiceAndNoFilterIsSentEmpty() {
        backend.signIn("ann@example.com", "secret1")
        val activity = main()
        activity.readyToUpload("Kite day")
        activity.findViewById<ImageView>(R.id.ivMood1).performClick()
        activity.chooseChild("calm")
        activity.findViewById<ImageView>(R.id.ivMood1).performClick()
        // Flat position 0 is the group header, and clicking it clears the sub-mood chosen before,
        // so the next upload is refused for missing fields.
        activity.findViewById<ExpandableListView>(R.id.expListView).performItemClick(null, 0, 0)
        activity.findViewById<Button>(R.id.btnUpload).performClick()
        assertEquals(activity.getString(R.string.there_are_missing_fields), latestDialog().message())

        activity.findViewById<ImageView>(R.id.ivMood1).performClick()
        activity.chooseChild("calm")
        activity.findViewById<Button>(R.id.btnUpload).performClick()
        waitFor("the upload") { backend.store.videos.any { it.title == "Kite day" } }
        // With no filter chosen the upload still goes through and sends filter_id as an empty
        // string.
        assertEquals("", backend.store.videos.single { it.title == "Kite day" }.fields["filter_id"])
    }

    @Test
    fun uploadNeedsTheFieldsThenPostsTheVideoWithItsFields() {
        val token = backend.signIn("ann@example.com", "secret1")
        val activity = main()
        val file = activity.readyToUpload("Kite day")
        // No mood yet.
        activity.findViewById<Button>(R.id.btnUpload).performClick()
        assertEquals(activity.getString(R.string.there_are_missing_fields), latestDialog().message())

        activity.findViewById<ImageView>(R.id.ivMood1).performClick()
        activity.chooseChild("calm")
        val filters = activity.findViewById<AutoCompleteTextView>(R.id.acFilterList)
        // Typing "hap" narrows the completions to one, and the click is sent straight to the
        // listener with a ListView wrapping the same adapter as its parent view.
        filters.setText("hap")
        waitFor("the completions") { filters.adapter.count == 1 }
        filters.onItemClickListener.onItemClick(android.widget.ListView(activity).apply { adapter = filters.adapter }, null, 0, 0)
        activity.findViewById<Button>(R.id.btnUpload).performClick()
        waitFor("the upload") { backend.store.videos.any { it.title == "Kite day" } }
        val video = backend.store.videos.single { it.title == "Kite day" }
        // Worked case: calm is sub-mood 13 and happy is 11, so the video carries mood 13 and
        // filter_id 11; owner 1 is the user signed in at the start.
        assertEquals("13", video.moodId)
        assertEquals(1, video.ownerId)
        assertEquals("wind, beach", video.fields["tags"])
        assertEquals("11", video.fields["filter_id"])
        assertEquals("0", video.fields["nowords"])
        assertEquals("android", video.fields["mxtype"])
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, video.fields["mxos"])
        assertTrue(file.readBytes().contentEquals(video.file))
        // Starting the upload posts exactly one notification.
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("Starting upload of video", shadowOf(notifications.single()).contentText)

        // It is among the user's videos.
        activity.go(R.id.myVideos_dest)
        val list = activity.findViewById<RecyclerView>(R.id.rvMyVideos)
        waitFor("my videos") { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("Kite day"), list.titles())
        // The token from the sign-in at the start still resolves, as a Bearer authorization, to
        // user 1.
        assertEquals(backend.store.userForAuthorization("Bearer $token"), backend.store.user(1))
    }

    /**
     * Runs the upload worker directly with a fresh login token, the given url and file path, then
     * polls its WorkInfo until the state is finished and returns that final info.
     */
    private fun runUpload(url: String, file: String): WorkInfo {
        val work = OneTimeWorkRequest.Builder(UploadVideo::class.java).setInputData(Data.Builder()
            .putString("token", backend.store.login("ann@example.com", "secret1")).putString("url", url)
            .putString("files", file).putString("title", "Kite day").build()).build()
        WorkManager.getInstance().enqueue(work)
        var info: WorkInfo? = null
        waitFor("the work") { info = WorkManager.getInstance().getWorkInfoById(work.id).get(); info!!.state.isFinished }
        return info!!
    }

    @Test
    fun theWorkerFailsOnARefusalOrAMissingFile() {
        val file = File.createTempFile("clip", ".mp4").apply { writeText("video") }
        // An upload url whose key the store doesn't know fails the work, and so does a known key
        // whose file doesn't exist.
        assertEquals(WorkInfo.State.FAILED, runUpload(backend.server.apiUrl() + "uploads/unknown-key", file.path).state)
        // Registers key k1 in the store with the values 1 and the title, so the next runs get past
        // the key check.
        backend.store.uploads["k1"] = arrayOf(1, "Kite day")
        assertEquals(WorkInfo.State.FAILED, runUpload(backend.server.apiUrl() + "uploads/k1", "/nonexistent/clip.mp4").state)
        val done = runUpload(backend.server.apiUrl() + "uploads/k1", file.path)
        assertEquals(WorkInfo.State.SUCCEEDED, done.state)
        // On success the worker's output holds the server's reply under upload_video_result.
        assertEquals("this is a test", done.outputData.getString("upload_video_result"))
    }
}
