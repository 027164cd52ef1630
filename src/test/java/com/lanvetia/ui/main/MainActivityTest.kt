package com.lanvetia.ui.main

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.lanvetia.R
import com.lanvetia.TestBackend
import com.lanvetia.application.LanvetiaApplication
import com.lanvetia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.navigation.findNavController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val backend = TestBackend()

    @Test
    fun startsFromTheLauncherOnTheFeed() {
        assertTrue(RuntimeEnvironment.getApplication() is LanvetiaApplication)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertEquals(R.id.main_dest, activity.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id)
        val feed = activity.findViewById<RecyclerView>(R.id.list)
        waitFor("feed") { (feed.adapter?.itemCount ?: 0) > 0 }
    }
}
