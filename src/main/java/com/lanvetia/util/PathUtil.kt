package com.lanvetia.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object PathUtil {
    /** The file path behind a picked content URI, read from MediaStore; null when it has none. */
    fun getRealPathFromURI(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null) return null
        context.contentResolver.query(uri, arrayOf(MediaStore.Video.Media.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
            }
        }
        return null
    }
}
