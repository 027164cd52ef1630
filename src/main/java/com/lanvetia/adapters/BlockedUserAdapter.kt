/*
 * Shows a list of blocked users in a RecyclerView, one row per BlockedUser showing its username,
 * and reports a tap on a name to whichever listener was registered. The list passed in is read by
 * index on each bind and count. The listener may be set at any time, and taps made while none is
 * set are ignored.
 */
package com.lanvetia.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvetia.R
import com.lanvetia.data.model.blockUser.BlockedUser

class BlockedUserAdapter(
    private val context: Context,
    private val blockedUserDataList: List<BlockedUser>
) :
    RecyclerView.Adapter<BlockedUserAdapter.BlockedUsersHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockedUsersHolder {
        val cells = LayoutInflater.from(parent.context).inflate(R.layout.row_blocked_user, parent, false)
        return BlockedUsersHolder(cells)
    }

    override fun onBindViewHolder(holder: BlockedUsersHolder, pos: Int) {

        val blockedUser: BlockedUser = blockedUserDataList[pos]

        holder.tvUser.text = blockedUser.username

        // The click lambda captures this row's BlockedUser, so the listener receives the user
        // bound at that moment rather than looking up a position later.
        holder.tvUser.setOnClickListener {
            if (onItemClickListener != null) {
                this.onItemClickListener!!.onItemClicked(blockedUser)
            }
        }
    }

    override fun getItemCount(): Int {
        return blockedUserDataList.size
    }

    inner class BlockedUsersHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvUser: TextView = itemView.findViewById(R.id.tvUser)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClicked(blockedUser: BlockedUser)
    }

    companion object{
        private const val TAG = "VideoAdapter"
    }
}
