/*
 * Checks, under Robolectric against the fake server started by the TestBackend rule, the main
 * screen's mood lookups, navigation-argument defaults, paging keys and search shortcuts. Most
 * tests build a real MainActivity through activity(), which returns only once the view model's
 * moods have loaded, because loadMood, the colour and image lookups and the suggestions all read
 * that list. The paging test drives the two data sources directly, through helpers that wrap each
 * paging callback in a Page and wait for its result.
 */
package com.lanvetia.ui.main

import android.content.Intent
import android.os.Bundle
import android.widget.Spinner
import androidx.paging.PageKeyedDataSource
import com.lanvetia.R
import com.lanvetia.TestBackend
import com.lanvetia.data.LanvetiaDataSource
import com.lanvetia.data.LanvetiaDataSourceRelated
import com.lanvetia.data.model.mood.MoodData
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the main screen's jobs rest on: mood lookups, paging keys and suggestion shortcuts. */
@RunWith(RobolectricTestRunner::class)
class MainRulesTest {
    @get:Rule val backend = TestBackend()

    /**
     * A local mood list handed straight to the view model's lookups, mapping each sub-mood id to
     * its name, so those checks don't depend on what the backend serves.
     */
    private val moods = listOf(
        MoodData("1", "Good", hashMapOf("11" to "like happy", "13" to "calm")),
        MoodData("6", "Hyper", hashMapOf("61" to "crazy")))

    /**
     * Starts MainActivity with a launcher intent and returns it only once the moods LiveData holds
     * a value, since the moods arrive asynchronously.
     */
    private fun activity(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor("moods") { activity.viewModel.getMoods().value != null }
        return activity
    }

    @Test
    fun loadMoodJoinsSubMoodIdsAndListsNamesSortedWithoutLike() {
        val activity = activity()
        // Worked case: the backend's mood 1 has sub-moods 11, 12 and 13, so the result is those
        // ids, each followed by a comma; only the set and the trailing comma are asserted, not the
        // order.
        val ids = activity.loadMood("1")!!
        assertEquals(setOf("11", "12", "13"), ids.split(",").filter { it.isNotEmpty() }.toSet())
        assertEquals(",", ids.takeLast(1))
        // Names are the parent first, then the sub-mood names sorted, with the leading "like "
        // dropped so "like happy" sorts as "happy"; the id list runs in step with it, name for
        // name.
        assertEquals(listOf("Good", "calm", "grateful", "happy"), activity.arrayListSubMoods)
        assertEquals(listOf("1", "13", "12", "11"), activity.arrayListSubMoodIds)
        // An id with no matching mood yields an empty string rather than null.
        assertEquals("", activity.loadMood("9"))

        // The parent stays first, where the spinner's own first selection lands: a sub-mood whose
        // name sorts before it can still be chosen.
        activity.mMoodData = listOf(MoodData("6", "Hyper", hashMapOf("61" to "Crazy")))
        activity.loadMood("6")
        assertEquals(listOf("Hyper", "Crazy"), activity.arrayListSubMoods)
        activity.findViewById<Spinner>(R.id.sp_mood).setSelection(1)
        waitFor("the sub-mood's ids") { activity.viewModel.moodIds.value == "61" }
    }

    @Test
    fun navigationArgumentsWithoutTheStepTakeTheGraphsDefault() {
        // A bundle without flowStepNumber yields 1, the same as a builder given nothing, and the
        // two compare equal.
        val args = MainFragmentArgs.fromBundle(Bundle())
        assertEquals(1, args.flowStepNumber)
        assertEquals(args, MainFragmentArgs.Builder().build())
        assertEquals("MainFragmentArgs{flowStepNumber=1}", args.toString())
    }

    @Test
    fun moodColourAndImageFollowTopMoodsAndSubMoodParents() {
        val viewModel = activity().viewModel
        assertEquals(R.color.mood_good, viewModel.colorForMoodID("1", moods))
        // A sub-mood id takes its parent's colour (13 sits under mood 1, 61 under mood 6), and an
        // id found nowhere falls back to white.
        assertEquals(R.color.mood_good, viewModel.colorForMoodID("13", moods))
        assertEquals(R.color.mood_hyper, viewModel.colorForMoodID("61", moods))
        assertEquals(R.color.whiteColor, viewModel.colorForMoodID("99", moods))

        assertEquals(R.drawable.mood_hyper, viewModel.getImageForMoodID(moods, "6").value)
        assertEquals(R.drawable.mood_good, viewModel.getImageForMoodID(moods, "11").value)
        assertEquals("like happy", viewModel.moodValue.value)
        assertEquals("Good", viewModel.parentMoodName.value)
        // An unknown id keeps the previous image.
        assertEquals(R.drawable.mood_good, viewModel.getImageForMoodID(moods, "99").value)
    }

    private class Page { var data: List<VideoData>? = null; var next: Int? = null }

    /**
     * Asks for 20 items with placeholders off, so only the three-argument onResult is expected;
     * the positioned overload is left as a no-op.
     */
    private fun PageKeyedDataSource<Int, VideoData>.first(): Page {
        val page = Page()
        loadInitial(PageKeyedDataSource.LoadInitialParams(20, false), object : PageKeyedDataSource.LoadInitialCallback<Int, VideoData>() {
            override fun onResult(data: List<VideoData>, position: Int, totalCount: Int, previousPageKey: Int?, nextPageKey: Int?) = Unit
            override fun onResult(data: List<VideoData>, previousPageKey: Int?, nextPageKey: Int?) { page.next = nextPageKey; page.data = data }
        })
        waitFor("first page") { page.data != null }
        return page
    }

    private fun PageKeyedDataSource<Int, VideoData>.after(key: Int): Page {
        val page = Page()
        loadAfter(PageKeyedDataSource.LoadParams(key, 20), object : PageKeyedDataSource.LoadCallback<Int, VideoData>() {
            override fun onResult(data: List<VideoData>, adjacentPageKey: Int?) { page.next = adjacentPageKey; page.data = data }
        })
        waitFor("next page") { page.data != null }
        return page
    }

    @Test
    fun pagingKeysAskForEveryPageInTurn() {
        // The feed yields 20 videos, then a last page of 5 with ids 5 down to 1, then an empty
        // page once the keys run out.
        val feed = LanvetiaDataSource("", null, null, null)
        val first = feed.first()
        assertEquals(20, first.data!!.size)
        val second = feed.after(first.next!!)
        assertEquals(listOf(5, 4, 3, 2, 1), second.data!!.map { it.id })
        assertEquals(0, feed.after(second.next!!).data!!.size)

        // Twenty more videos sharing "42" with the related query, which then pages them as 20
        // followed by 5.
        for (i in 1..20) backend.store.addVideo("Extra $i", "3", "42", 2, "", null)
        val related = LanvetiaDataSourceRelated("", "42", "2")
        val relatedFirst = related.first()
        assertEquals(20, relatedFirst.data!!.size)
        assertEquals(5, related.after(relatedFirst.next!!).data!!.size)
    }

    @Test
    fun suggestionShortcutsRestoreApostrophesInEitherCase() {
        val activity = activity()
        // The shortcut map keeps the case of the first letter: "dont" maps to "don't" and "Dont"
        // to "Don't".
        val shortcuts = activity.viewModel.shortcuts()
        assertEquals("don't", shortcuts["dont"])
        assertEquals("Don't", shortcuts["Dont"])
        activity.viewModel.search.value = "cant"
        waitFor("suggestions") { activity.mSuggestions.isNotEmpty() }
        assertEquals(listOf("can't believe this jump"), activity.mSuggestions)
    }
}
