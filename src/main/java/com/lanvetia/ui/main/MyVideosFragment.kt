/*
 * Shows the signed-in user's own videos in a paged, single-column grid and handles taps and the
 * add-video menu action. onCreateView reads the stored token from shared preferences and posts it
 * to the activity-scoped MainViewModel. Only when a token exists does it wait for the mood list,
 * then build the adapter and start paging through LanvetiaDataSource with myVideos set. Tapping a
 * row posts the video to the view model and opens DetailActivity. Adding a video without a token
 * first asks the user to log in, and a successful AUTH_REQUEST result stores the returned token
 * before navigating to the add-video screen.
 */
package com.lanvetia.ui.main

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvetia.R
import com.lanvetia.adapters.VideoPagedListAdapter
import com.lanvetia.data.LanvetiaDataSource
import com.lanvetia.data.model.mood.MoodData
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.ui.detail.DetailActivity
import com.lanvetia.ui.loginregister.LoginRegisterActivity
import com.lanvetia.util.AUTH_REQUEST
import com.lanvetia.util.DETAIL_ACTIVITY

/**
 * Implements the adapter's click callback so that VideoPagedListAdapter can report row taps back
 * to onItemClick.
 */
class MyVideosFragment : Fragment(), VideoPagedListAdapter.OnItemClickListener {

    val TAG = "MyVideosFragment"
    /**
     * An empty token skips loading the list in onCreateView and makes the add-video action show
     * the authentication dialog.
     */
    private var mToken = ""
    private var mIdfa = ""
    private var mMyVideos: List<VideoData>? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Assigned only inside the moods observer, and always before initializeList runs, because
     * submitList is called on it there.
     */
    private lateinit var itemPagedAdapter: VideoPagedListAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: MainViewModel
    private lateinit var mMoodData: List<MoodData>
    
    override fun onItemClick(item: VideoData) {
        Log.e(TAG, "item = $item")
        Log.e(TAG, "item.id = ${item.id}")
        // postValue updates the view model asynchronously, so DetailActivity also receives the
        // item directly as the "videoData" extra.
        viewModel.video.postValue(item)
        val intent = Intent(context, DetailActivity::class.java)
        intent.putExtra("videoData", item)
        startActivityForResult(intent, DETAIL_ACTIVITY)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
        // Scoping the view model to the activity shares token and video with anything else that
        // obtains MainViewModel from the same activity.
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(MainViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
        
        val sharedPref = context?.getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE)
        // A missing preference, or a null context, falls back to an empty token.
        mToken = sharedPref?.getString(getString(R.string.pref_token), "") ?: ""
        Log.e(TAG, "mToken ==== <redacted>")
        viewModel.token.postValue(mToken)
        val view = inflater.inflate(R.layout.fragment_my_videos, container, false)
        activity!!.findViewById<ImageButton>(R.id.ibLogo).visibility = View.VISIBLE
        activity!!.findViewById<LinearLayout>(R.id.llToolbar).visibility = View.GONE
        recyclerView = view.findViewById(R.id.rvMyVideos)
        recyclerView.setHasFixedSize(true)
        layoutManager = GridLayoutManager(context, 1)
        recyclerView.layoutManager = layoutManager
        Log.e(TAG, "mToken = <redacted>")
        Log.e(TAG, "mToken.isNotEmpty() = ${mToken.isNotEmpty()}")
        // Without a token no adapter is attached, so the list stays empty and itemPagedAdapter
        // stays uninitialized.
        if (mToken.isNotEmpty()) {
            // Bound to the view lifecycle. Each new mood emission builds a fresh adapter and
            // starts another paged list, which replaces the previous adapter on the RecyclerView.
            viewModel.getMoods().observe(viewLifecycleOwner, Observer { moodData ->
                mMoodData = moodData
                activity!!.findViewById<android.widget.ImageView>(R.id.iv_loader).visibility = View.GONE
                itemPagedAdapter = VideoPagedListAdapter(
                    activity!!,
                    mMoodData,
                    VideoPagedListAdapter.ListType.VIDEOS
                )
                itemPagedAdapter.setOnItemClickListener(this)
                // getView() is non-null here because the observer only runs while the view
                // lifecycle is active.
                getView()!!.findViewById<RecyclerView>(R.id.rvMyVideos).adapter = itemPagedAdapter
                initializeList(token = mToken ,myVideos = true)
            })
        }
        return view
    }
    
    override fun onResume() {
        super.onResume()
    }
    
    private fun initializeList(
        token: String = "",
        moodIds: String? = null,
        videoId: String? = null,
        searchQuery: String? = null,
        myVideos: Boolean = false
    ) {
        // Loads 20 items initially and 20 per page. Placeholders let the adapter size the list
        // before every row has loaded.
        val config = PagedList.Config.Builder().setInitialLoadSizeHint(20).setPageSize(20).setEnablePlaceholders(true).build()
        val pagedListBuilder = initializedPagedListBuilder(config, token, moodIds, videoId, searchQuery, myVideos)
        val pagedList: LiveData<PagedList<VideoData>> = pagedListBuilder.build()
        // Each new PagedList, including one produced after the data source is invalidated,
        // replaces the adapter's current list.
        pagedList.observe(viewLifecycleOwner, Observer<PagedList<VideoData>>{ list ->
            itemPagedAdapter.submitList(list)
        })
    }
    
    private fun initializedPagedListBuilder(
            config: PagedList.Config,
            token: String = "",
            moodIds: String? = null,
            videoId: String? = null,
            searchQuery: String? = null,
            myVideos: Boolean = false
    ): androidx.paging.LivePagedListBuilder<Int, VideoData> {
        
        // Paging calls create() for every new or invalidated source, so each LanvetiaDataSource
        // gets the same captured token and filters.
        val dataSourceFactory = object : androidx.paging.DataSource.Factory<Int, VideoData>() {
            
            override fun create(): androidx.paging.DataSource<Int, VideoData> {
                return LanvetiaDataSource(token, moodIds, videoId, searchQuery, myVideos)
            }
        }
        
        return androidx.paging.LivePagedListBuilder<Int, VideoData>(dataSourceFactory, config)
    }
    
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes items added by the activity or other fragments, so that only the my_videos menu
        // is shown.
        menu.clear()
        inflater.inflate(R.menu.my_videos, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add_video -> {
                if (mToken == "") {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(context!!)
                    builder.setTitle(getString(R.string.authentication_required))
                        .setMessage(getString(R.string.to_upload_a_video_you_need_to_register_with_moodgems))
                        .setPositiveButton(getString(R.string.ok)) { _, _ ->
                            val intent = Intent(context, LoginRegisterActivity::class.java)
                            // Passes fromMenu as false because the login screen is opened from the
                            // upload prompt rather than from a menu entry.
                            intent.putExtra("fromMenu", false)
                            startActivityForResult(intent, AUTH_REQUEST)
                        }
                        .setNegativeButton(getString(R.string.no_thanks),
                        DialogInterface.OnClickListener { dialog, id ->
                            // User cancelled the dialog
                        })
                    // Create the AlertDialog
                    val dialog: AlertDialog = builder.create()
                    // The dialog can only be closed with its buttons, and the negative button does
                    // nothing beyond closing it.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                } else {
                    addVideo()
                }
                // The event is consumed whether the dialog was shown or navigation happened.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e(TAG, "onActivityResult")
        // Only successful results are handled, and a DETAIL_ACTIVITY result leads to no action
        // here.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AUTH_REQUEST -> {
                    data?.let {
                        // The login screen returns the token under the same key that is used for
                        // the stored preference.
                        mToken = it.getStringExtra(getString(R.string.pref_token))
                        viewModel.token.postValue(mToken)
                    }
                    // Continues the upload flow that triggered the login, even if no data intent
                    // came back.
                    addVideo()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun addVideo() {
        findNavController().navigate(R.id.addVideo_dest, null, null)
    }
}
