/*
 * Upload-request body carrying only the new video's title.
 */
package com.lanvetia.data.model.video

data class UploadRequest(val title: String)
