/*
 * Declares the backend's REST endpoints as Retrofit methods, each returning an unexecuted Call
 * that the caller runs with execute or enqueue. Paths are relative, so they resolve against the
 * base URL of the Retrofit instance that creates this interface. Signed-in endpoints take the
 * token as the raw Authorization header value. The feed endpoints accept a null token, and
 * Retrofit then leaves the header out, so the same calls serve signed-out users.
 */
package com.lanvetia.rest

import com.lanvetia.data.model.blockUser.BlockUser
import com.lanvetia.data.model.blockUser.BlockUserByVideo
import com.lanvetia.data.model.blockUser.BlockUserResponse
import com.lanvetia.data.model.blockUser.BlockedUsersResponse
import com.lanvetia.data.model.general.GeneralResponse
import com.lanvetia.data.model.mood.MoodsResponse
import com.lanvetia.data.model.report.ReportResponse
import com.lanvetia.data.model.report.ReportVideo
import com.lanvetia.data.model.report.ReportVideoResponse
import com.lanvetia.data.model.suggestions.SuggestionsResponse
import com.lanvetia.data.model.user.LoginResponse
import com.lanvetia.data.model.user.LoginUser
import com.lanvetia.data.model.user.RegisterResponse
import com.lanvetia.data.model.user.RegisterUser
import com.lanvetia.data.model.user.UserProfileResponse
import com.lanvetia.data.model.user.UserProfileResult
import com.lanvetia.data.model.video.RelatedVideosResponse
import com.lanvetia.data.model.video.RequestVideoUploadResponse
import com.lanvetia.data.model.video.UploadRequest
import com.lanvetia.data.model.video.VideoDeepResponse
import com.lanvetia.data.model.video.VideosResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface LanvetiaInterface {

    @POST("users/login")
    fun loginUser(@Body loginUser: LoginUser): Call<LoginResponse>

    @POST("users/register")
    fun registerUser(@Body registerUser: RegisterUser): Call<RegisterResponse>

    /**
     * The Authorization header carries the token string exactly as passed, with nothing added.
     */
    @GET("users/me")
    fun getUserProfile(@Header("Authorization") token: String): Call<UserProfileResponse>

    @PUT("users/me")
    fun updateUserProfile(@Header("Authorization") token: String, @Body userProfileResult: UserProfileResult): Call<GeneralResponse>

    @GET("users/me/blocked")
    fun getBlockedUsers(@Header("Authorization") token: String): Call<BlockedUsersResponse>

    /**
     * The user ID travels twice: once in the path and once in the body through BlockUser.
     */
    @POST("users/{userId}/block")
    fun blockUser(@Header("Authorization") token: String, @Path("userId") userId: String, @Body blockUser: BlockUser): Call<BlockUserResponse>

    /**
     * Blocks whoever owns the video, so the caller needs only the video's ID, again sent in both
     * path and body.
     */
    @POST("videos/{videoId}/block-owner")
    fun blockUserByVideo(@Header("Authorization") token: String, @Path("videoId") videoId: String, @Body blockUserByVideo: BlockUserByVideo): Call<BlockUserResponse>

    @POST("reports")
    fun reportVideo(@Header("Authorization") token: String, @Body reportVideo: ReportVideo): Call<ReportVideoResponse>

    @GET("reports/reasons")
    fun getReport(): Call<ReportResponse>

    /**
     * Retrofit URL-encodes the typed text into the q parameter, so spaces and symbols need no
     * escaping by the caller.
     */
    @GET("suggestions")
    fun getSuggestions(@Query("q") search: String): Call<SuggestionsResponse>

    @GET("videos/deep/{hash}")
    fun getDeepVideo(@Path("hash") hash: String): Call<VideoDeepResponse>

    @GET("moods")
    fun getMoods(): Call<MoodsResponse>

    @Streaming
    @GET
    fun getVideo(@Url videoUrl: String): Call<ResponseBody>

    @POST("videos/upload-request")
    fun uploadRequest(@Header("Authorization") token: String, @Body uploadRequest: UploadRequest): Call<RequestVideoUploadResponse>

    /**
     * When the caller omits page, Kotlin passes 1 before Retrofit builds the query, so the first
     * page is fetched.
     */
    @GET("videos/mine")
    fun getMyVideos(@Header("Authorization") token: String?, @Query("page") page: Int = 1): Call<VideosResponse?>

    @GET("videos")
    fun getVideos(@Header("Authorization") token: String?, @Query("page") page: Int): Call<VideosResponse?>

    /**
     * Several mood IDs travel as one string the caller has already joined.
     */
    @GET("videos/by-moods")
    fun getVideosByMoodIds(@Header("Authorization") token: String?, @Query("mood_ids") moodIds: String, @Query("page") page: Int): Call<VideosResponse?>

    @GET("videos/search")
    fun getVideosBySearch(@Header("Authorization") token: String?, @Query("q") searchQuery: String, @Query("page") page: Int): Call<VideosResponse?>

    /**
     * The video ID and mood IDs narrow the popular list, and page selects which slice comes back.
     */
    @GET("videos/popular")
    fun getPopularByVideoIdAndMoodId(@Header("Authorization") token: String?, @Query("video_id") videoId: String, @Query("mood_ids") moodIds: String, @Query("page") page: Int): Call<VideosResponse?>

    /**
     * Unlike the other feed calls, this reply is a list of items, each holding its own page of
     * videos.
     */
    @GET("videos/{videoId}/related")
    fun getRelatedVideos(@Header("Authorization") token: String?, @Path("videoId") videoId: String, @Query("mood_ids") moodIds: String, @Query("page") page: Int): Call<RelatedVideosResponse?>
}
