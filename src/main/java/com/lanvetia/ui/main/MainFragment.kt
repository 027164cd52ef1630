/*
 * Shows the main screen's paged two-column video grid and turns menu actions and returned activity
 * results into navigation. When the view is created, it reads a saved token and waits for the view
 * model's mood list. It then builds the adapter and a LiveData of pages from a data source
 * factory, and submits each emitted list to the adapter. Tapping a video opens the detail screen
 * for a result, and a returned search term goes to the shared view model before the fragment
 * navigates to search. The my-videos action needs a non-empty token; without one, a dialog leads
 * to login first.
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
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvetia.R
import com.lanvetia.adapters.VideoListAdapter
import com.lanvetia.adapters.VideoPagedListAdapter
import com.lanvetia.data.LanvetiaDataSource
import com.lanvetia.data.model.mood.MoodData
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.ui.detail.DetailActivity
import com.lanvetia.ui.loginregister.LoginRegisterActivity
import com.lanvetia.util.AUTH_REQUEST
import com.lanvetia.util.DETAIL_ACTIVITY

class MainFragment : Fragment(),
    VideoPagedListAdapter.OnItemClickListener {
    val TAG: String = "MainFragment"
    /**
     * An empty string means no login, and the my-videos action checks for exactly "". The value
     * comes from prefs, the view model's token observer and the login result.
     */
    private var mToken: String = ""
    private var mVideoData: List<VideoData>? = null
    /**
     * Assigned only when the moods observer fires, and loadData reads it, so calling loadData
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mMoodData: List<MoodData>
    private lateinit var viewModel: MainViewModel
    var liveData: LiveData<PagedList<VideoData>>? = null
    private lateinit var itemPagedAdapter: VideoPagedListAdapter
    private var itemAdapter: VideoListAdapter? = null

    /**
     * The whole item travels as the "videoData" extra. The DETAIL_ACTIVITY request code is matched
     * again in onActivityResult.
     */
    override fun onItemClick(item: VideoData) {
        Log.e(TAG, "item = $item")
        Log.e(TAG, "item.id = ${item.id}")
        val intent = Intent(context, DetailActivity::class.java)
        intent.putExtra("videoData", item)
        startActivityForResult(intent, DETAIL_ACTIVITY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the activity, so fragments of the same activity share its
        // token and search values. With no activity, creation fails with an exception.
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(MainViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        // Read each time the view is created; a missing key or missing prefs yields "".
        mToken = activity!!.getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE)
            ?.getString(getString(R.string.pref_token), "") ?: ""
        Log.e(TAG, "mToken ==== $mToken")
        // Keeps mToken in step with later token posts, such as the one made after a successful
        // login.
        viewModel.token.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(token: String) {
                Log.e(TAG, "token ==== $token")
                mToken = token
            }
        })
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        // Changes the activity's own toolbar: the logo button is shown and the llToolbar row is
        // hidden.
        activity!!.findViewById<ImageButton>(R.id.ibLogo).visibility = View.VISIBLE
        activity!!.findViewById<LinearLayout>(R.id.llToolbar).visibility = View.GONE
        val gridLayoutManager = GridLayoutManager(activity!!, 2)
        gridLayoutManager.orientation = RecyclerView.VERTICAL
        // Positions 0, 3 and 6 take both spans, and positions 1 and 2 share one row, so rows
        // alternate between one full-width item and a pair.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Every third row spans both columns; the grid has two.
                return if (position % 3 == 0) 2 else 1

            }
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.list)
        recyclerView.layoutManager = gridLayoutManager
        // The loader stays visible until loadData hides it after the moods arrive.
        activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.VISIBLE
        // Every moods emission calls loadData again, which replaces the adapter and builds a new
        // paged LiveData.
        viewModel.getMoods().observe(viewLifecycleOwner, object : Observer<List<MoodData>> {
            override fun onChanged(moodData: List<MoodData>) {
                mMoodData = moodData
                loadData()
            }
        })
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Needs the view to exist and mMoodData to be set. The list uses the token as it is at this
     * call, and later token changes do not rebuild it.
     */
    fun loadData() {
        itemPagedAdapter = VideoPagedListAdapter(activity!!, mMoodData, VideoPagedListAdapter.ListType.MAIN)
        itemPagedAdapter.setOnItemClickListener(this)
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.list)
        recyclerView.adapter = itemPagedAdapter
        initializeList(mToken)
        activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE
    }

    /**
     * The first load and each page ask for 20 items. Placeholders let the list hold null slots for
     * positions not yet loaded. loadData passes only the token, so the other filters stay null or
     * false.
     */
    private fun initializeList(token: String? = "", moodIds: String? = null, videoId: String? = null, searchQuery: String? = null, myVideos: Boolean = false) {
        val config: PagedList.Config =
            PagedList.Config.Builder().setInitialLoadSizeHint(20)
                .setPageSize(20).setEnablePlaceholders( true).build()
        // The liveData field keeps the most recently built list.
        liveData = initializedPagedListBuilder(config, token, moodIds, videoId, searchQuery, myVideos).build()
        liveData?.observe(viewLifecycleOwner, Observer {
            itemPagedAdapter.submitList(it)
        })
    }

    /**
     * The paging library calls create whenever it needs a data source, for example after
     * invalidation. Each new LanvetiaDataSource gets the same captured filter arguments.
     */
    private fun initializedPagedListBuilder(config: PagedList.Config, token: String? = "", moodIds: String?, videoId: String?, searchQuery: String?, myVideos: Boolean = false): LivePagedListBuilder<Int, VideoData> {
        val dataSourceFactory: DataSource.Factory<Int, VideoData> =
            object : DataSource.Factory<Int, VideoData>() {
                override fun create(): DataSource<Int, VideoData> {
                    return LanvetiaDataSource(token, moodIds, videoId, searchQuery, myVideos)
                }
            }
        return LivePagedListBuilder<Int, VideoData>(dataSourceFactory, config)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items already in the menu, so only the main menu's items remain.
        menu.clear()
        inflater.inflate(R.menu.main, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_my_videos -> {
                if (mToken == "") {
                    val builder = AlertDialog.Builder(context!!)
                    builder.setTitle(getString(R.string.authentication_required))
                        .setMessage(getString(R.string.to_upload_a_video_you_need_to_register_with_moodgems))
                        .setPositiveButton(getString(R.string.ok),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, id: Int) {
                                    val i = Intent(
                                        context,
                                        LoginRegisterActivity::class.java
                                    )
                                    // Sent as false on this path into the login screen.
                                    i.putExtra("fromMenu", false)
                                    startActivityForResult(
                                        i,
                                        AUTH_REQUEST
                                    )
                                }
                            })
                        .setNegativeButton(getString(R.string.no_thanks),
                            DialogInterface.OnClickListener { dialog, id ->
                            })
                    // Back presses and outside taps cannot dismiss the dialog, so the user must
                    // choose a button. "No thanks" only closes it.
                    builder.create().apply {
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                    }.show()
                } else {


                    myVideos()


                }
                // The event counts as handled in both branches.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e(TAG, "onActivityResult")
        // Only RESULT_OK results are handled here; any other result goes straight to super.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AUTH_REQUEST -> {
                    data?.let {
                        // The token is read from the extra keyed by the pref_token string. Posting
                        // it to the view model also reaches the token observer above.
                        mToken = it.getStringExtra(getString(R.string.pref_token))
                        viewModel.token.postValue(mToken)
                    }
                    // Navigation happens even when no data intent came back.
                    myVideos()
                }
                DETAIL_ACTIVITY -> {
                    data?.let {
                        Log.e(TAG, "DETAIL_ACTIVITY")
                        val search = it.getStringExtra("search")
                        Log.e(TAG, "search = " + search)
                        // The term goes into the activity-scoped search value before the fragment
                        // moves to the search destination.
                        viewModel.search.postValue(search)
                        findNavController().navigate(R.id.search_dest)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Called from the menu when a token exists and after a successful login.
     */
    fun myVideos() {
        findNavController().navigate(R.id.myVideos_dest)
    }


}
