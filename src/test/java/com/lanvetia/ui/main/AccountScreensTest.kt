/*
 * Opens MainActivity, selects a drawer item and checks the resulting screen against the
 * TestBackend store. It covers profile load and save, the blocked-users list with tap-to-unblock,
 * and log out. The two openFromDrawer overloads separate signing in on the backend from opening
 * the screen, so one test can plant a refused token instead. Network answers are awaited with
 * waitFor.
 */
package com.lanvetia.ui.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.lanvetia.R
import com.lanvetia.TestBackend
import com.lanvetia.dialogTitle
import com.lanvetia.latestDialog
import com.lanvetia.message
import com.lanvetia.press
import com.lanvetia.signIn
import com.lanvetia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Profile, blocked users and log out, from the signed-in drawer. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    @get:Rule val backend = TestBackend()

    /**
     * Signs in on the backend before the activity is built, so the drawer offers the signed-in
     * items.
     */
    private fun openFromDrawer(email: String, password: String, item: Int): MainActivity {
        backend.signIn(email, password)
        return openFromDrawer(item)
    }

    /**
     * Idles the looper once after setup and once after the selection, so work posted by either has
     * run before the caller asserts.
     */
    private fun openFromDrawer(item: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.field(id: Int) = findViewById<EditText>(id)

    /**
     * The profile fields fill from user 1 in the store. Saving a changed surname writes it to the
     * store, shows a "Profile updated" toast and navigates back to main_dest.
     */
    @Test
    fun profileShowsTheUserAndSaveUpdatesTheBackend() {
        val activity = openFromDrawer("ann@example.com", "secret1", R.id.nav_profile)
        assertEquals(R.id.profile_dest, activity.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id)
        waitFor("the profile") { activity.field(R.id.etName).text.toString() == "Ann" }
        assertEquals("Lee", activity.field(R.id.etSurname).text.toString())
        assertEquals("ann", activity.field(R.id.etUsername).text.toString())
        assertEquals("ann@example.com", activity.field(R.id.etEmail).text.toString())

        activity.field(R.id.etSurname).setText("Lee-Park")
        activity.findViewById<Button>(R.id.btnSave).performClick()
        waitFor("the update") { activity.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id == R.id.main_dest }
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast())
        assertEquals("Lee-Park", backend.store.user(1).surname)
    }

    @Test
    fun profileOfATokenTheBackendRefusesLeavesTheFieldsEmpty() {
        // The token is written straight into prefs, so the app holds a token the backend refuses.
        RuntimeEnvironment.getApplication().getSharedPreferences("lanvetia_prefs", Context.MODE_PRIVATE).edit()
            .putString("token", "expired-token").commit()
        val activity = openFromDrawer(R.id.nav_profile)
        // There is no event to wait for, so waitFor just lets one second pass for any late answer
        // before checking that the fields are still empty.
        val end = System.currentTimeMillis() + 1000
        waitFor("the answer") { System.currentTimeMillis() > end }
        assertEquals("", activity.field(R.id.etName).text.toString())
        assertEquals(R.id.profile_dest, activity.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun blockedUsersListsThemAndATapUnblocks() {
        val activity = openFromDrawer("ann@example.com", "secret1", R.id.nav_blocked_users)
        val list = activity.findViewById<RecyclerView>(R.id.rvBlockedUsers)
        waitFor("the blocked list") { (list.adapter?.itemCount ?: 0) > 0 }
        // The list is measured and laid out by hand at 480 by 800 so it has child views; without
        // layout, getChildAt(0) would be null.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        // Tapping the first row asks to confirm unblocking cleo. Confirming empties user 1's
        // blocked set, and the reloaded empty list is hidden in favour of the empty-state layout.
        list.getChildAt(0).performClick()
        val confirm = latestDialog()
        assertEquals("Do you want to unblock cleo?", confirm.message())
        confirm.press(DialogInterface.BUTTON_POSITIVE)
        waitFor("the unblock") { dialogTitle() == "User unblocked" }
        assertTrue(backend.store.user(1).blocked.isEmpty())
        waitFor("the reloaded list") { activity.findViewById<LinearLayout>(R.id.llNoBlockedUsers).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun noBlockedUsersShowsTheEmptyState() {
        // bob has no blocked users, so only the empty-state layout becomes visible.
        val activity = openFromDrawer("bob@example.com", "secret2", R.id.nav_blocked_users)
        waitFor("the empty state") { activity.findViewById<LinearLayout>(R.id.llNoBlockedUsers).visibility == View.VISIBLE }
    }

    /**
     * Log out must empty every preference, not just the token, and restart MainActivity. Building
     * an activity from that restart intent must give a signed-out drawer, with login present and
     * profile gone.
     */
    @Test
    fun logOutClearsThePrefsAndRestartsSignedOut() {
        val activity = openFromDrawer("ann@example.com", "secret1", R.id.nav_logout)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lanvetia_prefs", Context.MODE_PRIVATE)
        assertTrue(prefs.all.isEmpty())
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // Masks the flags so only the CLEAR_TASK bit is compared, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val fresh = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = fresh.findViewById<NavigationView>(R.id.nav_view).menu
        assertNotNull(menu.findItem(R.id.nav_login))
        assertNull(menu.findItem(R.id.nav_profile))
    }
}
