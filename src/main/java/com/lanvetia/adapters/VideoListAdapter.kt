/*
 * Binds a list of videos into RecyclerView rows that show the title, the duration in seconds, a
 * thumbnail and a coloured mood label. The first row inflates a different layout from the rest.
 * Each video's mood_id is either one of the top mood ids or a sub-mood key, and the two private
 * helpers search the moods list to turn a sub-mood key into its display name and its parent mood's
 * colour. Thumbnail taps are forwarded with the adapter position to a listener, which must be set
 * through setOnItemClickListener before any tap, since the property is lateinit.
 */
package com.lanvetia.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.lanvetia.R
import com.lanvetia.data.model.mood.MoodData
import com.lanvetia.data.model.video.VideoData

import kotlinx.android.synthetic.main.row_video.view.*

class VideoListAdapter(
    private var context: Context,
    val items: List<VideoData>,
    val moods: List<MoodData>
) : RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {

    val TAG = "VideoListAdapter"

    // Ids treated as top moods; any other id is searched for as a sub-mood key. "6" is not in this
    // list, so it only gets its own colour when no sub-mood key matches it.
    private val topMoods : ArrayList<String> = arrayListOf("1","2","3","4","5")

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(
                    if (viewType == 0) R.layout.row_video else R.layout.row_video_2,
                    parent,
                    false
                )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.tvTitle.text = item.title
        holder.itemView.tvDuration.text = "${item.duration}s"

        holder.itemView.v_mood.setBackgroundColor(ContextCompat.getColor(context, colorForMoodID(item.mood_id)))

        holder.itemView.v_mood.text =  stringForMoodID(item.mood_id)
        // An empty image string skips loading, so no Glide request is made for that row.
        if (item.image != "") {
            val thumbnailRequest = Glide.with(context).load(item.image)
                .apply(RequestOptions.centerCropTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
            thumbnailRequest.into(holder.itemView.ivPic)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.ivPic.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            itemClickListener.onItemClick(itemView, adapterPosition)
        }
    }

    lateinit var itemClickListener: OnItemClickListener

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.itemClickListener = mItemClickListener
    }

    // Top mood ids give an empty label. Otherwise the key is matched case-insensitively against
    // every mood's subMoods map, and the label is that map's value, e.g. key "12" mapped to "Calm"
    // gives "Calm"; no match leaves the empty string. Every mood must have non-null subMoods, and
    // the matching mood must have an id.
    private fun stringForMoodID(mood_id: String): String {
        var str = ""
        if (!topMoods.contains(mood_id)) { // sub-mood id: look up its name
            moods.forEach { mood ->
                mood.subMoods!!.forEach inner@{ sub_mood ->
                    if (sub_mood.key.equals(mood_id, true)) {
                        if (mood.id == null) throw NullPointerException()
                        str = mood.subMoods[sub_mood.key] ?: throw NullPointerException()
                        return@inner
                    }
                }
            }
        }
        return str
    }

    private fun colorForMoodID(mood_id: String): Int {
        var moodId = mood_id
        if (!topMoods.contains(moodId)) { // sub-mood id: use its parent mood id
            moods.forEach { mood ->
                mood.subMoods!!.forEach inner@{ sub_mood ->
                    if (sub_mood.key.equals(moodId, true)) {
                        moodId =  mood.id ?: throw NullPointerException()
                        return@inner
                    }
                }
            }
        }
        // Example: sub-mood key "12" found under mood id "3" becomes moodId "3" and yields
        // mood_no; an id that matches nothing and lies outside 1 to 6 falls back to whiteColor.
        var color =R.color.whiteColor
        if (moodId.equals("1", true)) {
            color = R.color.mood_good

        } else if (moodId.equals("2", true)) {
            color = R.color.mood_bad
        } else if (moodId.equals("3", true)) {
            color = R.color.mood_no
        } else if (moodId.equals("4", true)) {
            color = R.color.mood_personal
        } else if (moodId.equals("5", true)) {
            color =R.color.mood_action
        }else if (moodId.equals("6", true)) {
            color =R.color.mood_hyper
        }
        return color
    }
}
