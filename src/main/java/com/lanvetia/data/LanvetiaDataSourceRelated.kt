/*
 * Pages the related-videos list for one video, filtered by mood ids, into the Android Paging
 * library. Every load calls the same related-videos endpoint with a different page number and
 * takes the videos from the first element of the response's result. Each reported page key is the
 * page just requested: 1 at first, the key plus one going forward and the key minus one going
 * back. A missing body or a missing nested field yields an empty page.
 */
package com.lanvetia.data

import android.util.Log
import androidx.paging.PageKeyedDataSource
import com.lanvetia.data.model.video.RelatedVideosResponse
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.rest.LanvetiaClient
import com.lanvetia.rest.LanvetiaInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * moodIds and videoId are non-null here, so unlike LanvetiaDataSource there is no choice between
 * listings.
 */
class LanvetiaDataSourceRelated(
    val token: String? = "",
    val moodIds: String,
    val videoId: String
) :
    PageKeyedDataSource<Int, VideoData>() {

    /**
     * Shares its log tag with LanvetiaDataSource, so both sources log under one name.
     */
    val TAG = "LanvetiaDataSource"

    private var apiServices: LanvetiaInterface
    private val authToken: String?

    init {
        apiServices = LanvetiaClient.client.create(LanvetiaInterface::class.java)

        // A token "abc" becomes "Bearer abc"; a null token stays null.
        authToken = if(token != null) "Bearer $token" else null
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, VideoData>
    ) {

        Log.e(TAG, "loadInitial")
        Log.e(TAG, "params = $params")

        // The first load fetches page 1, reports no previous key and reports 1 as the next key:
        // loadAfter fetches the page after its key.
        val currentPage = 1
        val nextPage = currentPage

        val service: Call<RelatedVideosResponse?>?
        service = apiServices.getRelatedVideos(authToken, videoId, moodIds, currentPage)

        service!!.enqueue(object : Callback<RelatedVideosResponse?> {
            override fun onResponse(
                call: Call<RelatedVideosResponse?>,
                response: Response<RelatedVideosResponse?>
            ) {
                Log.e(TAG, "getVideos response = " + response.body())
                // Only the first element of result is read and any later elements are ignored. A
                // null at any step of the chain gives an empty list.
                callback.onResult(response.body()?.result?.get(0)?.related?.data ?: listOf(), null, nextPage)
            }

            override fun onFailure(call: Call<RelatedVideosResponse?>?, t: Throwable?) {
                Log.e(TAG, "LanvetiaClient onFailure = $t")
            }
        })
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, VideoData>) {
        Log.e(TAG, "loadAfter")
        Log.e(TAG, "params.key = ${params.key}")
        val currentPage = params.key
        // Key 3 requests page 4 and passes 4 on as the next key.
        val nextPage = currentPage + 1

        val service: Call<RelatedVideosResponse?>?
        service = apiServices.getRelatedVideos(authToken, videoId, moodIds, nextPage)

        service!!.enqueue(object : Callback<RelatedVideosResponse?> {
            override fun onResponse(
                call: Call<RelatedVideosResponse?>,
                response: Response<RelatedVideosResponse?>
            ) {
                Log.e(TAG, "getVideos response = " + response.body())
                callback.onResult(response.body()?.result?.get(0)?.related?.data ?: listOf(), nextPage)
            }

            override fun onFailure(call: Call<RelatedVideosResponse?>?, t: Throwable?) {
                Log.e(TAG, "LanvetiaClient onFailure = $t")
            }
        })

    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, VideoData>) {
        val currentPage = params.key
        // Key 2 requests page 1 and reports 1 as the previous key, so the key passed on matches
        // the page requested.
        val prevPage = currentPage - 1

        val service: Call<RelatedVideosResponse?>?
        service = apiServices.getRelatedVideos(authToken, videoId, moodIds, prevPage)

        service!!.enqueue(object : Callback<RelatedVideosResponse?> {
            override fun onResponse(
                call: Call<RelatedVideosResponse?>,
                response: Response<RelatedVideosResponse?>
            ) {
                Log.e(TAG, "getVideos response = " + response.body())

                callback.onResult(response.body()?.result?.get(0)?.related?.data ?: listOf(), prevPage)
            }

            override fun onFailure(call: Call<RelatedVideosResponse?>?, t: Throwable?) {
                Log.e(TAG, "LanvetiaClient onFailure = $t")
            }
        })

    }
}
