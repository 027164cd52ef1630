/*
 * Paged video reply: result holds a page whose data lists videos.
 */
package com.lanvetia.data.model.video

data class VideosResponse(val result: VideosPage?)

data class VideosPage(val data: List<VideoData>?)
