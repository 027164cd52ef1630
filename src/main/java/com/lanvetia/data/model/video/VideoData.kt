/*
 * A video as the API lists it; @Parcelize makes it Parcelable, and only title, duration and
 * share_url may be null.
 */
package com.lanvetia.data.model.video

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VideoData(
    val id: Int,
    val title: String?,
    val duration: String?,
    val mood_id: String,
    val image: String,
    val description: String,
    val user_name: String,
    val avatar: String,
    val m3u8: String,
    val share_url: String?
) : Parcelable
