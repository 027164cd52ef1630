/*
 * Related-videos reply: each item wraps a page of videos, possibly null.
 */
package com.lanvetia.data.model.video

data class RelatedVideosResponse(val result: List<RelatedItem>?)

data class RelatedItem(val related: VideosPage?)
