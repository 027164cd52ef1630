/*
 * Where to upload a video: a URL and key, both nullable.
 */
package com.lanvetia.data.model.video

data class RequestVideoUploadResult(val upload_url: String?, val key: String?)
