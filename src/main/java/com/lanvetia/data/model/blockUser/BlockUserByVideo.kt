/*
 * Request body naming the video whose owner is to be blocked.
 */
package com.lanvetia.data.model.blockUser

data class BlockUserByVideo(val video_id: String)
