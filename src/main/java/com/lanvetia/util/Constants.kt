/*
 * Shared keys, request codes and notification settings, plus one function that returns a
 * per-installation id stored in the preferences file named by R.string.prefs, the same file the
 * idfa helper reads.
 */
package com.lanvetia.util

import android.content.Context
import android.content.SharedPreferences

import com.lanvetia.R

import java.util.UUID

import kotlin.jvm.JvmField

const val TAG_OUTPUT = "OUTPUT"

/**
 * The %s placeholder takes one argument when this pattern is passed to String.format.
 */
val EXTERNAL_URL = "https://content-host.example/content/%s"

val TYPE_MOOD = "type_mood"
val TYPE_FILTER = "type_filter"

/**
 * The request codes 2 to 5 all differ, so a result callback can tell which request it answers.
 */
val REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 2
val MY_PERMISSIONS_REQUEST_GALLERY = 3
val REQUEST_TAKE_GALLERY_VIDEO = 4
val DETAIL_ACTIVITY = 5

const val FILES = "files"
const val MASHUP = "mashup"
const val FILTER_ID = "filter_id"
const val MOOD_ID = "mood_id"

const val URL = "url"
const val TOKEN = "token"
const val JSON = "json"
const val UPLOAD_VIDEO_RESULT = "upload_video_result"
const val OUTPUT_PATH = "blur_filter_outputs"
const val VIDEO_DATA = "videoData"
const val SEARCH = "search"
const val VIDEO = "mVideo"
const val DELAY_TIME_MILLIS: Long = 3000

const val TAGS = "tags"
const val NOWORDS = "nowords"
const val KEY = "key"
const val TITLE = "title"
const val DESCRIPTION = "description"

const val CHANNEL_ID = "VERBOSE_NOTIFICATION"
@JvmField
val VERBOSE_NOTIFICATION_CHANNEL_NAME: CharSequence = "Verbose WorkManager Notifications"
const val VERBOSE_NOTIFICATION_CHANNEL_DESCRIPTION = "Shows notifications whenever work starts"
@JvmField
val NOTIFICATION_TITLE: CharSequence = "Uploading files"
const val NOTIFICATION_ID = 1

val AUTH_REQUEST = 1

val PREF_UNIQUE_ID = "PREF_UNIQUE_ID"

// Returns the installation id, creating and storing it on first use.
@Synchronized
fun REF_ID(context: Context): String {
    val sharedPrefs: SharedPreferences = context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE)

    var uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null)

    // @Synchronized keeps two threads in this process from both seeing null and storing different
    // ids, and apply updates the in-memory value at once, so later calls read the stored id before
    // the disk write ends.
    if (uniqueID == null) {
        uniqueID = UUID.randomUUID().toString()
        val editor = sharedPrefs.edit()
        editor.putString(PREF_UNIQUE_ID, uniqueID)
        editor.apply()
    }
    return uniqueID
}
