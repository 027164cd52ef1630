/*
 * Upload-request reply wrapping the upload target, which may be null.
 */
package com.lanvetia.data.model.video

data class RequestVideoUploadResponse(val result: RequestVideoUploadResult?)
