/*
 * Lets the user pick a video from the device gallery, give it a title, tags, a mood and a filter,
 * and start its upload through the activity-scoped MainViewModel. onCreateView wires the views and
 * listeners, then subscribes to the moods LiveData. Once moods arrive, one expandable list in a
 * bottom sheet is reused to show either the sub-moods of one tapped mood or all filter categories,
 * and mType decides how a tap on that list is stored. Selections live in fields that hold "-1"
 * until chosen, and names are turned back into ids through groupListMap. Upload has two steps:
 * requestUpload returns an upload URL and key, then uploadVideo is called with them and the form
 * values, and progress is followed through outputWorkInfos.
 */
package com.lanvetia.ui.main

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.work.WorkInfo

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lanvetia.R
import com.lanvetia.data.model.mood.MoodData
import com.lanvetia.data.model.video.RequestVideoUploadResult
import com.lanvetia.data.model.video.UploadRequest
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.util.MY_PERMISSIONS_REQUEST_GALLERY
import com.lanvetia.util.PathUtil
import com.lanvetia.util.REQUEST_TAKE_GALLERY_VIDEO
import com.lanvetia.util.TYPE_FILTER
import com.lanvetia.util.TYPE_MOOD

/**
 * Handles taps on the six mood icons and on the filter, pick and upload buttons itself,
 * dispatching by view in onClick.
 */
class AddVideoFragment : Fragment(), View.OnClickListener {

    val TAG = "AddVideoFragment"
    private lateinit var viewModel: MainViewModel
    /**
     * Session token read from shared preferences in onCreateView; it is empty when none is stored,
     * and it is passed to both upload steps.
     */
    private var mToken = ""
    private var mIdfa = ""
    private var mType: String? = null
    /**
     * Selected mood name and id, where "-1" means nothing chosen. A mood name is required by
     * areRequiredFieldsFilled, while an id still at "-1" is sent as an empty string.
     */
    private var selectedMood = "-1"
    private var selectedMoodId: String? = "-1"
    /**
     * Selected filter name and id, with the same "-1" convention; the filter is not required for
     * upload.
     */
    private var selectedFilter = "-1"
    private var selectedFilterId: String? = "-1"
    /**
     * File path resolved from the gallery result; it is non-null only after a video was picked and
     * its path could be resolved, and upload requires it.
     */
    private var selectedImagePath: String? = null
    /**
     * Upload URL and key returned by requestUpload, used right away by the second upload step.
     */
    private var mUploadUrl: String? = null
    private var mKey: String? = null
    private var uploadDone = false
    /**
     * Alpha given by loadMoods to the mood icons that are not highlighted.
     */
    internal var imageAlpha = 0.5f
    private lateinit var mMoodData: List<MoodData>
    private lateinit var btnPickFilters: ImageButton
    private lateinit var ivMood1: ImageView
    private lateinit var ivMood2: ImageView
    private lateinit var ivMood3: ImageView
    private lateinit var ivMood4: ImageView
    private lateinit var ivMood5: ImageView
    private lateinit var ivMood6: ImageView
    private lateinit var btnPickVideo: Button
    private lateinit var btnUpload: Button
    private var sheetVisible = false
    /**
     * Chooses between uploadVideo and updateVideo when the upload button is tapped; it is compared
     * case-insensitively with "new".
     */
    internal var mode = "new"
    private var expListAdapter: ExpandableListAdapter? = null
    private var expListView: ExpandableListView? = null
    /**
     * Rebuilt by createMoodGroupList and createFilterGroupList: groupList holds the headers,
     * childList the children from the latest loadChildList call, and childCollection maps each
     * header to its children for the adapter.
     */
    private lateinit var groupList: MutableList<String>
    private lateinit var childList: MutableList<String>
    private lateinit var childCollection: MutableMap<String, List<String>>
    private lateinit var behavior: BottomSheetBehavior<View>
    private var mVideo: VideoData? = null
    private var filemanagerstring: String? = null
    private var title: String? = null
    private var key: String? = null
    private var filter: String? = null
    private var filter_id: String? = null
    private var mood_id: String? = null
    private var filterDataList: ArrayList<MoodData>? = null
    private var filterArrayList: ArrayList<String>? = null
    /**
     * Maps display names (categories and sub-entries, after any "like " prefix is removed) to
     * their ids, so a tapped name can be turned back into the id sent on upload; a name that
     * repeats keeps the id written last.
     */
    private lateinit var groupListMap: HashMap<String, String>
    private var filterMap: HashMap<String, String>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Lets this fragment replace the options menu in onCreateOptionsMenu.
        setHasOptionsMenu(true)
        // Scoped to the activity, so any other fragment of the same activity gets the same
        // MainViewModel; a missing activity aborts view creation.
        activity?.let { _activity ->
            ViewModelProviders.of(_activity).get(MainViewModel::class.java)?.let { _viewModel ->
                viewModel = _viewModel
            }
        } ?: throw Exception("Invalid Activity")

        // Retrieve the token from Shared Preferences
        val sharedPref = context?.getSharedPreferences(
            getString(R.string.prefs), Context.MODE_PRIVATE
        )
        // Falls back to an empty token when there is no context or no stored value.
        mToken = sharedPref?.getString(getString(R.string.pref_token), "") ?: ""
        Log.e(TAG, "mToken set ==== ${mToken.isNotEmpty()}")
        // postValue hands the token to observers asynchronously on the main thread.
        viewModel.token.postValue(mToken)

        val view: View = inflater.inflate(R.layout.fragment_add_video, container, false)

        val bottomSheet = view.findViewById<RelativeLayout>(R.id.design_bottom_sheet)

        behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                Log.e("onStateChanged", "onStateChanged:$newState");
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_COLLAPSED")
                        // Only collapsing touches sheetVisible here, setting it to false.
                        sheetVisible = false
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_EXPANDED")
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_DRAGGING")
                        // Any drag is turned back into the expanded state, so the user cannot drag
                        // the sheet closed; it closes only when code sets STATE_COLLAPSED after a
                        // selection or through showFilters.
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        Log.e(TAG, "STATE_HALF_EXPANDED")
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_HIDDEN")
                    BottomSheetBehavior.STATE_SETTLING -> Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_SETTLING")
                    else -> print("x is neither 1 nor 2")
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.e("onSlide", "onSlide");
            }
        })



        ivMood1 = view.findViewById(R.id.ivMood1)
        ivMood2 = view.findViewById(R.id.ivMood2)
        ivMood3 = view.findViewById(R.id.ivMood3)
        ivMood4 = view.findViewById(R.id.ivMood4)
        ivMood5 = view.findViewById(R.id.ivMood5)
        ivMood6 = view.findViewById(R.id.ivMood6)
        btnPickFilters = view.findViewById(R.id.btnPickFilters)
        btnPickVideo = view.findViewById(R.id.btnPickVideo)
        btnUpload = view.findViewById(R.id.btnUpload)
        expListView = view.findViewById(R.id.expListView)

        ivMood1.setOnClickListener(this)
        ivMood2.setOnClickListener(this)
        ivMood3.setOnClickListener(this)
        ivMood4.setOnClickListener(this)
        ivMood5.setOnClickListener(this)
        ivMood6.setOnClickListener(this)
        btnPickFilters.setOnClickListener(this)
        btnPickVideo.setOnClickListener(this)
        btnUpload.setOnClickListener(this)

        // Stays hidden until a video is picked or an existing video is emitted by the view model.
        btnUpload.visibility = View.GONE

        val acFilterList = view.findViewById<AutoCompleteTextView>(R.id.acFilterList)
        // Choosing a suggestion in the autocomplete box selects a filter by name; its id is looked
        // up in groupListMap and is null if the name is not a key there.
        acFilterList.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                Log.e(TAG, "test autocomplete")
                Log.e(TAG, "adapterView.getItemAtPosition(i) = ${adapterView.getItemAtPosition(i)}")
                selectedFilter = adapterView.getItemAtPosition(i).toString()
                selectedFilterId = groupListMap[selectedFilter]
                Log.e(TAG, "selectedFilterId = $selectedFilterId")
            }
        })

        // Finds the same list view again as a local; the listeners are attached to it here, while
        // adapters are set through the field.
        val expListView = view.findViewById<ExpandableListView>(R.id.expListView)

        expListView.setOnChildClickListener(object: ExpandableListView.OnChildClickListener {
            override fun onChildClick(
                parent: ExpandableListView?,
                v: View?,
                groupPosition: Int,
                childPosition: Int,
                id: Long
            ): Boolean {
                val selected = expListAdapter?.getChild(groupPosition, childPosition) as String
                Toast.makeText(activity, selected, Toast.LENGTH_LONG).show()

                // mType is set by createMoodGroupList or by the filter button, so this one list
                // serves both pickers; while mType is null a tap is only shown as a toast.
                when (mType) {
                    TYPE_MOOD -> {
                        selectedMood = selected
                        selectedMoodId = groupListMap[selectedMood]
                        Log.e(TAG, "selectedMood = $selectedMood")
                        Log.e(TAG, "selectedMoodId = $selectedMoodId")
                    }
                    TYPE_FILTER -> {
                        selectedFilter = selected
                        val acFilterList = requireView().findViewById<AutoCompleteTextView>(R.id.acFilterList)
                        acFilterList.setText(selected)
                        selectedFilterId = groupListMap[selectedFilter]
                        Log.e(TAG, "selectedFilter = $selectedFilter")
                        Log.e(TAG, "selectedFilterId = $selectedFilterId")
                    }
                }
                // Closes the sheet after any child tap and consumes the event.
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                return true
            }
        })

        expListView.setOnGroupClickListener(object: ExpandableListView.OnGroupClickListener {
            override fun onGroupClick(
                expandableListView: ExpandableListView?,
                view: View?,
                i: Int,
                l: Long
            ): Boolean {
                val selected = expListAdapter?.getGroup(i) as String
                Toast.makeText(activity, selected, Toast.LENGTH_LONG).show()

                // In mood mode the header is the mood itself, so tapping it clears any sub-mood
                // choice and returns false, which lets the list expand or collapse the group as
                // usual. In filter mode a whole category can be chosen as the filter; the event is
                // consumed and the sheet closes.
                when (mType) {
                    TYPE_MOOD -> {
                        selectedMood = "-1"
                        selectedMoodId = "-1"
                        Log.e(TAG, "selectedMood = $selectedMood")
                        Log.e(TAG, "selectedMoodId = $selectedMoodId")

                    }
                    TYPE_FILTER -> {
                        selectedFilter = selected
                        val acFilterList = requireView().findViewById<AutoCompleteTextView>(R.id.acFilterList)
                        acFilterList.setText(selected)
                        selectedFilterId = groupListMap[selectedFilter]
                        Log.e(TAG, "selectedFilter = $selectedFilter")
                        Log.e(TAG, "selectedFilterId = $selectedFilterId")
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        return true
                    }
                }
                return false
            }
        })

        // Highlights the fourth mood icon at start; this changes only alpha and leaves
        // selectedMood at "-1".
        loadMoods(R.id.ivMood4)

        // Keeps the soft keyboard hidden when the screen opens.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )

        // Moods double as the filter data: each emission stores them and rebuilds the filter list
        // and the autocomplete suggestions.
        viewModel.getMoods().observe(this, object : Observer<List<MoodData>> {
            override fun onChanged(t: List<MoodData>) {
                mMoodData = t
                Log.e(TAG, "mMoodData = ${mMoodData.toString()}")
                filterDataList = t as ArrayList<MoodData>
                createFilterGroupList()
                // Observing the edited video starts only after moods have arrived. Any emitted
                // value switches the screen to update layout: the pick button is hidden and the
                // upload button shows the update label.
                viewModel.video.observe(this@AddVideoFragment, object : Observer<VideoData> {
                    override fun onChanged(t: VideoData?) {
                        mVideo = t
                        btnPickVideo.visibility = View.GONE
                        btnUpload.visibility = View.VISIBLE
                        btnUpload.text = getString(R.string.update_video)
                    }
                })
            }
        })
        // Upload work progress is observed for as long as the fragment lives.
        viewModel.outputWorkInfos.observe(this, workInfosObserver())
        return view
    }

    /**
     * Create the WorkInfo Observer
     */
    private fun workInfosObserver(): Observer<List<WorkInfo>> {
        // Only the first WorkInfo of the list is examined. A finished state, whether succeeded,
        // failed or cancelled, reads the "upload_video_result" string from its output data; any
        // other state counts as in progress.
        return Observer { listOfWorkInfo ->

            // If there are no matching work info, do nothing
            if (listOfWorkInfo.isNullOrEmpty()) {
                return@Observer
            }

            val workInfo = listOfWorkInfo[0]
            Log.e(TAG, "workInfo = $workInfo")
            val state: WorkInfo.State = workInfo.state
            if (state.isFinished) {
                showWorkFinished()
                Log.e(TAG, "workInfo.state.isFinished")

                val outputData: String?

                outputData = workInfo.outputData.getString("upload_video_result")
                Log.e(TAG, "workInfo.outputData = ${workInfo.outputData}")
                Log.e(TAG, "uploadResult = $outputData")

                if (!outputData.isNullOrEmpty()) {
                    Log.e(TAG, "uploadResult = $outputData")
                }
            } else {
                showWorkInProgress()
            }
        }
    }

    private fun showWorkInProgress() {
    }

    private fun showWorkFinished() {
    }

    /**
     * Clears the items already in the menu before inflating this fragment's own menu resource.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_empty, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the gallery request code is handled. The gallery opens only if the first result is
        // a grant, and an empty result array, as from a cancelled request, does nothing.
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_GALLERY -> {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    openLibrary()

                }
                return
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intentData: Intent?) {
        // Results other than a successful gallery pick are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
            val selectedImageUri = intentData?.data
            // PathUtil turns the content URI into a file path; when that yields null, the upload
            // button stays hidden and nothing plays.
            selectedImagePath = PathUtil.getRealPathFromURI(context, selectedImageUri)

            Log.e(TAG, "selectedImagePath = $selectedImagePath")
            if (selectedImagePath != null) {
                Log.e(TAG, "selectedImagePath = $selectedImagePath")
                btnUpload.visibility = View.VISIBLE
                val display: Display? = activity?.windowManager?.defaultDisplay
                val size = Point()
                display?.getSize(size)
                val width = size.x
                // The preview is 60% as tall as the screen is wide; for example, a 1080-pixel-wide
                // display gives a 648-pixel-tall VideoView.
                val height = (width * 0.6).toInt()
                Log.e(TAG, "width = $width")
                Log.e(TAG, "height = $height")

                // The height is changed before requestLayout so the new size takes effect; the
                // file is then set, given playback controls, focused and started.
                requireView().findViewById<VideoView>(R.id.videoView).layoutParams.height =
                    height
                requireView().findViewById<VideoView>(R.id.videoView).requestLayout()
                requireView().findViewById<VideoView>(R.id.videoView)
                    .setVideoURI(Uri.parse(selectedImagePath))
                requireView().findViewById<VideoView>(R.id.videoView)
                    .setMediaController(MediaController(context))
                requireView().findViewById<VideoView>(R.id.videoView).requestFocus()
                requireView().findViewById<VideoView>(R.id.videoView).start()
            }
        }

    }

    override fun onClick(v: View?) {
        // The keyboard is hidden on every tap, before the matching handler runs.
        hideKeyboard()
        when (v) {
            // Each mood icon highlights itself and fills the sheet with the sub-moods of the mood
            // whose id is the matching string, "1" to "6".
            ivMood1 -> {
                loadMoods(R.id.ivMood1)
                createMoodGroupList("1")
            }
            ivMood2 -> {
                loadMoods(R.id.ivMood2)
                createMoodGroupList("2")
            }
            ivMood3 -> {
                loadMoods(R.id.ivMood3)
                createMoodGroupList("3")
            }
            ivMood4 -> {
                loadMoods(R.id.ivMood4)
                createMoodGroupList("4")
            }
            ivMood5 -> {
                loadMoods(R.id.ivMood5)
                createMoodGroupList("5")
            }
            ivMood6 -> {
                loadMoods(R.id.ivMood6)
                createMoodGroupList("6")
            }
            // The filter list is rebuilt before the sheet toggles, so it reflects the latest
            // moods.
            btnPickFilters -> {
                mType = TYPE_FILTER
                createFilterGroupList()
                showFilters()
            }
            btnPickVideo -> {
                showGallery()
            }
            btnUpload -> {
                if (mode.equals("new", true))
                    uploadVideo()
                else
                    updateVideo()
            }
        }


    }

    /**
     * Dims all six icons to imageAlpha, then restores full opacity on the one matching viewId; an
     * id that matches none leaves all six dimmed.
     */
    private fun loadMoods(viewId: Int) {

        ivMood1.alpha = imageAlpha
        ivMood2.alpha = imageAlpha
        ivMood3.alpha = imageAlpha
        ivMood4.alpha = imageAlpha
        ivMood5.alpha = imageAlpha
        ivMood6.alpha = imageAlpha

        when (viewId) {
            R.id.ivMood1 -> {
                ivMood1.alpha = 1.0f
            }
            R.id.ivMood2 -> {
                ivMood2.alpha = 1.0f
            }
            R.id.ivMood3 -> {
                ivMood3.alpha = 1.0f
            }
            R.id.ivMood4 -> {
                ivMood4.alpha = 1.0f

            }
            R.id.ivMood5 -> {
                ivMood5.alpha = 1.0f
            }
            R.id.ivMood6 -> {
                ivMood6.alpha = 1.0f
            }
        }
    }

    /**
     * Fills the list with a single group, the mood whose id equals moodId, expands it and toggles
     * the sheet.
     */
    private fun createMoodGroupList(moodId: String) {
        mType = TYPE_MOOD
        groupList = ArrayList()
        childCollection = LinkedHashMap()
        // Does nothing until the moods have arrived, because mMoodData is lateinit. Only the mood
        // whose id matches becomes a group. Every mood name is still mapped to the most recently
        // loaded childList.
        if (!::mMoodData.isInitialized) return
        for (moodData in mMoodData) {
            if (moodData.id == moodId) {
                groupList.add(moodData.moodName!!)
                loadChildList(moodData.subMoods!!)
            }
            childCollection[moodData.moodName!!] = childList
        }
        expListAdapter = com.lanvetia.adapters.ExpandableListAdapter(
            activity!!,
            groupList,
            childCollection
        )
        expListView?.setAdapter(expListAdapter)
        // The group count is read back from the list's adapter so every group gets expanded: one
        // group when a mood matched, zero when none did.
        val groupCount: Int = expListView?.getExpandableListAdapter()?.getGroupCount()!!
        for (i in 0 until groupCount) {
            expListView?.expandGroup(i)
        }
        // showFilters toggles, so tapping a mood while the sheet is open closes it.
        showFilters()

    }

    /**
     * Create grouplist and collection prepared for expandable listview
     */
    fun createFilterGroupList() {

        // Builds one group per category, with its sub-entries as children, and a flat suggestion
        // list in which each category is followed by its children; for two categories with two
        // children each, that list holds six entries in group order.
        filterArrayList = ArrayList<String>()

        groupList = ArrayList()
        groupListMap = HashMap()
        childCollection = LinkedHashMap<String, List<String>>()
        // Before any data has arrived, the loop runs over an empty list.
        for (moodData in filterDataList ?: listOf()) {
            val category = moodData.moodName
            groupList.add(category!!)
            groupListMap.put(category, moodData.id!!)
            loadChildList(moodData.subMoods!!)
            childCollection[category] = childList
            filterMap?.put(moodData.id!!, category)

            filterArrayList!!.add(category)
            filterArrayList!!.addAll(childList)
        }


        expListAdapter = com.lanvetia.adapters.ExpandableListAdapter(
            activity!!,
            groupList,
            childCollection
        )
        expListView!!.setAdapter(expListAdapter)


        // requireView means this must run after the fragment's view exists.
        val adapter: ArrayAdapter<String> = ArrayAdapter<String>(activity!!, android.R.layout.simple_dropdown_item_1line, filterArrayList)
        val acFilterList = requireView().findViewById<AutoCompleteTextView>(R.id.acFilterList)
        acFilterList.setAdapter(adapter)



        filterMap?.let {
            Log.e(TAG, "test 15")
            Log.e(TAG, "filterMap = $filterMap")
            val acFilterList = requireView().findViewById<AutoCompleteTextView>(R.id.acFilterList)
            // Sets the autocomplete text to the name stored in filterMap for the id held in
            // filter, when filterMap is non-null.
            acFilterList.setText(it[filter])
        }

        // All groups are expanded, so every filter shows without tapping a header.
        val groupCount: Int = expListView?.getExpandableListAdapter()?.getGroupCount()!!
        for (i in 0 until groupCount) {
            expListView!!.expandGroup(i)
        }
    }

    /**
     * Replaces childList with a new list built from subMoods in the map's iteration order, which
     * HashMap does not fix, and records each name-to-id pair in groupListMap. A leading "like " is
     * dropped, so a value "like rain" is stored and shown as "rain".
     */
    private fun loadChildList(subMoods: HashMap<String, String>) {
        childList = ArrayList()
        for (mood in subMoods.entries) {
            val filter_id = mood.key
            var name = mood.value
            if (name.startsWith("like ")) {
                name = name.substring(5)
            }
            childList.add(name)
            groupListMap.put(name, filter_id)
            filterMap?.put(filter_id, name)
        }
    }

    /**
     * Toggles the sheet: collapsed becomes expanded, and any other state becomes collapsed.
     */
    private fun showFilters() {
        if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Opens the gallery at once when storage read permission is held. Otherwise it requests the
     * permission, first showing an explanation dialog when the platform says a rationale is due. A
     * grant arrives in onRequestPermissionsResult, which then opens the gallery.
     */
    private fun showGallery() {
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {

            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // Show an explanation to the user; after confirming, the permission is requested again.

                val alertDialog = AlertDialog.Builder(activity!!)
                alertDialog.setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.permission_gallery))
                    .setPositiveButton(getString(R.string.ok)) { dialog, which ->
                        requestPermissions(
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            MY_PERMISSIONS_REQUEST_GALLERY
                        )
                    }
                    .setNegativeButton(getString(R.string.no_thanks))
                    { dialog, which ->

                    }

                val dialog = alertDialog.create()
                // The dialog can be closed only with its buttons; declining does nothing further.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()

            } else {

                // No explanation needed, we can request the permission.

                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    MY_PERMISSIONS_REQUEST_GALLERY
                )


            }
        } else {
            openLibrary()

            // Permission has already been granted
        }
    }

    private fun openLibrary() {
        // Picks from the videos in the shared media store; the choice comes back in
        // onActivityResult under REQUEST_TAKE_GALLERY_VIDEO.
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(intent, REQUEST_TAKE_GALLERY_VIDEO)
    }

    fun getPath(uri: Uri): String? {
        return ""
    }


    private fun uploadVideo() {
        Log.e(TAG, "upload video")
        // Validation runs before any network request; a missing field only shows a warning dialog.
        if (!areRequiredFieldsFilled()) {

            val dialog = AlertDialog.Builder(context)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.there_are_missing_fields))
                .setPositiveButton(
                    getString(R.string.ok)
                ) { dialog, which -> }
                .create()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()


            return
        }
        val editText = requireView().findViewById<EditText>(R.id.etTitle)
        val title = editText.text.toString()
        val uploadRequest = UploadRequest(title)
        // First step: requestUpload returns observable data carrying the upload URL and key; a
        // null return means nothing is observed.
        val data = viewModel.requestUpload(mToken, uploadRequest)
        data?.observe(this, object : Observer<RequestVideoUploadResult?> {
            override fun onChanged(t: RequestVideoUploadResult?) {
                // A null result is ignored. Otherwise the checkboxes become "1" or "0" strings and
                // the "-1" sentinels become empty strings before the second step.
                if (t != null) {
                    mUploadUrl = t.upload_url
                    mKey = t.key
                    Log.e(TAG, "mToken set = ${mToken.isNotEmpty()}")
                    Log.e(TAG, "mUploadUrl = $mUploadUrl")
                    Log.e(TAG, "mKey = $mKey")
                    Log.e(TAG, "selectedImagePath = $selectedImagePath")


                    val cbNowords = requireView().findViewById<AppCompatCheckBox>(R.id.cbNowords)
                    val b_nowords = (if (cbNowords.isChecked) "1" else "0")

                    val cbMashup = requireView().findViewById<AppCompatCheckBox>(R.id.cbMashup)
                    val b_mashup = (if (cbMashup.isChecked) "1" else "0")

                    // For example, a selectedMoodId of "-1" or null is sent as "", while "3" is
                    // sent as "3".
                    val mood_id = if (selectedMoodId == null || selectedMoodId == "-1")  "" else selectedMoodId
                    val filter_id = if (selectedFilterId == null || selectedFilterId == "-1") "" else selectedFilterId
                    // The file upload is queued only while a path is set; its progress reaches
                    // workInfosObserver through outputWorkInfos.
                    selectedImagePath?.let { _selectedImagePath ->

                        viewModel.uploadVideo(
                            mToken,
                            mUploadUrl!!,
                            _selectedImagePath,
                            requireView().findViewById<EditText>(R.id.etTitle).text.toString(),
                            mKey!!,
                            b_nowords,
                            b_mashup,
                            mood_id!!,
                            "",
                            filter_id!!,
                            requireView().findViewById<EditText>(R.id.etTags).text.toString()
                        )
                    }
                }
            }
        })
    }


    /**
     * All four must hold: non-empty title text, non-empty tags text, a picked video path and a
     * chosen mood name; the filter is not checked.
     */
    private fun areRequiredFieldsFilled() : Boolean {
        Log.e(TAG, "title = " + requireView().findViewById<EditText>(R.id.etTitle).text.toString())
        Log.e(TAG, "tags = " + requireView().findViewById<EditText>(R.id.etTags).text.toString())
        Log.e(TAG, "selectedImagePath = $selectedImagePath")
        Log.e(TAG, "selectedMood = $selectedMood")
        if (
           requireView().findViewById<EditText>(R.id.etTitle).text.isNotEmpty() &&
            requireView().findViewById<EditText>(R.id.etTags).text.isNotEmpty() &&
            selectedImagePath != null  &&
            selectedMood != "-1") {
            return true
        } else {
            return false
        }
    }

    private fun updateVideo() {
    }

    private fun hideKeyboard() {
        val imm = activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity!!.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity!!)
        }
        // Hiding needs a window token, which is why a view is found or created just above.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
