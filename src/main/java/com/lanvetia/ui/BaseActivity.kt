/*
 * Holds the shared screen logic for choosing a mood, searching with suggestions and showing a
 * paged grid of videos. getData starts the flow: the mood list fills the spinner and picks mood
 * "4", and every value posted to viewModel.moodIds rebuilds the adapter and paged list. Search
 * text flows from the field through a 250 ms debounce into viewModel.search, whose observer loads
 * suggestions with shortcut replacements applied. arrayListSubMoodIds and arrayListSubMoods are
 * parallel lists shared by parseMoods, loadMood and the spinner listener. The views and viewModel
 * must be assigned before getData, which calls addSearch to create searchAdapter, behavior and the
 * listeners.
 */
package com.lanvetia.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lanvetia.R
import com.lanvetia.adapters.VideoPagedListAdapter
import com.lanvetia.data.LanvetiaDataSource
import com.lanvetia.data.model.general.SimpleObject
import com.lanvetia.data.model.mood.MoodData
import com.lanvetia.data.model.suggestions.SuggestionResponse
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.ui.main.MainViewModel

/**
 * Open base activity whose search() hook subclasses override; it implements the adapter's click
 * listener so it can register itself on every new VideoPagedListAdapter.
 */
@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity(), VideoPagedListAdapter.OnItemClickListener {
    private val TAG = BaseActivity::class.java.simpleName

    /**
     * Passed as the token to every LanvetiaDataSource built when moodIds changes.
     */
    var mToken = ""
    /**
     * Either the comma-ended key list returned by loadMood, such as "12,9,", or the single id
     * chosen in the spinner.
     */
    var mMoodIds: String? = null
    /**
     * Rebuilt by each matching loadMood call: the parent mood first, then its sub-moods sorted by
     * name.
     */
    var arrayListSubMoodsMap: MutableList<SimpleObject> = mutableListOf<SimpleObject>()
    /**
     * The pending debounce timer; each text change cancels it and starts a new one.
     */
    internal var waitTimer: CountDownTimer? = null
    lateinit var moodsPagedAdapter: VideoPagedListAdapter
    var glmSubMoods: GridLayoutManager? = null
    lateinit var mMoodData: List<MoodData>
    /**
     * Last value seen from viewModel.search; the debounce compares it with the field text.
     */
    internal var searchString = ""
    lateinit var searchAdapter: ArrayAdapter<String>
    /**
     * Backing list handed to searchAdapter when addSearch creates it.
     */
    var mSuggestions = ArrayList<String>()
    lateinit var viewModel: MainViewModel

    lateinit var tvFeel: TextView
    lateinit var tvMood: TextView
    lateinit var spMood: Spinner
    lateinit var llMoodChoice: LinearLayout

    lateinit var ibClear: ImageButton
    lateinit var etSearch: AutoCompleteTextView
    lateinit var ivSearch: ImageView

    lateinit var ivMood1: ImageView
    lateinit var ivMood2: ImageView
    lateinit var ivMood3: ImageView
    lateinit var ivMood4: ImageView
    lateinit var ivMood5: ImageView
    lateinit var ivMood6: ImageView

    lateinit var rvSubMoods: RecyclerView
    lateinit var ivLoader: ImageView
    lateinit var ivAllMoods: ImageView

    lateinit var behavior: BottomSheetBehavior<RelativeLayout>
    lateinit var designBottomSheet: RelativeLayout
    /**
     * Fade-in time in milliseconds for llMoodChoice when the sheet expands.
     */
    var shortAnimationDuration: Int = 1
    /**
     * Index i here is the id for the name at index i of arrayListSubMoods and for spinner position
     * i.
     */
    var arrayListSubMoodIds = ArrayList<String>()
    var arrayListSubMoods = ArrayList<String>()
    /**
     * Kept so the observer of the previous query can be removed before a new one is observed.
     */
    private var suggestionsLiveData: LiveData<List<SuggestionResponse>>? = null
    private var videosLiveData: LiveData<PagedList<VideoData>>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Registers the three observers, then calls addSearch; searchAdapter, behavior and the layout
     * manager only exist after that call.
     */
    fun getData() {
        viewModel.getMoods().observe(this, Observer { moods ->
            mMoodData = moods

            // parseMoods first fills the lists with every mood; loadMood("4") then replaces them
            // with mood "4" and its sub-moods if that id is present. With no match it returns an
            // empty string, which is still posted.
            parseMoods()
            mMoodIds = loadMood("4")
            viewModel.moodIds.postValue(mMoodIds)
        })
        // Every posted mood id value gets a fresh adapter and a fresh paged list, so rows from the
        // previous mood are not kept.
        viewModel.moodIds.observe(this, Observer { moodIds ->
            Log.e(TAG, "moodIds ==== " + moodIds)
            ivLoader.visibility = View.VISIBLE

            mMoodIds = moodIds

            // Only null skips the rebuild; an empty string still builds a list, and then the
            // loader stays hidden as well.
            if (mMoodIds != null) {
                moodsPagedAdapter = VideoPagedListAdapter(this@BaseActivity, mMoodData, VideoPagedListAdapter.ListType.VIDEOS)
                moodsPagedAdapter.setOnItemClickListener(this)
                rvSubMoods.adapter = moodsPagedAdapter
                initializeList(token = mToken, moodIds = mMoodIds)

                ivLoader.visibility = View.GONE
            }
        })

        // Fetched once here and reused for every batch of suggestions.
        val shortcuts = viewModel.shortcuts()

        viewModel.search.observe(this, Observer { search ->
            Log.e(TAG, "search ==== " + search)
            searchString = search
            // setText fires the text watcher; its comparison with searchString, set just above,
            // stops this value from being posted again.
            etSearch.setText(searchString)
            etSearch.setSelection(searchString.length)

            // Each search value observes a new suggestions LiveData; the previous one's observer is
            // removed first, so a late answer to an older query can't replace these suggestions.
            suggestionsLiveData?.removeObservers(this)
            suggestionsLiveData = viewModel.getSuggestions(search)
            suggestionsLiveData!!.observe(this, Observer { suggestions ->
                Log.e(TAG, "suggestions ==== " + suggestions)
                if (suggestions != null) {
                    mSuggestions.clear()
                    searchAdapter.clear()
                    for (it in suggestions) {
                        // before keeps the original text, so each shortcut key is tested against
                        // the unmodified suggestion while replacements build up in suggestion.
                        // With a pair ("tv", "television"), "tv shows" becomes "television shows".
                        var before = it.suggest
                        var suggestion = it.suggest
                        for ((k, v) in shortcuts) {
                            if (before.contains(k)) {
                                suggestion = suggestion.replace(k, v)
                            }
                        }
                        mSuggestions.add(suggestion)
                    }

                    Log.e(TAG, "mSuggestions ==== " + mSuggestions)
                    Log.e(TAG, "searchString ==== " + searchString)

                    searchAdapter.addAll(mSuggestions)
                    searchAdapter.notifyDataSetChanged()
                }
            })
        })

        addSearch()
    }

    /**
     * Wires the search field, the bottom sheet, the grid and the mood spinner; getData calls it
     * after registering its observers.
     */
    fun addSearch() {
        ibClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The empty text then passes through the watcher, which hides ibClear again after
                // the debounce.
                etSearch.setText("")
                ibClear.visibility = View.GONE
            }
        })
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action runs the search() hook and consumes the event;
                // other actions return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search()
                    return true
                }
                return false
            }
        })
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                val text = editable.toString()
                // Cancelling the old timer means only the last keystroke within 250 ms reaches
                // onFinish.
                if (waitTimer != null) {
                    waitTimer?.cancel()
                    waitTimer = null
                }

                // Debounce typing before posting the search query
                waitTimer = object : CountDownTimer(250, 250) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        // Queries need at least two characters: typing "a" then "ab" quickly
                        // cancels the first timer and, 250 ms later, posts "ab".
                        if (text.length > 1) {
                            Log.e(TAG, "searchString = " + searchString)
                            Log.e(TAG, "etSearch.text.toString() = " + etSearch.text.toString())

                            // Skips posting when the field already equals searchString, as when
                            // the search observer itself set the text; editable is read live, so
                            // the current text is posted.
                            if (searchString.length != etSearch.text.toString().length || searchString != etSearch.text.toString()) {
                                viewModel.search.postValue(editable.toString())
                            }

                            ibClear.visibility = View.VISIBLE
                        } else {
                            ibClear.visibility = View.GONE
                        }
                    }
                }.start()
            }
        })
        etSearch.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                Log.e(TAG, "onFocusChange: " + hasFocus)
                // Focusing the field opens a collapsed sheet; other states are left as they are.
                if (hasFocus && behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

        }
        etSearch.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Choosing a suggestion is passed on as a click on ivSearch.
                ivSearch.performClick()
            }
        })
        // The adapter is built over mSuggestions, which the suggestions observer refills.
        searchAdapter = ArrayAdapter(this, R.layout.search_item,
                mSuggestions)
        etSearch.setAdapter(searchAdapter)

        // Glide loads the loader_colorful drawable into ivLoader.
        Glide.with(this).load(R.drawable.loader_colorful).into(ivLoader)

        // Finds the sheet by R.id.design_bottom_sheet in the current layout.
        behavior = BottomSheetBehavior.from<RelativeLayout>(findViewById<RelativeLayout>(R.id.design_bottom_sheet))
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                Log.e("onStateChanged", "onStateChanged:$newState")
                // llMoodChoice fades in only when the sheet is fully expanded and is hidden while
                // collapsed, dragging or settling. Hidden and half-expanded states leave it
                // unchanged.
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> Log.e(TAG, "STATE_HIDDEN")
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        Log.e(TAG, "STATE_EXPANDED")
                        llMoodChoice.alpha = 0f
                        llMoodChoice.visibility = View.VISIBLE
                        llMoodChoice.animate()
                                .alpha(1f)
                                .setDuration(shortAnimationDuration.toLong())
                                .setListener(null)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        Log.e(TAG, "STATE_COLLAPSED")
                        llMoodChoice.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        Log.e(TAG, "STATE_DRAGGING")
                        llMoodChoice.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {
                        Log.e(TAG, "STATE_SETTLING")
                        llMoodChoice.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> Log.e(TAG, "STATE_HALF_EXPANDED")
                    else -> System.out.print("x is neither 1 nor 2")
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.e("onSlide", "onSlide")
            }

        })

        // Two columns scrolling vertically.
        glmSubMoods = GridLayoutManager(this, 2)
        glmSubMoods?.orientation = RecyclerView.VERTICAL

        rvSubMoods.layoutManager = glmSubMoods

        // Starts the spinner with an empty list; parseMoods and loadMood replace this adapter once
        // moods arrive.
        val list = ArrayList<String>()
        val dataAdapter = ArrayAdapter(this, R.layout.spinner_item, list)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spMood.adapter = dataAdapter
        spMood.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val spinnerItem: String = parent.getItemAtPosition(position).toString()

                Log.e(TAG, "spinnerItem = " + spinnerItem)

                // A Spinner reports position 0 when a new adapter is set. Skipping position 0, the
                // parent mood that loadMood has already posted, keeps that automatic selection from
                // re-posting mood ids. Index i of
                // arrayListSubMoods pairs with index i of arrayListSubMoodIds.
                if (arrayListSubMoodIds != null && arrayListSubMoods != null && position != 0) {
                    ivLoader.visibility = View.VISIBLE

                    // Reads the lists by position, so it relies on the spinner's adapter being
                    // built over arrayListSubMoods in the same order.
                    val value = arrayListSubMoods.get(position)
                    val id = arrayListSubMoodIds.get(position)

                    Log.e(TAG, "value = " + value)
                    Log.e(TAG, "id = " + id)

                    tvMood.text = value
                    mMoodIds = id
                    Log.e(TAG, "mMoodIds = " + mMoodIds)

                    // Posting triggers the moodIds observer, which rebuilds the adapter and the
                    // paged list for this single id.
                    viewModel.moodIds.postValue(mMoodIds)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // Tints the spinner background with the whiteColor resource.
        spMood.background.setColorFilter(resources.getColor(R.color.whiteColor), PorterDuff.Mode.SRC_ATOP)
    }

    open fun search() {}

    /**
     * Shows the loader, replaces the spinner contents with the chosen mood, and posts that mood's
     * sub-mood keys to load its videos.
     */
    fun moodFilter(moodId: String) {
        resetValues()

        mMoodIds = loadMood(moodId)
        Log.e(TAG, "mMoodIds = " + mMoodIds)

        viewModel.moodIds.postValue(mMoodIds)
    }

    /**
     * Pages hold 20 items, with placeholders for items not yet loaded. Every call builds a fresh
     * LiveData that this activity observes in place of the previous one.
     */
    private fun initializeList(token: String = "", moodIds: String? = null, videoId: String? = null, searchQuery: String? =null, myVideos: Boolean = false) {
        val config = PagedList.Config.Builder()
                .setInitialLoadSizeHint(20)
                .setPageSize(20)
                .setEnablePlaceholders(true)
                .build()

        val liveData = initializedPagedListBuilder(config, token, moodIds, videoId, searchQuery, myVideos).build()

        // Detaching the previous LiveData keeps an older query from submitting pages after the new
        // one.
        videosLiveData?.removeObservers(this)
        videosLiveData = liveData
        liveData.observe(this, Observer<PagedList<VideoData>> {
            moodsPagedAdapter.submitList(it)
        })
    }

    /**
     * Returns an unbuilt builder so initializeList can call build() and observe the result.
     */
    private fun initializedPagedListBuilder(config: PagedList.Config, token: String = "", moodIds: String? = null, videoId: String? = null, searchQuery: String? = null, myVideos: Boolean = false): LivePagedListBuilder<Int, VideoData> {
        // The factory builds a new LanvetiaDataSource with the same arguments each time the list is
        // invalidated.
        val dataSourceFactory = object : DataSource.Factory<Int, VideoData>() {
            override fun create(): DataSource<Int, VideoData> {
                return LanvetiaDataSource(token, moodIds, videoId, searchQuery, myVideos)
            }
        }
        return LivePagedListBuilder(dataSourceFactory, config)
    }

    /**
     * Only shows the loader; the moodIds observer hides it again once a list is set up.
     */
    fun resetValues() {
        ivLoader.setVisibility(View.VISIBLE)
    }

    /**
     * Finds the mood whose id matches mood_id, ignoring case. It shows its name, rebuilds the
     * sub-mood lists and the spinner adapter, and returns its sub-mood keys each followed by a
     * comma. With no match nothing changes and the result is "".
     */
    fun loadMood(mood_id: String): String? {
        val sb = StringBuffer()
        if (mMoodData != null) {
            for (moodData in mMoodData) {
                val moodId = moodData.id!!
                if (mood_id.equals(moodId, ignoreCase = true)) {
                    val moodName = moodData.moodName!!
                    val subMoods = moodData.subMoods
                    tvMood.text = moodName
                    // New list objects, so the adapter from parseMoods keeps its own copy of the
                    // flat list.
                    arrayListSubMoodIds = ArrayList<String>()
                    arrayListSubMoods = ArrayList<String>()

                    arrayListSubMoodsMap.clear()
                    // The parent mood goes in first, then its sub-moods. The sub-moods are then
                    // sorted by name; the parent stays first.
                    arrayListSubMoodsMap.add(SimpleObject(moodId.toInt(), moodName))

                    // Keys are appended in map order, not sorted order, and a leading "like " is
                    // cut from the name. For parent (4, "Happy") with {"12": "like calm", "9":
                    // "joyful"}, the result is "12,9," and the names are calm and joyful.
                    for ((key, name) in subMoods!!) {
                        sb.append(key + ",")
                        var value = name
                        if (name.startsWith("like ")) {
                            value = name.substring(5)
                        }
                        arrayListSubMoodsMap.add(SimpleObject(key.toInt(), value))
                    }

                    //sorting list by name
                    if (arrayListSubMoodsMap.size > 1) {
                        // Sorting the subList view sorts those entries in place inside
                        // arrayListSubMoodsMap, leaving index 0 untouched.
                        arrayListSubMoodsMap.subList(1, arrayListSubMoodsMap.size).sortBy { it.name }
                    }
                    arrayListSubMoodIds.clear()
                    arrayListSubMoods.clear()
                    // Copies the sorted pairs into the parallel lists so that spinner positions
                    // match their ids.
                    for (subMood in arrayListSubMoodsMap) {
                        arrayListSubMoodIds.add(subMood.id.toString())
                        arrayListSubMoods.add(subMood.name)
                    }

                    val dataAdapter = ArrayAdapter(this, R.layout.spinner_item, arrayListSubMoods)
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spMood.adapter = dataAdapter
                }
            }
        }

        return sb.toString()
    }

    /**
     * Builds a flat list of all moods. For moods 1 with {"5": "like x"} and 2 with no sub-moods,
     * the ids become [1, 5, 2] and the names become [name of 1, x, name of 2].
     */
    private fun parseMoods() {
        val sb = StringBuffer()

        arrayListSubMoodIds.clear()
        arrayListSubMoods.clear()

        for (moodData in mMoodData) {
            // Each mood and then each of its sub-moods adds its id to arrayListSubMoodIds and its
            // name to arrayListSubMoods.
            arrayListSubMoodIds.add(moodData.id.toString())
            arrayListSubMoods.add(moodData.moodName!!)
            val entryOfSubMoods = moodData.subMoods
            if (entryOfSubMoods != null) {
                for ((key, mood) in entryOfSubMoods) {
                    sb.append(key.toString() + ",")
                    arrayListSubMoodIds.add(key)
                    if (mood.startsWith("like ")) {
                        val s = mood.substring(5)
                        arrayListSubMoods.add(s)
                    } else {
                        arrayListSubMoods.add(mood)
                    }
                }
            }
        }

        // The spinner shows this flat list until loadMood replaces its adapter.
        val dataAdapter = ArrayAdapter(this, R.layout.spinner_item, arrayListSubMoods)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spMood.adapter = dataAdapter
    }

    //    Hide key board
    fun hideKeyboard() {
        // Uses the focused view's window token; when no view has focus, nothing happens.
        if (currentFocus != null) {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * True only when an active network exists and reports being connected.
     */
    fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    override fun onItemClick(item: VideoData) {
        TODO("not implemented")
    }
}
