/*
 * Shows a two-column paged grid of videos matching the search text held in the shared
 * MainViewModel. The token is read once from shared preferences. Each search emission updates the
 * heading, then waits for moods, builds a new VideoPagedListAdapter with them and starts a paged
 * list backed by LanvetiaDataSource with that token and query. Tapping an item posts it to
 * viewModel.video and opens DetailActivity for a result. The fragment also shows the activity's
 * logo, hides its llToolbar and replaces the options menu with menu_empty.
 */
package com.lanvetia.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvetia.R
import com.lanvetia.adapters.VideoPagedListAdapter
import com.lanvetia.data.LanvetiaDataSource
import com.lanvetia.data.model.mood.MoodData
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.ui.detail.DetailActivity
import com.lanvetia.util.DETAIL_ACTIVITY

class SearchFragment : Fragment(), VideoPagedListAdapter.OnItemClickListener {

    val TAG = "MainFragment"

    lateinit var viewModel: MainViewModel
    /**
     * Assigned on each moods emission and used only to build the adapter.
     */
    lateinit var mMoodData: List<MoodData>
    lateinit var itemPagedAdapter: VideoPagedListAdapter
    var mToken: String = ""
    /**
     * The last query from viewModel.search; null until the first emission, and passed as
     * searchQuery to the data source.
     */
    var mSearch: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)

        val sharedPref = activity!!.getSharedPreferences(
            getString(R.string.prefs), Context.MODE_PRIVATE
        )
        // orEmpty turns a missing preference into "", which is then passed to every
        // LanvetiaDataSource this fragment creates.
        mToken =
            sharedPref?.getString(getString(R.string.pref_token), "")
                .orEmpty()
        Log.e(TAG, "mToken present ==== ${mToken.isNotEmpty()}")

        activity?.let {
            viewModel =
                ViewModelProviders.of(it).get(MainViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

        val view = inflater.inflate(R.layout.fragment_search, container, false)

        // These views belong to the activity layout, so the change stays after this fragment is
        // gone.
        activity!!.findViewById<ImageButton>(R.id.ibLogo).visibility = View.VISIBLE
        activity!!.findViewById<LinearLayout>(R.id.llToolbar).visibility = View.GONE

        // With two spans and every item spanning one, each row holds two items; a 20-item page
        // fills 10 rows.
        val gridLayoutManager = GridLayoutManager(activity!!, 2)
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = 1
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.rvSearch)
        recyclerView.layoutManager = gridLayoutManager

        viewModel.search.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(search: String?) {
                mSearch = search
                // A query of "cats" gives "Videos found for cats"; a null query is formatted as
                // "Videos found for null".
                val strSearch = "Videos found for $mSearch"
                requireView().findViewById<TextView>(R.id.tvSearch).text = strSearch

                // Moods must arrive before the list is built, because the adapter is constructed
                // with them. Each mood emission also hides the loader and replaces the adapter. The
                // previous search's moods observer goes first, so one search builds one list.
                viewModel.getMoods().removeObservers(viewLifecycleOwner)
                viewModel.getMoods().observe(viewLifecycleOwner, object : Observer<List<MoodData>> {
                    override fun onChanged(moodData: List<MoodData>) {
                        mMoodData = moodData
                        activity!!.findViewById<ImageView>(R.id.iv_loader).visibility =
                            View.GONE
                        itemPagedAdapter = VideoPagedListAdapter(
                            activity!!,
                            mMoodData,
                            VideoPagedListAdapter.ListType.SEARCH
                        )
                        itemPagedAdapter.setOnItemClickListener(this@SearchFragment)
                        requireView().findViewById<RecyclerView>(R.id.rvSearch).adapter = itemPagedAdapter
                        // moodIds and videoId keep their null defaults, so the source is filtered
                        // only by the search query.
                        initializeList(mToken, searchQuery = mSearch, myVideos = false)
                    }
                })
            }
        })

        return view
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops any items already in the menu, so only menu_empty's items remain.
        menu.clear()
        inflater.inflate(R.menu.menu_empty, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onItemClick(item: VideoData) {
        Log.e(TAG, "item = $item")
        Log.e(TAG, "item.id = ${item.id}")
        // postValue applies the item later on the main thread, so DetailActivity may start before
        // observers see it; the intent extra carries the item directly.
        viewModel.video.postValue(item)
        val intent = Intent(context, DetailActivity::class.java)
        intent.putExtra("videoData", item)
        startActivityForResult(intent, DETAIL_ACTIVITY)
    }

    private fun initializeList(
        token: String = "",
        moodIds: String? = null,
        videoId: String? = null,
        searchQuery: String? = null,
        myVideos: Boolean = false
    ) {

        // Both the initial load and later pages ask for 20 items. With placeholders enabled, the
        // adapter may receive null entries for positions that have not loaded yet.
        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(20)
            .setPageSize(20)
            .setEnablePlaceholders(true)
            .build()

        // Build the LiveData of paged lists
        val pagedList = initializedPagedListBuilder(
            config, token, moodIds, videoId,
            searchQuery, myVideos
        ).build()

        // Each new PagedList, including one built after the data source is invalidated, is
        // submitted to whichever adapter itemPagedAdapter holds at that moment.
        pagedList.observe(viewLifecycleOwner, object : Observer<PagedList<VideoData>> {
            override fun onChanged(pagedList: PagedList<VideoData>?) {
                itemPagedAdapter.submitList(pagedList)
            }
        })
    }

    private fun initializedPagedListBuilder(
        config: PagedList.Config,
        token: String = "",
        moodIds: String?,
        videoId: String?,
        searchQuery: String?,
        myVideos: Boolean = false
    ): LivePagedListBuilder<Int, VideoData> {

        // create() builds a new LanvetiaDataSource each time. After an invalidation the new source
        // reuses the same captured arguments.
        val dataSourceFactory = object : DataSource.Factory<Int, VideoData>() {
            // Each call builds a new LanvetiaDataSource. After an invalidation, the new source
            // reuses the same captured token, query and flags.
            override fun create(): DataSource<Int, VideoData> {
                return LanvetiaDataSource(token, moodIds, videoId, searchQuery, myVideos)
            }
        }

        // The builder's LiveData creates the first source when it is observed and another one
        // after each invalidation.
        return LivePagedListBuilder(dataSourceFactory, config)
    }
}
