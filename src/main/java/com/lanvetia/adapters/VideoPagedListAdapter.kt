/*
 * Shows paged VideoData rows in a RecyclerView, choosing a row layout from the list type and the
 * row position, and colouring each row's mood label. PagedListAdapter compares pages with
 * diff_callback. onCreateViewHolder inflates a layout according to getItemViewType, and
 * onBindViewHolder fills in the title, duration, mood and image. The mood text and colour come
 * from looking up the item's mood_id among the sub-moods of the moods list. Row clicks go to
 * itemClickListener, which must be set through setOnItemClickListener before any row is tapped.
 */
package com.lanvetia.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.lanvetia.R
import com.lanvetia.data.model.mood.MoodData
import com.lanvetia.data.model.video.VideoData
import kotlinx.android.synthetic.main.row_video.view.*

class VideoPagedListAdapter(private var context: Context,
                            val moods: List<MoodData>,
                            val listType: ListType? = ListType.MAIN) :
        PagedListAdapter<VideoData, VideoPagedListAdapter.ViewHolder>(diff_callback) {


    /**
     * listener to monitor user's on Item clicks
     */
    lateinit var itemClickListener: OnItemClickListener

    val TAG = "VideoPagedListAdapter"

    // These mood IDs count as top-level, so both mood helpers skip the sub-mood lookup for them.
    private val topMoods: ArrayList<String> = arrayListOf("1", "2", "3", "4", "5")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // MAIN and SEARCH give the first row (view type 0) its own layout, while VIDEOS and a null
        // listType use row_video_2 for every row.
        val itemView = when (listType) {
            ListType.MAIN -> LayoutInflater.from(parent.context)
                    .inflate(if (viewType == 0) R.layout.row_video else R.layout.row_video_2, parent, false)

            ListType.SEARCH -> LayoutInflater.from(parent.context)
                    .inflate(if (viewType == 0) R.layout.row_video_search else R.layout.row_video_2, parent, false)

            else -> LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_video_2, parent, false)
        }

        return ViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.tvTitle.text = item?.title
        // The safe call skips layouts where tvDuration is absent; a duration of 30 shows as "30s".
        holder.itemView.tvDuration?.text = "${item?.duration}s"

        holder.itemView.v_mood.setBackgroundColor(ContextCompat.getColor(context,
                colorForMoodID(item?.mood_id!!)))
        // For a top mood ID this label stays empty, because stringForMoodID only finds names of
        // sub-moods.
        holder.itemView.v_mood.text = stringForMoodID(item?.mood_id!!)

        if (item.image != "") {
            Glide.with(this.context)
                    .load(item.image)
                    .apply(RequestOptions.centerCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.itemView.ivPic)
        }

        holder.itemView.setOnClickListener {
            // Each bind sets a new listener that captures this position's item, so a recycled
            // holder reports the row it now shows.
            itemClickListener.onItemClick(item)
        }
    }

    @SuppressLint("ResourceType")
    override fun getItemViewType(position: Int): Int {
        // Only position 0 gets view type 0; every later row is type 1.
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    // Scans every mood's subMoods map for a key equal to mood_id, ignoring case, and returns that
    // entry's value. If several keys match, the last one wins. A top mood ID or an ID with no
    // match gives an empty string.
    private fun stringForMoodID(mood_id: String): String {
        var moodName = ""
        if (!topMoods.contains(mood_id)) {
            moods.forEach { mood ->
                mood.subMoods!!.onEach {
                    if (it.key.equals(mood_id, true)) {
                        mood.id!!
                        moodName = mood.subMoods!![it.key]!!
                    }
                }
            }
        }
        return moodName
    }

    // Maps a sub-mood ID to its parent mood's id, then maps that id to a colour; for example, a
    // key found under the mood whose id is "2" yields mood_bad.
    private fun colorForMoodID(mood_id: String): Int {
        var moodId = mood_id
        if (!topMoods.contains(mood_id)) {
            moods.forEach { mood ->
                mood.subMoods!!.onEach {
                    if (it.key.equals(mood_id, true)) {
                        moodId = mood.id!!
                    }
                }
            }
        }

        // This is the fallback when the resolved ID matches none of the six cases below.
        var color = R.color.whiteColor

        if ("1".equals(moodId, ignoreCase = true)) {
            color = R.color.mood_good
        } else if ("2".equals(moodId, ignoreCase = true)) {
            color = R.color.mood_bad
        } else if ("3".equals(moodId, ignoreCase = true)) {
            color = R.color.mood_no
        } else if ("4".equals(moodId, ignoreCase = true)) {
            color = R.color.mood_personal
        } else if ("5".equals(moodId, ignoreCase = true)) {
            color = R.color.mood_action
        } else if ("6".equals(moodId, ignoreCase = true)) {
            // "6" can arrive here as a parent id. Because "6" is not in topMoods, it can also
            // arrive as the original ID left unchanged when it matched no sub-mood key.
            color = R.color.mood_hyper
        }

        return color
    }

    companion object {
        /**
         * ItemCallback with Diff utils for [VideoData]
         */
        val diff_callback = object : DiffUtil.ItemCallback<VideoData>() {
            // Two rows are the same video when their ids match. Contents are compared with equals,
            // so a change in any compared field triggers a rebind.
            override fun areItemsTheSame(oldItem: VideoData, newItem: VideoData) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: VideoData, newItem: VideoData) = oldItem == newItem
        }
    }

    /**
     * [ViewHolder] to hold & reuse [View] holder for each video row item
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Interface to listen to each item click
     */
    interface OnItemClickListener {
        /**
         * function to be implemented by the view to listen to user's clicks
         */
        fun onItemClick(item: VideoData)
    }

    /**
     * sets the listener notified on item clicks
     */
    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    // type holds a lowercase string for each entry, but the adapter itself switches on the enum
    // constant.
    enum class ListType constructor(val type: String) {
        MAIN("main"),
        SEARCH("search"),
        VIDEOS("videos")
    }
}
