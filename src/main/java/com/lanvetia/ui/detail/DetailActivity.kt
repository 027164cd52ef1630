/*
 * Shows one video in detail: it plays the video's m3u8 URL in a JWPlayer view, fills the title,
 * description, author and mood views, and lists related videos in a paged two-column grid.
 * Everything hangs off viewModel.video. onCreate registers its observers first and only then posts
 * the video from the intent extra. Tapping a related item posts a new video through the same
 * LiveData, so the page reloads in place. A second chain on viewModel.token loads the report
 * reasons once a non-empty token is known. Buttons share, copy, or download and share the video,
 * and a "more" menu reports the video or blocks its user.
 */
package com.lanvetia.ui.detail

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Build
import android.os.Environment
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.longtailvideo.jwplayer.JWPlayerView
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem
import com.lanvetia.R
import com.lanvetia.adapters.VideoPagedListAdapter
import com.lanvetia.data.LanvetiaDataSourceRelated
import com.lanvetia.data.model.general.SimpleObject
import com.lanvetia.data.model.mood.MoodData
import com.lanvetia.data.model.report.ReportVideo
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.ui.BaseActivity
import com.lanvetia.ui.loginregister.LoginRegisterActivity
import com.lanvetia.ui.main.MainViewModel
import com.lanvetia.util.AUTH_REQUEST
import com.lanvetia.util.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS
import com.lanvetia.util.showAlret

import java.io.File

/**
 * Acts as the click listener for its own buttons and for the related-video grid. Taps on grid
 * items come in through onItemClick, and every other tap is routed by view identity in onClick.
 */
class DetailActivity : BaseActivity(), View.OnClickListener, VideoPagedListAdapter.OnItemClickListener {

    /**
     * Rebuilt from the current video's m3u8 and image each time viewModel.video emits, then handed
     * to the player.
     */
    var playlistItem: PlaylistItem? = null

    private lateinit var itemPagedAdapter: VideoPagedListAdapter
    private lateinit var sharedPrefs: SharedPreferences
    val TAG = DetailActivity::class.java.simpleName
    /**
     * Vertical grid with two spans, used as the layout manager of rvRelated.
     */
    private var relatedMoods: GridLayoutManager? = null
    private var scrollDy2: Int = 0
    /**
     * Video taken from the "videoData" intent extra; it is only used to seed viewModel.video.
     */
    private lateinit var videoData: VideoData
    private var videoDataList: ArrayList<VideoData>? = null
    /**
     * Set on every video emission. Share, copy, download, report and block all read it, so it must
     * be set before those buttons are used.
     */
    lateinit var mVideo: VideoData
    /**
     * videoId and moodId are copied from each emitted video; both must be non-null before
     * getRelated runs, and moodId is also appended to share links.
     */
    var videoId: String? = null
    var moodId: String? = null
    /**
     * Latest mood text from viewModel.moodValue, used in the subject line and chooser title of a
     * shared video file.
     */
    var mMoodValue: String? = null
    /**
     * descVisible tracks whether the description panel is open. descShownOnce makes only the first
     * opening slide by the panel's height.
     */
    private var descVisible = false
    private var descShownOnce = false

    /**
     * Reason id picked in showDialog and read by reportVideo.
     */
    var reportReasonId: Int = 0

    /**
     * Parallel lists: a label's position in the report dialog is the position of its id in
     * reportIndexes. Both are cleared and refilled together so the positions stay aligned.
     */
    var reportLabels: ArrayList<String> = arrayListOf()
    var reportIndexes: ArrayList<Int> = arrayListOf()

    /**
     * Order matters: observers on token and video are registered before either value is posted, so
     * both first values reach them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.detail_activity)

        initializeValues()
        setToolbar()

        findViewById<ImageButton>(R.id.ibLogo).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llToolbar).visibility = View.GONE

        // An empty string stands for "not logged in"; showReportAlert and showBlockUserAlert
        // compare mToken against "".
        sharedPrefs = getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE)
        mToken = sharedPrefs.getString(getString(R.string.pref_token), "") ?: ""
        Log.e(TAG, "mToken set ==== ${mToken.isNotEmpty()}")

        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        // postValue delivers the value later on the main thread, so the token observer registered
        // below still receives it.
        viewModel.token.postValue(mToken)

        // Together with the pair above, this leaves the logo hidden and the toolbar row shown.
        findViewById<ImageButton>(R.id.ibLogo).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llToolbar).visibility = View.VISIBLE

        findViewById<ImageButton>(R.id.ibShowDetails).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibHideDetails).setOnClickListener(this)
        // The description panel starts hidden; infoButton toggles it and ibHideDetails closes it.
        findViewById<LinearLayout>(R.id.llDescription).visibility = View.GONE

        findViewById<ImageButton>(R.id.infoButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.shareLinkButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.shareVideoButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.copyLinkButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.moreButton).setOnClickListener(this)

        relatedMoods = GridLayoutManager(this, 2)
        relatedMoods?.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvRelated).layoutManager = relatedMoods

        findViewById<ImageView>(R.id.ivMood).visibility = View.GONE
        // Only a non-empty token loads report reasons; with an empty token the label and id lists
        // stay empty.
        viewModel.token.observe(this, Observer<String> { token ->
            mToken = token

            Log.e(TAG, "mToken set ==== ${mToken.isNotEmpty()}")
            if(mToken.length > 0){
                viewModel.getReports().observe(this, Observer<List<SimpleObject>> { reports->
                    Log.e(TAG, "reports ==== ${reports}")
                    // Both lists are cleared before the refill, so repeated emissions do not
                    // duplicate entries.
                    reportIndexes.clear()
                    reportLabels.clear()
                    // A null report list leaves both lists empty.
                    reports?.forEach { report ->
                        reportIndexes.add(report.id)
                        reportLabels.add(report.name)
                    }
                })
            }
        })


        // Runs for the intent's video and again for every related item tapped, redrawing the
        // texts, images, mood and player.
        viewModel.video.observe(this, Observer<VideoData> { video ->
            Log.e(TAG, "video ==== ${video}")
            mVideo = video

            // For example, id 15 gives "15". The string form feeds the related-list query and
            // share links.
            videoId = video.id.toString()
            moodId = video.mood_id


            // Title, four tabs, then the duration with an "s" suffix. For example, "Sunset" and 12
            // give "Sunset\t\t\t\t12s".
            findViewById<TextView>(R.id.tvTitle).text = "${video.title}" + "\t\t\t\t" + "${video.duration}" + "s"
            findViewById<TextView>(R.id.tvToolbarTitle).text = video.title
            findViewById<TextView>(R.id.tvSeconds).text = video.duration.toString() + "s"

            // Only a non-empty description replaces the text; the HTML is parsed with the API 24+
            // legacy-mode flag or the older single-argument call.
            if (video.description.length > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    findViewById<TextView>(R.id.tvDescription).text = Html.fromHtml(video.description, Html.FROM_HTML_MODE_LEGACY) // for 24 api and more
                } else {
                    findViewById<TextView>(R.id.tvDescription).text = Html.fromHtml(video.description) // or for older api
                }
                // Makes links in the parsed HTML open when tapped.
                findViewById<TextView>(R.id.tvDescription).movementMethod = LinkMovementMethod.getInstance()
            }

            if (video.user_name.length > 0) {
                findViewById<TextView>(R.id.tvAvatar).text = video.user_name
                findViewById<TextView>(R.id.tvMood).setText(" feels ")
            }

            Log.e(TAG, "video.mood_id ==== ${video.mood_id}")
            // The mood list must arrive before the mood image, the mood colour and the related
            // list. getRelated passes mMoodData, set just above, to the adapter.
            viewModel.getMoods().observe(this, Observer<List<MoodData>> { moodData ->
                Log.e(TAG, "moodData ==== ${moodData}")
                mMoodData = moodData

                // The view model maps the video's mood id to a drawable resource; a null result
                // leaves the current image.
                viewModel.getImageForMoodID(moodData, video.mood_id).observe(this, Observer<Int> { moodImage ->
                    Log.e(TAG, "moodImage ==== ${moodImage}")
                    moodImage?.let {image ->
                        findViewById<ImageView>(R.id.ivMood).setImageDrawable(ContextCompat.getDrawable(this, image))
                    }
                })

                // Colour resource id for the video's mood, resolved through ContextCompat so it
                // follows the app theme.
                val textColor = viewModel.colorForMoodID(video.mood_id, moodData)
                Log.e(TAG, "textColor ==== ${textColor}")
                findViewById<TextView>(R.id.tvMood).setTextColor(ContextCompat.getColor(this, textColor))

                // The related list needs both ids. It is built only here, after the moods are
                // known, and the loader is hidden first.
                if (videoId != null && moodId != null) {
                    Log.e(TAG, "videoId  ${videoId}")
                    Log.e(TAG, "moodId  ${moodId}")

                    ivLoader.visibility = View.GONE

                    getRelated()
                }
            })

            // Empty avatar or image strings skip Glide, and the view keeps its previous picture.
            if (video.avatar.length > 0) {
                Glide
                    .with(this)
                    .load(video.avatar)
                    .apply(RequestOptions.centerCropTransform())
                    .into(findViewById<ImageView>(R.id.ivAvatar))
            }

            if (video.image.length > 0) {
                Glide
                    .with(this)
                    .load(video.image)
                    .apply(RequestOptions.centerCropTransform())
                    .into(findViewById<ImageView>(R.id.ivVideoThumb))
            }
            // Each mood value replaces the " feels " placeholder set above. For example, "happy"
            // gives " feels happy".
            viewModel.moodValue.observe(this, Observer<String> { moodValue ->
                Log.e(TAG, "moodValue ==== ${moodValue}" + " ss")
                mMoodValue = moodValue
                val moodText = " feels " + moodValue
                findViewById<TextView>(R.id.tvMood).setText(moodText)
            })

            Log.e(TAG, "videoData.manifest_url = ${video.m3u8}")

            playlistItem = PlaylistItem.Builder()
                .file(video.m3u8)
                .image(video.image)
                .build()

            findViewById<JWPlayerView>(R.id.jwplayer).requestLayout()
            // The player goes fullscreen only in landscape.
            findViewById<JWPlayerView>(R.id.jwplayer).setFullscreen(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, true)
            // Stopping first ends the previous video's playback before the new item is loaded and
            // started.
            findViewById<JWPlayerView>(R.id.jwplayer).stop()
            findViewById<JWPlayerView>(R.id.jwplayer).load(playlistItem)
            findViewById<JWPlayerView>(R.id.jwplayer).play()

        })

        // The caller must pass the video as a Parcelable extra named "videoData".
        videoData = intent.getParcelableExtra("videoData") as VideoData
        if (videoData != null) {
            // Posted rather than set, so it reaches the video observer on a later main-thread
            // pass.
            viewModel.video.postValue(videoData)
        }

        // Without a network, a dialog appears whose OK button closes the activity; getData runs
        // only when connected.
        if (isNetworkConnected()) {
            getData()
        } else{
            AlertDialog.Builder(this)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again")
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    finish()
                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        }
    }

    /**
     * Binds the search and mood-filter views and makes this activity their click listener. It must
     * run after setContentView, because it looks views up by id.
     */
    fun initializeValues() {
        etSearch = findViewById(R.id.et_search)
        ivAllMoods = findViewById(R.id.iv_all_moods)

        designBottomSheet = findViewById(R.id.design_bottom_sheet)

        ivSearch = findViewById(R.id.iv_search)
        ivMood1 = findViewById(R.id.iv_mood1)
        ivMood2 = findViewById(R.id.iv_mood2)
        ivMood3 = findViewById(R.id.iv_mood3)
        ivMood4 = findViewById(R.id.iv_mood4)
        ivMood5 = findViewById(R.id.iv_mood5)
        ivMood6 = findViewById(R.id.iv_mood6)
        tvFeel = findViewById(R.id.tv_feel)
        tvMood = findViewById(R.id.tv_mood)
        spMood = findViewById(R.id.sp_mood)
        rvSubMoods = findViewById(R.id.rv_sub_moods)
        ibClear = findViewById(R.id.ib_clear)
        llMoodChoice = findViewById(R.id.ll_mood_choice)
        ivLoader = findViewById(R.id.iv_loader)

        designBottomSheet.setOnClickListener(this)
        ivAllMoods.setOnClickListener(this)
        ivSearch.setOnClickListener(this)
        ivMood1.setOnClickListener(this)
        ivMood2.setOnClickListener(this)
        ivMood3.setOnClickListener(this)
        ivMood4.setOnClickListener(this)
        ivMood5.setOnClickListener(this)
        ivMood6.setOnClickListener(this)
        tvFeel.setOnClickListener(this)
        ibClear.setOnClickListener(this)

    }

    /**
     * Each lifecycle callback forwards to the player. Start and resume call it after super, while
     * pause and stop call it before super.
     */
    override fun onStart() {
        super.onStart()
        findViewById<JWPlayerView>(R.id.jwplayer).onStart()
    }

    override fun onResume() {
        super.onResume()
        findViewById<JWPlayerView>(R.id.jwplayer).onResume()
    }

    override fun onPause() {
        findViewById<JWPlayerView>(R.id.jwplayer).onPause()
        super.onPause()
    }

    override fun onStop() {
        findViewById<JWPlayerView>(R.id.jwplayer).onStop()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<JWPlayerView>(R.id.jwplayer).onDestroy()
    }

    /**
     * The player's fullscreen state is set before super handles the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // As on load, the player is fullscreen only in landscape.
        findViewById<JWPlayerView>(R.id.jwplayer).setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE, true)
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Collapses the mood bottom sheet, then posts the tapped video. The video observer then
     * reloads the player, texts and related list for it.
     */
    override fun onItemClick(item: VideoData) {
        Log.e(TAG, "item = ${item}")
        Log.e(TAG, "item.id = ${item.id}")
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        viewModel.video.postValue(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Views are matched by identity (===). The six mood icons send the ids "1" to "6" to
     * moodFilter.
     */
    override fun onClick(v: View?) {
        if (v === ivAllMoods) {
            if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        } else if (v === tvFeel) {
            // Tapping the "feel" label opens the mood spinner as if the spinner itself were
            // tapped.
            spMood.performClick()
        } else if (v === ivMood1) {
            moodFilter("1")
        } else if (v === ivMood2) {
            moodFilter("2")
        } else if (v === ivMood3) {
            moodFilter("3")
        } else if (v === ivMood4) {
            moodFilter("4")
        } else if (v === ivMood5) {
            moodFilter("5")
        } else if (v === ivMood6) {
            moodFilter("6")
        } else if (v === findViewById<ImageButton>(R.id.infoButton)) {
            Log.e(TAG, "infoButton")
            // The first opening animates translationY to the panel's current height while fading
            // in from alpha 0. Later openings animate translationY to 0. Closing hides the panel
            // at once and resets alpha, so the next opening fades in again.
            if (!descVisible) {
                var transY = 0
                if (!descShownOnce) {
                    descShownOnce = true
                    transY = findViewById<LinearLayout>(R.id.llDescription).height
                }
                descVisible = true
                findViewById<LinearLayout>(R.id.llDescription).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llDescription).alpha = 0.0f
                findViewById<LinearLayout>(R.id.llDescription).animate()
                    .translationY((transY).toFloat())
                    .alpha(1.0f)
            } else {
                descVisible = false
                findViewById<LinearLayout>(R.id.llDescription).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llDescription).alpha = 0.0f
            }

        } else if (v === findViewById<ImageButton>(R.id.shareLinkButton)) {
            Log.e(TAG, "shareLinkButton")
            // Link is share_url, a slash, then the current mood id. For example, share_url "S" and
            // mood "3" give "S/3".
            val shareLink = "" + mVideo.share_url + "/" + moodId
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, shareLink)
                type = "text/plain"
            }
            startActivity(Intent.createChooser(sendIntent, resources.getText(R.string.send_to)))
        } else if (v === findViewById<ImageButton>(R.id.copyLinkButton)) {
            Log.e(TAG, "copyLinkButton")
            val copyLink = "" + mVideo.share_url + "/" + moodId
            // The same link as the share button, placed on the clipboard as plain text labelled
            // "lanvetia".
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("lanvetia", copyLink)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "you can now paste your video URL!", Toast.LENGTH_LONG)
                .show()
        } else if (v === findViewById<ImageButton>(R.id.shareVideoButton)) {
            Log.e(TAG, "shareVideoButton")
            // The loader is shown here and hidden in downloadVideo once a video URL arrives, or at
            // once when there is no network or the storage permission is refused.
            findViewById<ImageView>(R.id.iv_loader).visibility = View.VISIBLE
            shareVideo()
        } else if (v === findViewById<ImageButton>(R.id.moreButton)) {
            showMoreOptions()
        } else if (v === findViewById<ImageButton>(R.id.ibShowDetails)) {
            // Showing details swaps the show button for the details block.
            findViewById<LinearLayout>(R.id.llDetails).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.ibShowDetails).visibility = View.GONE
        } else if (v === findViewById<ImageButton>(R.id.ibHideDetails)) {
            // Hiding details also closes the description and resets descVisible, so the next info
            // tap opens it again.
            descVisible = false
            findViewById<LinearLayout>(R.id.llDescription).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llDescription).alpha = 0.0f
            findViewById<LinearLayout>(R.id.llDetails).visibility = View.GONE
            findViewById<ImageButton>(R.id.ibShowDetails).visibility = View.VISIBLE
        } else if (v === ivSearch) {
            search()
        }
    }

    /**
     * Does nothing on empty text. Otherwise it returns the query under "search" with RESULT_OK and
     * closes, leaving the search to the calling activity.
     */
    override fun search(){
        if(etSearch.text.length > 0){
            val returnIntent = Intent()
            returnIntent.putExtra("search", etSearch.text.toString())
            setResult(RESULT_OK, returnIntent)
            finish()
        }
    }

    /**
     * Pages of 20 with placeholders. moodIds and videoId are forced non-null, which holds because
     * getRelated is only called once both are set.
     */
    private fun initializeListRelated(token: String = "", moodIds: String? = null, videoId: String? = null) {
        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(20)
            .setPageSize(20)
            .setEnablePlaceholders(true)
            .build()
        // Each call builds a new LiveData of paged lists; submitList hands every new list to the
        // adapter, which replaces what it shows.
        initializedPagedListBuilderRelated(config,  token, moodIds!!, videoId!!).build().observe(this, Observer<PagedList<VideoData>> { pagedList ->
            itemPagedAdapter.submitList(pagedList)
        })
    }

    /**
     * Each time the paged list needs a data source, the factory creates a new
     * LanvetiaDataSourceRelated with the same captured token, mood id and video id.
     */
    private fun initializedPagedListBuilderRelated(config: PagedList.Config, token: String = "", moodIds: String, videoId: String): LivePagedListBuilder<Int, VideoData> {
        val dataSourceFactory = object : DataSource.Factory<Int, VideoData>() {
            override fun create(): DataSource<Int, VideoData> {
                return LanvetiaDataSourceRelated(
                    token,
                    moodIds,
                    videoId
                )
            }
        }
        return LivePagedListBuilder<Int, VideoData>(dataSourceFactory, config)
    }

    /**
     * A new adapter is created for every video, built with the current mood list. Its item clicks
     * come back to onItemClick.
     */
    fun getRelated() {
        Log.e(TAG, "getRelated()")
        Log.e(TAG, "videoId = ${videoId}")
        Log.e(TAG, "moodId = ${moodId}")

        itemPagedAdapter = VideoPagedListAdapter(this, mMoodData, VideoPagedListAdapter.ListType.VIDEOS)
        itemPagedAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.rvRelated).adapter = itemPagedAdapter

        // Turns off nested scrolling for the related grid.
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.rvRelated), false)
        initializeListRelated(mToken,  moodId, videoId)
    }

    /**
     * Only a non-empty result whose first entry is granted starts the download. Any other result
     * for this request hides the loader that the share tap showed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A granted storage permission goes on with the share that asked for it.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) downloadVideo()
            else findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE
        }
    }

    /**
     * There are three outcomes: no network shows an alert and hides the loader, a missing
     * permission only asks for it, and a held permission downloads at once.
     */
    private fun shareVideo() {
        if (isNetworkConnected()) {
            // When the permission is missing, only the request is made; the download then runs
            // once it is granted.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                // The toast explains the request only when the system says a rationale should be
                // shown, which is typically after an earlier refusal.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "File permission is needed to download the video", Toast.LENGTH_SHORT).show()
                }

                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS)
            } else{
                Log.e(TAG, "downloadVideo")
                downloadVideo()
            }
        } else{
            showAlret(getString(R.string.app_name), getString(R.string.you_are_not_connected), getString(R.string.ok))
            findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE
        }
    }

    /**
     * The file name is the URL text between the last "/" and the last ".". For example,
     * ".../v/clip42.m3u8" gives "clip42". The URL must have a "." after its last "/", otherwise
     * substring throws.
     */
    private fun downloadVideo() {
        val url = mVideo.m3u8
        val startIndex = url!!.lastIndexOf("/") + 1
        val endIndex = url.lastIndexOf(".")
        val m3u8Name = url.substring(startIndex, endIndex)

        // A null emission is ignored and the loader stays visible. A non-null emission is only
        // logged and checked; the shared file is named from the m3u8 name.
        viewModel.getVideo(mVideo).observe(this, androidx.lifecycle.Observer<String> { videoUrl ->
            Log.e(TAG, "videoUrl ==== ${videoUrl}")
            if (videoUrl != null) {
                findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE

                // The file sits at the root of external storage, for example "clip42.mp4".
                val mediaFile = File(Environment.getExternalStorageDirectory(), "${m3u8Name}.mp4")
                val sharedFileUri: Uri =
                    FileProvider.getUriForFile(this, "com.lanvetia.debug", mediaFile)

                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "video/mp4"
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "I feel ${mMoodValue}"
                )
                sendIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    sharedFileUri
                )
                startActivity(Intent.createChooser(sendIntent, "I feel ${mMoodValue}"))
            }
        })
    }

    /**
     * The first item reports the video and the second blocks its user; tapping outside dismisses
     * the menu.
     */
    fun showMoreOptions() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val options = arrayOf<CharSequence>("Report Video", "Block user")
        builder.setItems(
            options,
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    0 -> {
                            showReportAlert()
                        }
                    1 ->{
                        showBlockUserAlert()
                    }
                }
            })
        val reportDialog = builder.create()
        reportDialog.setCancelable(true)
        reportDialog.setCanceledOnTouchOutside(true)
        reportDialog.show()
    }

    /**
     * Without a token, this shows an alert whose positive button opens login. With a token, it
     * lists the report labels loaded by the token observer.
     */
    fun showReportAlert() {
        Log.e(TAG, "showReportAlert")
        if(mToken == ""){
            showAlert(getString(R.string.authentication_required), getString(R.string.to_report_a_video_you_need_to_register_with_moodgems), getString(R.string.ok), getString(R.string.no_thanks))
        } else{
            showDialog(getString(R.string.report_reason), reportLabels.toTypedArray())
        }
    }

    /**
     * With a token, asks for confirmation, putting the video's user name into the block_user_msg
     * format string.
     */
    fun showBlockUserAlert() {
        Log.e(TAG, "showBlockUserAlert")
        if(mToken == ""){
            showAlert(getString(R.string.authentication_required), getString(R.string.to_block_a_user_you_need_to_register_with_moodgems), getString(R.string.ok), getString(R.string.no_thanks))
        } else{
            showAlert(getString(R.string.block_user), String.format(getString(R.string.block_user_msg), mVideo.user_name), getString(R.string.confirm), getString(R.string.cancel))
        }
    }

    /**
     * The tapped position is mapped to a reason id through reportIndexes, which is filled in the
     * same order as the labels shown.
     */
    fun showDialog(title: String, items: Array<String>) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle(R.string.report_reason)
            .setItems(
                items,
                DialogInterface.OnClickListener { dialog, which ->
                    reportReasonId = reportIndexes[which]
                    Log.e(TAG, "reportReasonId = ${reportReasonId}")
                    reportVideo()
                })
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The title text chooses what the positive button does. The authentication title opens login
     * and the block title blocks; any other title, such as the success messages, just dismisses.
     * The dialog cannot be cancelled, and a null negative label leaves only the positive button.
     */
    private fun showAlert(title: String, message: String, btnPositive: String, btnNegative: String? = null) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(btnPositive,
                DialogInterface.OnClickListener { dialog, id ->
                    // The positive button opens login or confirms blocking, depending on the alert
                    when{
                        title == getString(R.string.authentication_required) -> {
                            val intent = Intent(this, LoginRegisterActivity::class.java)
                            intent.putExtra("fromMenu", false)
                            // Login starts for a result with AUTH_REQUEST, with "fromMenu" set to
                            // false.
                            startActivityForResult(intent, AUTH_REQUEST)
                        }
                        title == getString(R.string.block_user) -> {
                            blockUserByVideo()
                        }
                    }
                })
            .setNegativeButton(btnNegative,
                DialogInterface.OnClickListener { dialog, id ->
                })

        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Shows the loader until the response arrives. If the view model returns no LiveData, nothing
     * is observed and the loader stays. An error-free response shows user_blocked as both title
     * and message.
     */
    fun blockUserByVideo() {
        findViewById<ImageView>(R.id.iv_loader).visibility = View.VISIBLE
        viewModel.blockUserByVideoId(mToken, mVideo.id.toString())?.observe(this, androidx.lifecycle.Observer { blockedUserResponse ->
            Log.e(TAG, "blockedUserResponse ==== ${blockedUserResponse}")
            findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE
            if(!blockedUserResponse.error){
                showAlert(getString(R.string.user_blocked), getString(R.string.user_blocked), getString(R.string.ok))
            }
        })
    }

    /**
     * Sends the video id and the chosen reason id as strings, for example ("15", "4"). An
     * error-free response shows the reported message.
     */
    fun reportVideo() {
        findViewById<ImageView>(R.id.iv_loader).visibility = View.VISIBLE
        val reportVideo: ReportVideo = ReportVideo(
            mVideo.id.toString()
            , reportReasonId.toString()
        )
        viewModel.reportVideo(mToken, reportVideo)?.observe(this, androidx.lifecycle.Observer { reportVideoResponse ->
            Log.e(TAG, "reportVideoResponse ==== ${reportVideoResponse}")
            findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE
            if(!reportVideoResponse.error){
                showAlert(getString(R.string.video_reported), getString(R.string.video_reported_message), getString(R.string.ok))
            }
        })
    }

    /**
     * Makes the toolbar the action bar with an up arrow; onSupportNavigateUp sends that arrow to
     * onBackPressed.
     */
    fun setToolbar(){
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        }

        supportActionBar!!.title = "Hello APP"
        supportActionBar!!.subtitle = "App subtitle"
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
