/*
 * Supplies paged VideoData lists to the Android Paging library from one of several REST listings,
 * chosen once per instance by the constructor flags. Each load method builds a Retrofit call on
 * the interface created in init, enqueues it, and hands the data in the body's result to the
 * paging callback along with an integer page key. In loadInitial and loadAfter the key passed on
 * is the page number just requested, so loadAfter asks for its key plus one. A null body or a
 * missing nested field yields an empty list rather than an error.
 */
package com.lanvetia.data

import android.util.Log
import androidx.paging.PageKeyedDataSource
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.data.model.video.VideosResponse
import com.lanvetia.rest.LanvetiaClient
import com.lanvetia.rest.LanvetiaInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * loadInitial and loadAfter choose the listing in a fixed order: myVideos first, then moodIds with
 * videoId, then moodIds alone, then searchQuery, and otherwise the general listing. For example,
 * if moodIds and searchQuery are both set, the mood listing is used and the query is ignored.
 */
class LanvetiaDataSource(
    val token: String? = "",
    val moodIds: String?,
    val videoId: String?,
    val searchQuery: String?,
    val myVideos: Boolean = false
) :
    PageKeyedDataSource<Int, VideoData>() {

    val TAG = "LanvetiaDataSource"

    private var apiServices: LanvetiaInterface
    private val authToken: String?

    init {
        apiServices = LanvetiaClient.client.create(LanvetiaInterface::class.java)

        // A token "abc" is sent as "Bearer abc", and a null token leaves the header value null.
        authToken = if(token != null) "Bearer $token" else null
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, VideoData>
    ) {

        Log.e(TAG, "loadInitial")
        Log.e(TAG, "params = $params")

        // The first load always fetches page 1, reports no previous key and reports 1 as the next
        // key: loadAfter fetches the page after its key.
        val currentPage = 1
        val nextPage = currentPage

        val service: Call<VideosResponse?>?
        if (myVideos) {
            // This branch passes no page number, unlike the other branches in this method.
            service = apiServices.getMyVideos(authToken)
        } else {
            if (moodIds != null && videoId != null) {
                service = apiServices.getPopularByVideoIdAndMoodId(authToken, videoId, moodIds, currentPage)
            } else if (moodIds != null) {
                service = apiServices.getVideosByMoodIds(authToken, moodIds, currentPage)
            } else if (searchQuery != null) {
                service = apiServices.getVideosBySearch(authToken, searchQuery, currentPage)
            } else {
                service = apiServices.getVideos(authToken, currentPage)
            }
        }

        // Every branch above assigns service, so the non-null assertion fails only if the
        // interface call itself returns null.
        service!!.enqueue(object : Callback<VideosResponse?> {
            override fun onResponse(
                call: Call<VideosResponse?>,
                response: Response<VideosResponse?>
            ) {
                Log.e(TAG, "getVideos response = " + response.body())

                // For a non-2xx response Retrofit's body() is null, so a server error also reaches
                // the callback as an empty page.
                callback.onResult(response.body()?.result?.data ?: listOf(), null, nextPage)
            }

            override fun onFailure(call: Call<VideosResponse?>?, t: Throwable?) {
                Log.e(TAG, "LanvetiaClient onFailure = $t")
            }
        })
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, VideoData>) {
        Log.e(TAG, "loadAfter")
        Log.e(TAG, "params.key = ${params.key}")
        val currentPage = params.key
        // The key is the last page fetched. Key 1 from loadInitial requests page 2 and reports 2
        // as the next key, so the following call requests page 3.
        val nextPage = currentPage + 1

        val service: Call<VideosResponse?>?
        if (myVideos) {
            service = apiServices.getMyVideos(authToken, nextPage)
        } else {
            if (moodIds != null && videoId != null) {
                service = apiServices.getPopularByVideoIdAndMoodId(authToken, videoId, moodIds, nextPage)
            } else if (moodIds != null) {
                service = apiServices.getVideosByMoodIds(authToken, moodIds, nextPage)
            } else if (searchQuery != null) {
                service = apiServices.getVideosBySearch(authToken, searchQuery, nextPage)
            } else {
                service = apiServices.getVideos(authToken, nextPage)
            }
        }

        service!!.enqueue(object : Callback<VideosResponse?> {
            override fun onResponse(
                call: Call<VideosResponse?>,
                response: Response<VideosResponse?>
            ) {
                Log.e(TAG, "getVideos response = " + response.body())

                // Reporting nextPage keeps the key equal to the page just requested.
                callback.onResult(response.body()?.result?.data ?: listOf(), nextPage)
            }

            override fun onFailure(call: Call<VideosResponse?>?, t: Throwable?) {
                Log.e(TAG, "LanvetiaClient onFailure = $t")
            }
        })

    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, VideoData>) {
        val currentPage = params.key
        // prevPage is only the key reported back to the callback; the requests below use
        // currentPage.
        val prevPage = currentPage - 1

        val service: Call<VideosResponse?>?
        if (myVideos) {
            service = apiServices.getMyVideos(authToken)
        } else {
            if (moodIds != null && videoId != null) {
                service =
                    apiServices.getPopularByVideoIdAndMoodId(authToken, videoId, moodIds, currentPage)
            } else if (moodIds != null) {
                service = apiServices.getVideosByMoodIds(authToken, moodIds, currentPage)
            } else {
                service = apiServices.getVideos(authToken, currentPage)
            }
        }

        service!!.enqueue(object : Callback<VideosResponse?> {
            override fun onResponse(
                call: Call<VideosResponse?>,
                response: Response<VideosResponse?>
            ) {
                Log.e(TAG, "getVideos response = " + response.body())

                callback.onResult(response.body()?.result?.data ?: listOf(), prevPage)
            }

            override fun onFailure(call: Call<VideosResponse?>?, t: Throwable?) {
                Log.e(TAG, "LanvetiaClient onFailure = $t")
            }
        })

    }
}
