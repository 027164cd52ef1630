/*
 * Shows one video's detail screen: title, duration, description, uploader, mood label and image,
 * and a two-column grid of related videos loaded page by page. Everything hangs off the
 * activity-scoped viewModel.video: the video_id argument and taps on related items both post to
 * it. Its observer rebinds the views, subscribes to moods again, and builds the related list once
 * moods arrive. An empty mToken makes report and block actions open a login prompt, while a
 * non-empty token sends them to the view model. Share and download are gated by connectivity and a
 * storage permission, and the permission result re-enters downloadVideo.
 */
package com.lanvetia.ui.main

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.transition.TransitionInflater
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.longtailvideo.jwplayer.events.FullscreenEvent
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem
import com.lanvetia.R
import com.lanvetia.adapters.VideoPagedListAdapter
import com.lanvetia.data.LanvetiaDataSourceRelated
import com.lanvetia.data.model.blockUser.BlockUserResponse
import com.lanvetia.data.model.general.SimpleObject
import com.lanvetia.data.model.mood.MoodData
import com.lanvetia.data.model.report.ReportVideo
import com.lanvetia.data.model.report.ReportVideoResponse
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.ui.loginregister.LoginRegisterActivity
import com.lanvetia.util.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS
import com.lanvetia.util.AUTH_REQUEST
import com.lanvetia.util.checkConnectivity
import com.lanvetia.util.showAlret

import java.io.File
import java.util.ArrayList

/**
 * Acts as the click listener for its own buttons, the player's fullscreen listener and the related
 * adapter's item listener, so all three kinds of events arrive at methods of this class.
 */
class   ItemFragment : Fragment(), View.OnClickListener, VideoPlayerEvents.OnFullscreenListener, VideoPagedListAdapter.OnItemClickListener {


    /**
     * Assigned in getRelated, which builds a new adapter each time the related list is rebuilt for
     * a video.
     */
    private lateinit var itemPagedAdapter: VideoPagedListAdapter

    /**
     * Copied from the latest video; getRelated runs only when both ids are non-null, and the share
     * link ends with moodId.
     */
    var videoId: String? = null
    var moodId: String? = null

    val TAG: String = "ItemFragment"

    /**
     * Taken from the activity's ViewModelProviders scope, so the same instance and its LiveData
     * are shared with anything else in that activity using MainViewModel.
     */
    lateinit var viewModel: MainViewModel

    /**
     * An empty string means not logged in. The value comes from shared preferences, from
     * viewModel.token, or from the login activity's result.
     */
    var mToken: String = ""
    private var playlistItem: PlaylistItem? = null

    private var glmSubMoods: GridLayoutManager? = null
    /**
     * Set only by the video observer. The share, copy, report, block and download paths read it,
     * so they need a video to have been delivered first.
     */
    lateinit var mVideo: VideoData
    var mMoodValue: String? = null
    /**
     * Assigned in the moods observer just before getRelated is called from it, so the adapter
     * always receives the current list.
     */
    lateinit var mMoodData: List<MoodData>
    /**
     * descVisible tracks the description panel for the info toggle; descShownOnce limits the slide
     * offset to the first time the panel is shown.
     */
    private var descVisible: Boolean = false
    private  var descShownOnce:Boolean=false



    /**
     * Parallel lists: position i of reportLabels is the text shown in the report dialog and
     * position i of reportIndexes is the id that is sent. They are always cleared and refilled
     * together so the positions stay aligned.
     */
    var reportLabels:ArrayList<String> = ArrayList<String>()
    var reportIndexes:ArrayList<Int> = ArrayList()
    /**
     * Stays 0 until a reason is picked in showDialog; reportVideo sends it as a string.
     */
    private var reportReasonId: Int = 0;


    fun getReportReasonId(): Int {
        return reportReasonId;
    }

    fun setReportReasonId(reportReasonId: Int) {
        this.reportReasonId = reportReasonId;
    }




    /**
     * Inflates the layout, wires the buttons and the grid, and registers the token and video
     * observers on viewLifecycleOwner, so they stop when the view is destroyed.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model must be scoped to the host activity; a fragment with no activity fails
        // here before anything is inflated.
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(MainViewModel::class.java)

        } ?: throw Exception("Invalid Activity")

        // A missing preferences file or key leaves the token empty, which is the logged-out state.
        mToken = context?.getSharedPreferences(
            getString(R.string.prefs), Context.MODE_PRIVATE
        )?.getString(getString(R.string.pref_token), "") ?: ""

        Log.e(TAG, "mToken ==== " + (if (mToken.isEmpty()) "" else "***"))

        // With a video_id argument, the first result of getDeepVideo becomes the current video. An
        // empty result changes nothing.
        val videoIdArg: String? = arguments?.getString("video_id")

        Log.e(TAG, "videoIdArg ==== $videoIdArg")


            videoIdArg?.let {
                viewModel.getDeepVideo(it).observe(viewLifecycleOwner, Observer { deepList ->
                    Log.e(TAG, "deepList ==== $deepList")

                    if (deepList.isNotEmpty()) {

                        val videoData = deepList[0]
                        // posts to the shared video LiveData, so the video observer below handles
                        // this video exactly as it handles a tapped related item.
                        viewModel.video.postValue(videoData)
                    }


                })
            }



        val view: View = inflater.inflate(R.layout.fragment_item, container, false)

        (activity!!.findViewById<ImageButton>(R.id.ibLogo)).visibility = View.GONE
        (activity!!.findViewById<LinearLayout>(R.id.llToolbar)).visibility = View.VISIBLE

        activity!!.findViewById<ImageButton>(R.id.ibLogo).visibility =
            View.GONE

        // Every button routes to onClick, which tells them apart by comparing the sender with each
        // view.
        view.findViewById<ImageButton>(R.id.ibShowDetails).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.ibHideDetails).setOnClickListener(this)

       // Starts hidden, matching descVisible = false.
       view. findViewById<LinearLayout>(R.id.llDescription).visibility=View.GONE
        view.findViewById<ImageButton>(R.id.infoButton).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.shareLinkButton).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.shareVideoButton).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.copyLinkButton).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.moreButton).setOnClickListener(this)

        // Two columns, scrolling vertically, for the related videos.
        glmSubMoods = GridLayoutManager(context, 2)
        glmSubMoods?.orientation = GridLayoutManager.VERTICAL
        val rvRelated: RecyclerView = view.findViewById(R.id.rvRelated)
        rvRelated.layoutManager = glmSubMoods

        val ivMood = view.findViewById<ImageView>(R.id.ivMood)
        ivMood.visibility = View.GONE



        val tokenLiveData = viewModel.token
        // Each non-empty token fetches the report reasons and rebuilds both report lists. An empty
        // token leaves the lists as they were.
        tokenLiveData.observe(viewLifecycleOwner, Observer<String> { token ->

            mToken = token
            Log.e(TAG, "mToken ==== " + (if (mToken.isEmpty()) "" else "***"))

            if (mToken.length > 0) {
                val reportsLiveData = viewModel.getReports()
                reportsLiveData.observe(viewLifecycleOwner, Observer<List<SimpleObject>> { reports ->

                    Log.e(TAG, "reports ==== $reports")
                    this.reportIndexes.clear();
                    this.reportLabels.clear();
                    // A null list leaves both report lists empty, so the report dialog then has no
                    // items.
                    if (reports != null) {
                        reports.forEach {
                            this.reportIndexes.add(it.id)
                            this.reportLabels.add(it.name)
                        }
                    }
                })
            }


        })


        // Central rebinding path. It runs for the first video and again for every video posted
        // later, updating text, images and mood observers in place.
        viewModel.video.observe(viewLifecycleOwner, Observer<VideoData> { video ->

            Log.e(TAG, "video ==== $video")

            this.mVideo = video;

            videoId = video.id.toString();
            moodId = video.mood_id;

            // For example, title "Rain" with duration 12 gives "Rain" followed by four tabs and
            // "12s".
            var title = video.title + "\t\t\t\t" + video.duration + "s"


            // view!! holds here because the observer is tied to viewLifecycleOwner and so only
            // fires while the view exists.
            this@ItemFragment.view!!.findViewById<TextView>(R.id.tvTitle).text=title
            (activity!!.findViewById<TextView>(R.id.tvToolbarTitle)).text = video.title
            var seconds = video.duration + "s"
            (activity!!.findViewById<TextView>(R.id.tvSeconds)).text = seconds

            if (video.description.length > 0) {
                // The two-argument Html.fromHtml exists from API 24. Older devices use the
                // one-argument form. LinkMovementMethod makes links in the description tappable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this@ItemFragment.view!!.findViewById<TextView>(R.id.tvDescription).text = Html.fromHtml(video.description, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    this@ItemFragment.view!!.findViewById<TextView>(R.id.tvDescription).text = Html.fromHtml(video.description)
                }
                this@ItemFragment.view!!.findViewById<TextView>(R.id.tvDescription).movementMethod = LinkMovementMethod.getInstance()
            }

            // Sets " feels " as a placeholder until the moodValue observer appends the value.
            if (video.user_name.length > 0) {
                this@ItemFragment.view!!.findViewById<TextView>(R.id.tvAvatar).text = video.user_name
                // Inside these lambdas, view is the local inflated in onCreateView, which is the
                // same object as the fragment's view.
                view.findViewById<TextView>(R.id.tvMood).text = " feels "
            }

            Log.e(TAG, "video.mood_id ==== ${video.mood_id}")


            // The previous video's observers go first, so each video adds one of each.
            viewModel.getMoods().removeObservers(viewLifecycleOwner)
            viewModel.moodValue.removeObservers(viewLifecycleOwner)
            // On each moods list: store it, look up this video's mood image and text colour, then
            // rebuild the related grid.
            viewModel.getMoods().observe(viewLifecycleOwner, Observer<List<MoodData>> { moodData ->

                Log.e(TAG, "moodData ==== $moodData")
                mMoodData = moodData

                // Drops the previous image observer so only the current video's image lookup
                // updates ivMood.
                viewModel.moodImage.removeObservers(viewLifecycleOwner)
                // Yields a drawable resource id for mood_id. A null id leaves the current image.
                viewModel.getImageForMoodID(moodData, video.mood_id)
                    .observe(viewLifecycleOwner, Observer<Int> { moodImage ->

                        Log.e(TAG, "moodImage ==== $moodImage")

                        if (moodImage != null) {
                            this@ItemFragment.view!!.findViewById<ImageView>(R.id.ivMood).setImageDrawable(
                                ContextCompat.getDrawable(
                                    activity!!, moodImage

                                )
                            );

                        }

                    })


                // A colour resource id, resolved through ContextCompat.getColor before it is
                // applied.
                val textColor = viewModel.colorForMoodID(video.mood_id, moodData)
                Log.e(TAG, "textColor ==== $textColor")
                view.findViewById<TextView>(R.id.tvMood)
                    .setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            textColor
                        )
                    );

                // The related list needs both ids, because initializeList asserts them non-null.
                if(videoId!=null && moodId!=null)
                {
                    Log.e(TAG, "videoId  $videoId")
                    Log.e(TAG, "moodId  $moodId")
                    activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE
                    getRelated()
                }


            })


            // Empty avatar or thumbnail URLs skip loading, so the image view keeps whatever it
            // showed before. Both images are centre-cropped.
            if (video.avatar.length > 0) {
                Glide.with(activity!!)
                    .load(video.avatar)
                    .apply(
                        RequestOptions.centerCropTransform()
                    )
                    .into(this@ItemFragment.view!!.findViewById<ImageView>(R.id.ivAvatar))
            }

            if (video.image.length > 0) {
                Glide.with(activity!!)
                    .load(video.image)
                    .apply(
                        RequestOptions.centerCropTransform()
                    )
                    .into(this@ItemFragment.view!!.findViewById<ImageView>(R.id.ivVideoThumb));
            }

            // Turns the placeholder into the full label, e.g. "happy" gives " feels happy". The
            // value is kept for the share subject in downloadVideo.
            viewModel.moodValue.observe(viewLifecycleOwner, Observer<String> { moodValue ->
                Log.e(TAG, "moodValue ==== " + moodValue + " ss");
                mMoodValue = moodValue;
                val moodText = " feels " + moodValue
                view.findViewById<TextView>(R.id.tvMood).text = moodText;

            });

            Log.e(TAG, "videoData.manifest_url = ${video.m3u8}");


        })


        return view

    }


    /**
     * The platform move transition animates shared elements into this screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSharedElementEnterTransition(
            TransitionInflater.from(context).inflateTransition(android.R.transition.move)
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Only one permission is requested, so only the first grant result is checked. A grant goes
     * straight to downloadVideo without repeating the connectivity check.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS) {

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadVideo()
            } else {
                Toast.makeText(activity!!, "Permission was not granted", Toast.LENGTH_SHORT).show()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The login screen returns the token under the pref_token key. A missing extra yields "", the
     * logged-out state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d(TAG, "onActivityResult")
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AUTH_REQUEST) {

                mToken = data?.getStringExtra(getString(R.string.pref_token)) ?: ""
            }
        }
    }

    /**
     * Each branch compares v with a view found by id; the first match wins.
     */
    override fun onClick(v: View?) {

        if (v == view!!.findViewById<ImageButton>(R.id.infoButton)) {
            Log.e(TAG, "infoButton")

            // Showing fades from alpha 0 to 1. On the first show it also animates translationY to
            // the panel's height, e.g. 240f. Later shows animate translationY back to 0f.
            if(!descVisible) {
                var transY = 0f
                if(!descShownOnce) {
                    descShownOnce = true;
                    transY = view!!.findViewById<LinearLayout>(R.id.llDescription).height.toFloat();

                }
                descVisible = true;
                view!!.findViewById<LinearLayout>(R.id.llDescription).visibility = View.VISIBLE;
                view!!.findViewById<LinearLayout>(R.id.llDescription).setAlpha(0F);
                view!!.findViewById<LinearLayout>(R.id.llDescription).animate().translationY(transY).alpha(1F);

            }
            else{
                // Hiding is immediate, and alpha is reset so the next show fades in again.
                descVisible = false;
                view!!.findViewById<LinearLayout>(R.id.llDescription).visibility = View.GONE;
                view!!.findViewById<LinearLayout>(R.id.llDescription).setAlpha(0F);
            }

        } else if (v == view!!.findViewById<ImageButton>(R.id.shareLinkButton)) {
            Log.e(TAG, "shareLinkButton")
            // For example, share_url "s/42" and moodId "7" give "s/42/7", sent as plain text
            // through the system chooser.
            val videoUrl = mVideo.share_url + "/" + moodId

            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, videoUrl)
            sendIntent.type = "text/plain"
            startActivity(
                Intent.createChooser(
                    sendIntent,
                    getResources().getText(R.string.send_to)
                )
            )

        } else if (v == view!!.findViewById<ImageButton>(R.id.copyLinkButton)) {

            Log.e(TAG, "copyLinkButton")

            val videoUrl = mVideo.share_url + "/" + moodId

            val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "lanvetia" is the clip's label; the URL is the clip's text.
            val clip = ClipData.newPlainText("lanvetia", videoUrl)
            clipboard.setPrimaryClip(clip)

            Toast.makeText(context, "you can now paste your video URL!", Toast.LENGTH_LONG).show()

        } else if (v == view!!.findViewById<ImageButton>(R.id.shareVideoButton)) {

            Log.e(TAG, "shareVideoButton")

            // The loader stays visible until shareVideo finds no connection or downloadVideo
            // receives a non-null URL.
            activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.VISIBLE
            shareVideo()

        } else if (v == view!!.findViewById<ImageButton>(R.id.moreButton)) {

            showMoreOptions()

        }else if (v == view!!.findViewById<ImageButton>(R.id.ibShowDetails)) {

            // Reveals the details area and hides its own button; ibHideDetails reverses this.
            view!!.findViewById<LinearLayout>(R.id.llDetails).visibility=View.VISIBLE;

            view!!.findViewById<ImageButton>(R.id.ibShowDetails).visibility=View.GONE;

        }else if (v == view!!.findViewById<ImageButton>(R.id.ibHideDetails)) {

            // Also collapses the description and resets descVisible, so the info button starts
            // from hidden next time.
            descVisible = false;
            view!!.findViewById<LinearLayout>(R.id.llDescription).visibility = View.GONE;
            view!!.findViewById<LinearLayout>(R.id.llDescription).setAlpha(0F);
            view!!.findViewById<LinearLayout>(R.id.llDetails).visibility=View.GONE;

            view!!.findViewById<ImageButton>(R.id.ibShowDetails).visibility=View.VISIBLE;

        }
    }

    /**
     * The toolbar is hidden while the player is fullscreen and shown again on exit. A null event
     * fails the !! assertion.
     */
    override fun onFullscreen(fullscreenEvent: FullscreenEvent?) {
        if (fullscreenEvent!!.fullscreen) {
            activity!!.findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE;

        } else {
            activity!!.findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE;

        }

    }

    /**
     * Posting the tapped item to the shared video LiveData makes this same fragment rebind to it
     * and rebuild its related grid.
     */
    override fun onItemClick(item: VideoData) {
        Log.e(TAG, "item = $item")
        Log.e(TAG, "item.id = " + item.id)
        viewModel.video.postValue(item)
    }


    /**
     * Called from the moods observer once videoId and moodId are known. It builds a new adapter
     * with the current moods and turns off nested scrolling on the grid before loading the list.
     */
    internal fun getRelated() {
        Log.e(TAG, "getRelated()")

        Log.e(TAG, "videoId = ${videoId}")
        Log.e(TAG, "moodId = ${moodId}")



        itemPagedAdapter = VideoPagedListAdapter(activity!!, mMoodData, VideoPagedListAdapter.ListType.VIDEOS)

        itemPagedAdapter.setOnItemClickListener(this)
        view!!.findViewById<RecyclerView>(R.id.rvRelated).adapter = itemPagedAdapter
        ViewCompat.setNestedScrollingEnabled(view!!.findViewById<RecyclerView>(R.id.rvRelated), false)


        initializeList(mToken, moodId, videoId)
    }


    private fun initializeList(token: String = "", moodIds: String? = null, videoId: String? = null) {

        // Loads 20 items at first and 20 per page. Placeholders let the list reserve slots for
        // items not yet loaded.
        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(20)
            .setPageSize(20)
            .setEnablePlaceholders(true)
            .build()

        // moodIds and videoId must be non-null here or !! throws. Every time the factory creates a
        // data source, including after invalidation, it builds a new LanvetiaDataSourceRelated with
        // the same three values.
        val itemPagedList = initializedPagedListBuilder(config, token, moodIds!!, videoId!!).build()

        // The fragment's view is the lifecycle owner, so new paged lists reach the adapter only while
        // the view is active.
        itemPagedList.observe(viewLifecycleOwner, Observer<PagedList<VideoData>> { pagedList -> itemPagedAdapter.submitList(pagedList) })
    }


    /**
     * The factory captures token, moodIds and videoId. Each data source it creates queries the
     * related videos for that one video and mood.
     */
    private fun initializedPagedListBuilder(
        config: PagedList.Config, token: String = "", moodIds: String, videoId: String
    ): LivePagedListBuilder<Int, VideoData> {
        return LivePagedListBuilder(object : DataSource.Factory<Int, VideoData>() {
            override fun create(): DataSource<Int, VideoData> {
                return LanvetiaDataSourceRelated(token, moodIds, videoId)
            }
        }, config)
    }


    /**
     * Offline, it shows an alert, hides the loader and stops. Without storage permission it
     * requests it, and the result arrives in onRequestPermissionsResult. Otherwise it downloads
     * straight away.
     */
    private fun shareVideo() {

        if (!activity!!.checkConnectivity(activity!!)) {

            activity!!.showAlret(
                getString(R.string.app_name),
                getString(R.string.you_are_not_connected),
                getString(R.string.ok)
            )
            activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE
            return


        }



        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {

                // Shown only when the system reports that the rationale should be shown, i.e.
                // after an earlier denial; the request follows either way.
                Toast.makeText(activity!!, "File permission is needed to download the video", Toast.LENGTH_SHORT).show()
            }

            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS
            );


        } else {

            Log.e(TAG, "downloadVideo")

            downloadVideo()
        }

    }


    private fun downloadVideo() {

        // File name is the part of the playlist URL between the last '/' and the last '.'
        var url: String = mVideo.m3u8
        // For example, ".../media/clip01.m3u8" gives "clip01". The URL needs a '.' after its last
        // '/', or substring throws.
        var start = url.lastIndexOf("/") + 1
        var end = url.lastIndexOf(".")
        var videoFilename = url.substring(start, end)


        // Observed with the fragment as owner. The shared file is found by the derived name in the
        // external storage root; the returned URL is only logged and checked for null.
        viewModel.getVideo(mVideo).observe(this, Observer<String> { videoUrl ->
            Log.e(TAG, "videoUrl ==== $videoUrl")
            if (videoUrl != null) {
                activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE

                val mediaFile = File(Environment.getExternalStorageDirectory(), "$videoFilename.mp4")
                // FileProvider gives a content URI that the receiving app can read. getUriForFile
                // throws if the file is outside the paths configured for that authority.
                val sharedFileUri: Uri = FileProvider.getUriForFile(activity!!, "com.lanvetia.debug", mediaFile)


                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "video/mp4"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "I feel " + mMoodValue)
                sendIntent.putExtra(Intent.EXTRA_STREAM, sharedFileUri)
                startActivity(Intent.createChooser(sendIntent, "I feel " + mMoodValue))
            }
        })

    }

    /**
     * Option 0 leads to reporting and option 1 to blocking; the dialog can be cancelled by tapping
     * outside it.
     */
    fun showMoreOptions() {

        val builder = AlertDialog.Builder(activity!!)
        val options = arrayOf("Report Video","Block user")
        builder.setItems(options, DialogInterface.OnClickListener { dialog, which ->

            when (which) {
                0 -> {
                    showReportAlert();
                }
                1 -> {
                    showBlockUserAlert();
                }

                else -> {
                }
            }
        })


        val reportDialog: AlertDialog = builder.create()
        reportDialog.setCancelable(true);
        reportDialog.setCanceledOnTouchOutside(true);
        reportDialog.show()

    }


    /**
     * With no token it asks the user to log in. Otherwise it lists the reasons loaded by the token
     * observer.
     */
    fun showReportAlert(){


        Log.e(TAG, "showReportAlert")


        if(mToken == ""){

            showAlert(
                getString(R.string.authentication_required),
                getString(R.string.to_report_a_video_you_need_to_register_with_moodgems),
                getString(R.string.ok),
                getString(R.string.no_thanks)

            )

        }else{

            showDialog(getString(R.string.report_reason), reportLabels.toTypedArray())

        }


    }


    fun showBlockUserAlert(){


        Log.e(TAG, "showBlockUserAlert")


        // With a token it asks for confirmation, formatting block_user_msg with the uploader's
        // user_name.
        if(mToken == ""){
            showAlert(
                getString(R.string.authentication_required),
                getString(R.string.to_block_a_user_you_need_to_register_with_moodgems),
                getString(R.string.ok),
                getString(R.string.no_thanks)

            )
        }else{

            val block_user_msg = String.format(
                getString(R.string.block_user_msg),
                mVideo.user_name
            )

            showAlert(
                getString(R.string.block_user),
                block_user_msg,
                getString(R.string.confirm),
                getString(R.string.cancel)

            )

        }


    }


    /**
     * The positive action depends on the title. authentication_required opens the login screen for
     * an AUTH_REQUEST result, and block_user calls blockUserByVideo. Other titles, such as
     * user_blocked and video_reported, just close. The dialog cannot be cancelled, so the user has
     * to press a button.
     */
    private fun showAlert(title: String, message: String, btnPositive: String, btnNegative: String? = null) {

        val builder = AlertDialog.Builder(context!!)

        builder.setTitle(title)

            .setMessage(message)
            .setPositiveButton(btnPositive) { dialog, id ->
                when (title) {
                    getString(R.string.authentication_required) -> {

                        val intent: Intent = Intent(context, LoginRegisterActivity::class.java)
                        // Tells the login screen it was opened with fromMenu set to false.
                        intent.putExtra("fromMenu", false)
                        startActivityForResult(intent, AUTH_REQUEST);
                    }

                    getString(R.string.block_user) -> {

                        blockUserByVideo();

                    }

                }


            }
            .setNegativeButton(btnNegative) { dialog, which ->
            }

        val alert = builder.create()
        alert.setCancelable(false)
        alert.setCanceledOnTouchOutside(false)
        alert.show()


    }

    /**
     * which indexes both the shown labels and reportIndexes. For example, labels
     * ["Spam","Violence"] with ids [3,5]: tapping "Violence" (which = 1) sets reportReasonId to 5
     * and sends the report.
     */
    fun showDialog(title: String, items: Array<String>){

        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.report_reason)
            .setItems(items){ dialog, which ->


                var index = reportIndexes.get(which);

                setReportReasonId(index)

                Log.e(TAG,"reportReasonId = " + getReportReasonId())

                reportVideo();

            }


        val dialog = builder.create()
        dialog.show()
    }




    /**
     * Shows the loader, and hides it when the response arrives. Only a response with error false
     * shows the confirmation, whose title matches no action in showAlert.
     */
    fun blockUserByVideo(){

        activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.VISIBLE


        val blockUserResponse: LiveData<BlockUserResponse>? = viewModel.blockUserByVideoId(mToken,mVideo.id.toString())

        blockUserResponse?.observe(this, Observer<BlockUserResponse> { blockedUserResponse ->
            Log.e(TAG, "blockedUserResponse ==== $blockedUserResponse")
            activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE

            if(!blockedUserResponse.error) {
                showAlert(
                    getString(R.string.user_blocked),
                    getString(R.string.user_blocked),
                    getString(R.string.ok)

                )
            }




        })


    }







    /**
     * Sends the video id and the chosen reasonId, both as strings, with the current token. As with
     * blocking, only a response with error false shows the confirmation.
     */
    fun reportVideo(){

        activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.VISIBLE


        val report = ReportVideo(mVideo.id.toString(), reportReasonId.toString())

        val reportResponse: LiveData<ReportVideoResponse>? = viewModel.reportVideo(mToken,report)

        reportResponse?.observe(this, Observer<ReportVideoResponse> { reportVideoResponse ->
            Log.e(TAG, "reportVideoResponse ==== $reportVideoResponse")
            activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE

            if(!reportVideoResponse.error) {
               showAlert(
                    getString(R.string.video_reported),
                    getString(R.string.video_reported_message),
                    getString(R.string.ok)

                )
            }

        })

    }



}
