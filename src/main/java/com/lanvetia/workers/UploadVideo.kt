/*
 * Uploads a video file as a WorkManager job. It reads the file path, target URL, bearer token and
 * metadata strings from the worker's input data, posts them as one multipart form through OkHttp,
 * and turns the outcome into a WorkManager Result. The request is built and executed synchronously
 * inside doWork, and a status notification is posted before any input is read.
 */
package com.lanvetia.workers

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lanvetia.R
import com.lanvetia.application.LanvetiaApplication
import com.lanvetia.data.LanvetiaRepository
import com.lanvetia.rest.LanvetiaClient
import com.lanvetia.rest.LanvetiaInterface
import com.lanvetia.util.DESCRIPTION
import com.lanvetia.util.FILTER_ID
import com.lanvetia.util.KEY
import com.lanvetia.util.MASHUP
import com.lanvetia.util.MOOD_ID
import com.lanvetia.util.NOWORDS
import com.lanvetia.util.TAGS
import com.lanvetia.util.TITLE
import com.lanvetia.util.makeStatusNotification
import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class UploadVideo(ctx: Context, params: WorkerParameters) :
        Worker(ctx, params)

{
    /**
     * Lazily built log tag; the file-level helper returns "UploadVideo:".
     */
    private val TAG by lazy { UploadVideoTag() }



    override fun doWork(): Result {
        // Create data for notification and repository
        val appContext = applicationContext

        // This cast and the notification below sit outside the try, so an error here is not turned
        // into Result.failure by the catch.
        val myApp = applicationContext as LanvetiaApplication
        val repository =  LanvetiaRepository(myApp)

        val msg = appContext.getString(R.string.starting_upload_of_video)

        makeStatusNotification(msg, appContext)

            try {
                // Each getString returns null when its key is missing from the input data.
                val token = inputData.getString("token")
                val share_url = inputData.getString("url")
                val title = inputData.getString("title")
                val key = inputData.getString("key")
                val nowords = inputData.getString("nowords")
                val mashup = inputData.getString("mashup")
                val moodId = inputData.getString("mood_id")
                val description = inputData.getString("description")
                val filterId = inputData.getString("filter_id")
                val tags = inputData.getString("tags")

                // A null token still yields a header, because Kotlin string concatenation renders
                // null as "null".
                val authToken = "Bearer " + token

                val filePath = inputData.getString("files")
                val apiInterface = LanvetiaClient.client
                        .create(LanvetiaInterface::class.java)

                // Without a file path no request is made, and the work still reports success.
                if (filePath != null) {
                    val client = OkHttpClient()
                    Log.e(TAG, "url=" + share_url)

                    val file = File(filePath)

                    Log.e(TAG, "filePath=" + filePath)
                    Log.e(TAG, "file.length()=" + file.length())

                    val build = MultipartBody.Builder()
                    build.setType(MultipartBody.FORM)
                    // The file part always uses the fixed name vidar.mp4 and type video/mp4, and
                    // its content is read from the file when the request is written.
                    build.addFormDataPart("file", "vidar.mp4",
                            RequestBody.create(MediaType.parse("video/mp4"), File(filePath)))
                    // Missing metadata is sent as empty fields rather than being left out, so the
                    // form always has eight text parts.
                    build.addFormDataPart(TITLE, title ?: "")
                    build.addFormDataPart(KEY, key ?: "")
                    build.addFormDataPart(NOWORDS, nowords ?: "")
                    build.addFormDataPart(MASHUP, mashup ?: "")
                    build.addFormDataPart(MOOD_ID, moodId ?: "")
                    build.addFormDataPart(DESCRIPTION, description ?: "")
                    build.addFormDataPart(FILTER_ID, filterId ?: "")
                    build.addFormDataPart(TAGS, tags ?: "")

                    val requestBody = build.build()

                    // A missing url makes share_url!! throw NullPointerException, which the catch
                    // turns into Result.failure.
                    val builder = Request.Builder()
                            .header("Authorization", authToken)
                            .header("mxtype", "android")
                            .header("mxdevice", Build.BRAND + " " + Build.MODEL)
                            .header("mxos", "Android " + Build.VERSION.RELEASE)
                            .post(requestBody)
                            .url(share_url!!)

                    val request = builder.build()

                    // execute blocks this worker thread until the server answers, and network
                    // errors surface as IOException.
                    val response = client.newCall(request).execute()

                    // Any status outside 200–299 closes the response and throws, so the work ends
                    // as Result.failure.
                    if (!response.isSuccessful) {
                        response.close()
                        throw IOException("Unexpected code " + response)
                    } else {

                        // string() reads the whole body and closes it, and the JSON is only
                        // logged.
                        val videoJsonStr = response.body()!!.string()
                        Log.e(TAG, "videoJsonStr = " + videoJsonStr)

                    }


                    val outputData = Data.Builder().putString("upload_video_result", "this is a test").build()
                    return Result.success(outputData)
                } else {
                    return Result.success()
                }


            } catch (throwable: Throwable) {
                // Every Throwable ends here as failure, so WorkManager does not retry.
                Log.e(TAG, "Error uploading", throwable)
                Log.e(TAG, "throwable.message" + throwable.message)
                return Result.failure()
            }

    }
}

private fun UploadVideoTag() = "UploadVideo:"
