/*
 * Reply to a deep-link hash lookup: a nullable list of videos.
 */
package com.lanvetia.data.model.video

data class VideoDeepResponse(val result: List<VideoData>?)
