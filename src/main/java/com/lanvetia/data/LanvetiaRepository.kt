/*
 * The repository turns calls on one Retrofit service into LiveData values that screens can
 * observe. Each method creates a new MutableLiveData, enqueues its call, and returns the LiveData
 * at once. When the reply arrives, onResponse sets either the body or its result field. onFailure
 * only logs, so the LiveData keeps no value. Calls that need a login add a "Bearer " prefix to the
 * token. getMoods turns a nested JSON result into MoodData objects, and getVideo saves a
 * downloaded body to a file and posts the file's canonical path.
 */
package com.lanvetia.data

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lanvetia.data.model.blockUser.BlockUser
import com.lanvetia.data.model.blockUser.BlockUserByVideo
import com.lanvetia.data.model.blockUser.BlockUserResponse
import com.lanvetia.data.model.blockUser.BlockedUser
import com.lanvetia.data.model.blockUser.BlockedUsersResponse
import com.lanvetia.data.model.general.GeneralResponse
import com.lanvetia.data.model.general.SimpleObject
import com.lanvetia.data.model.mood.MoodData
import com.lanvetia.data.model.mood.MoodsResponse
import com.lanvetia.data.model.report.ReportResponse
import com.lanvetia.data.model.report.ReportVideo
import com.lanvetia.data.model.report.ReportVideoResponse
import com.lanvetia.data.model.suggestions.SuggestionResponse
import com.lanvetia.data.model.suggestions.SuggestionsResponse
import com.lanvetia.data.model.user.LoginResponse
import com.lanvetia.data.model.user.LoginUser
import com.lanvetia.data.model.user.RegisterResponse
import com.lanvetia.data.model.user.RegisterUser
import com.lanvetia.data.model.user.UserProfileResponse
import com.lanvetia.data.model.user.UserProfileResult
import com.lanvetia.data.model.video.RequestVideoUploadResponse
import com.lanvetia.data.model.video.RequestVideoUploadResult
import com.lanvetia.data.model.video.UploadRequest
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.data.model.video.VideoDeepResponse
import com.lanvetia.rest.LanvetiaClient
import com.lanvetia.rest.LanvetiaInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Nothing is cached: every method call sends a new request and returns a new LiveData, so
 * observers of an earlier call never see later results.
 */
class LanvetiaRepository(application: Application) {

    /**
     * Used as the log tag from getReports onward; the earlier methods log under a literal tag
     * instead.
     */
    val TAG = "LanvetiaRepository"
    /**
     * One service proxy is created per repository instance from the shared client, and every
     * method below sends its request through it.
     */
    private val apiServices: LanvetiaInterface = LanvetiaClient.client.create(LanvetiaInterface::class.java)

    //User
    fun loginUser(loginUser: LoginUser): LiveData<LoginResponse> {
        Log.e("LTORepository","loginUser")
        // The LiveData is returned before the request finishes, so observers first see no value
        // and then exactly one value, or none if the call fails.
        val loginResponse: MutableLiveData<LoginResponse> = MutableLiveData()
        apiServices.loginUser(loginUser).enqueue(object : Callback<LoginResponse?> {
            override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
                Log.e("LTORepository","loginUser response = "+response.body())
                // For a non-2xx reply body() is null, so an error status posts null, while a
                // network failure leaves the value unset; observers have to handle both cases.
                loginResponse.value = response.body()
            }

            // Retrofit reports connection errors and body conversion errors here; they are only
            // logged, so the LiveData returned to the caller is never updated.
            override fun onFailure(call: Call<LoginResponse?>?, t: Throwable?) {
                Log.e("LTORepository","ToorbeeClient onFailure = "+t)
            }
        })
        return loginResponse
    }

    /**
     * Only the result field of the reply is posted, so a null body and a reply without a result
     * both post null.
     */
    fun uploadRequest(token: String,uploadRequest: UploadRequest): LiveData<RequestVideoUploadResult> {
        Log.e("LTORepository","loginUser")
        val uploadResult: MutableLiveData<RequestVideoUploadResult> = MutableLiveData()
        // Callers pass the bare token and the prefix is added here, so "abc" is sent as "Bearer
        // abc"; passing a token that already has the prefix would send "Bearer Bearer abc".
        apiServices.uploadRequest("Bearer $token",uploadRequest).enqueue(object : Callback<RequestVideoUploadResponse> {
            override fun onResponse(call: Call<RequestVideoUploadResponse>, response: Response<RequestVideoUploadResponse>) {
                Log.e("LTORepository","loginUser response = "+response.body())
                uploadResult.value = response.body()?.result
            }

            override fun onFailure(call: Call<RequestVideoUploadResponse>?, t: Throwable?) {
                Log.e("LTORepository","ToorbeeClient onFailure = "+t)
            }
        })
        return uploadResult
    }

    /**
     * Follows the same flow as loginUser and posts the whole reply body, or null for an error
     * status.
     */
    fun registerUser(registerUser: RegisterUser): LiveData<RegisterResponse> {
        Log.e("LTORepository","registerUser")
        val registerResponse: MutableLiveData<RegisterResponse> = MutableLiveData()
        apiServices.registerUser(registerUser).enqueue(object : Callback<RegisterResponse?> {
            override fun onResponse(call: Call<RegisterResponse?>, response: Response<RegisterResponse?>) {
                Log.e("LTORepository","registerUser response = "+response.body())
                registerResponse.value = response.body()
            }

            override fun onFailure(call: Call<RegisterResponse?>?, t: Throwable?) {
                Log.e("LTORepository","ToorbeeClient onFailure = "+t)
            }
        })
        return registerResponse
    }

    /**
     * Posts the result field, so observers receive the profile itself rather than the wrapping
     * reply.
     */
    fun getUserProfile(token: String): LiveData<UserProfileResult> {
        Log.e("LTORepository","getUserProfile")
        val getUserProfileResponse: MutableLiveData<UserProfileResult> = MutableLiveData()
        apiServices.getUserProfile("Bearer $token").enqueue(object : Callback<UserProfileResponse> {
            override fun onResponse(call: Call<UserProfileResponse>, response: Response<UserProfileResponse>) {
                Log.e("LTORepository","getUserProfile response = "+response.body())
                getUserProfileResponse.value = response.body()?.result
            }

            override fun onFailure(call: Call<UserProfileResponse>?, t: Throwable?) {
                Log.e("LTORepository","ToorbeeClient onFailure = "+t)
            }
        })
        return getUserProfileResponse
    }

    /**
     * Sends the whole UserProfileResult object as the request body and posts the GeneralResponse
     * body as it arrives.
     */
    fun updateUserProfile(token: String,userProfileResult: UserProfileResult): LiveData<GeneralResponse> {
        Log.e("LTORepository","updateUserProfile")
        val updateUserProfileResponse: MutableLiveData<GeneralResponse> = MutableLiveData()
        apiServices.updateUserProfile("Bearer $token",userProfileResult).enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                Log.e("LTORepository","updateUserProfile response = "+response.body())
                updateUserProfileResponse.value = response.body()
            }

            override fun onFailure(call: Call<GeneralResponse>?, t: Throwable?) {
                Log.e("LTORepository","ToorbeeClient onFailure = "+t)
            }
        })
        return updateUserProfileResponse
    }

    /**
     * The value type is a nullable list, so null, meaning an error reply or a missing result, can
     * be told apart from an empty list of blocked users.
     */
    fun getBlockedUsers(token: String): LiveData<List<BlockedUser>?> {
        Log.e("LTORepository","getBlockedUsers")
        val blockedUsersResult: MutableLiveData<List<BlockedUser>?> = MutableLiveData()
        apiServices.getBlockedUsers("Bearer $token").enqueue(object : Callback<BlockedUsersResponse> {
            override fun onResponse(call: Call<BlockedUsersResponse>, response: Response<BlockedUsersResponse>) {
                Log.e("LTORepository","getBlockedUsers response = "+response.body())
                blockedUsersResult.value = response.body()?.result
            }

            override fun onFailure(call: Call<BlockedUsersResponse>?, t: Throwable?) {
                Log.e("LTORepository","ToorbeeClient onFailure = "+t)
            }
        })
        return blockedUsersResult
    }

    fun blockUser(token: String,userId: String): LiveData<BlockUserResponse> {
        Log.e("LTORepository","blockUser")
        val blockUserResult: MutableLiveData<BlockUserResponse> = MutableLiveData()
        // The user id is passed both as its own argument to the service and inside the BlockUser
        // body.
        val blockUser = BlockUser(userId)
        apiServices.blockUser("Bearer $token",userId,blockUser).enqueue(object : Callback<BlockUserResponse> {
            override fun onResponse(call: Call<BlockUserResponse>, response: Response<BlockUserResponse>) {
                Log.e("LTORepository","blockUser response = "+response.body())
                blockUserResult.value = response.body()
            }

            override fun onFailure(call: Call<BlockUserResponse>?, t: Throwable?) {
                Log.e("LTORepository","ToorbeeClient onFailure = "+t)
            }
        })
        return blockUserResult
    }

    fun blockUserByVideo(token: String,videoId: String): LiveData<BlockUserResponse> {
        Log.e("LTORepository","blockUserByVideo")
        val blockUserResult: MutableLiveData<BlockUserResponse> = MutableLiveData()
        val blockUserByVideo = BlockUserByVideo(videoId)
        // As in blockUser, the video id is passed both as its own argument and inside the request
        // body.
        apiServices.blockUserByVideo("Bearer $token",videoId,blockUserByVideo).enqueue(object : Callback<BlockUserResponse> {
            override fun onResponse(call: Call<BlockUserResponse>, response: Response<BlockUserResponse>) {
                // Logs the whole Response, including its status code, before logging the body,
                // which is null for an error status.
                Log.e("LTORepository","blockUserByVideo response = "+response)
                Log.e("LTORepository","blockUserByVideo response.body() = "+response.body())
                blockUserResult.value = response.body()
            }

            override fun onFailure(call: Call<BlockUserResponse>?, t: Throwable?) {
                Log.e("LTORepository","ToorbeeClient onFailure = "+t)
            }
        })
        return blockUserResult
    }

    /**
     * Posts the whole reply body, or null when the server returns an error status.
     */
    fun reportVideo(token: String,reportVideo: ReportVideo): LiveData<ReportVideoResponse> {
        Log.e("LTORepository","blockUser")
        val reportVideoResult: MutableLiveData<ReportVideoResponse> = MutableLiveData()
        apiServices.reportVideo("Bearer $token",reportVideo).enqueue(object : Callback<ReportVideoResponse> {
            override fun onResponse(call: Call<ReportVideoResponse>, response: Response<ReportVideoResponse>) {
                Log.e("LTORepository","blockUser response = "+response.body())
                reportVideoResult.value = response.body()
            }

            override fun onFailure(call: Call<ReportVideoResponse>?, t: Throwable?) {
                Log.e("LTORepository","ToorbeeClient onFailure = "+t)
            }
        })
        return reportVideoResult
    }

    /**
     * Sends no token, unlike the calls above, and posts the result list of report options.
     */
    fun getReports(): LiveData<List<SimpleObject>?> {
        Log.e(TAG,"getReports")
        val reports: MutableLiveData<List<SimpleObject>?> = MutableLiveData()
        apiServices.getReport().enqueue(object : Callback<ReportResponse> {
            override fun onResponse(call: Call<ReportResponse>, response: Response<ReportResponse>) {
                Log.e(TAG,"getReports response = "+response.body())
                reports.value = response.body()?.result
            }

            override fun onFailure(call: Call<ReportResponse>?, t: Throwable?) {
                Log.e(TAG,"LanvetiaClient onFailure = "+t)
            }
        })
        return reports
    }

    /**
     * The search text is passed unchanged. Overlapping searches each get their own LiveData, so a
     * caller that observes only the newest one never sees stale replies.
     */
    fun getSuggestions(search: String): LiveData<List<SuggestionResponse>?> {
        Log.e(TAG,"getReports")
        val suggestions: MutableLiveData<List<SuggestionResponse>?> = MutableLiveData()
        apiServices.getSuggestions(search).enqueue(object : Callback<SuggestionsResponse> {
            override fun onResponse(call: Call<SuggestionsResponse>, response: Response<SuggestionsResponse>) {
                Log.e(TAG,"getReports response = "+response.body())
                suggestions.value = response.body()?.result
            }

            override fun onFailure(call: Call<SuggestionsResponse>?, t: Throwable?) {
                Log.e(TAG,"LanvetiaClient onFailure = "+t)
            }
        })
        return suggestions
    }

    /**
     * Sends the hash without a token and posts the result list, which is null for an error reply.
     */
    fun getDeepVideo(hash: String): LiveData<List<VideoData>?> {
        Log.e(TAG,"getReports")
        val deepVideo: MutableLiveData<List<VideoData>?> = MutableLiveData()
        apiServices.getDeepVideo(hash).enqueue(object : Callback<VideoDeepResponse> {
            override fun onResponse(call: Call<VideoDeepResponse>, response: Response<VideoDeepResponse>) {
                Log.e(TAG,"getReports response = "+response.body())
                deepVideo.value = response.body()?.result
            }

            override fun onFailure(call: Call<VideoDeepResponse>?, t: Throwable?) {
                Log.e(TAG,"LanvetiaClient onFailure = "+t)
            }
        })
        return deepVideo
    }

    fun getMoods(): LiveData<List<MoodData>?> {
        Log.e(TAG,"getMoods")
        val moodData: MutableLiveData<List<MoodData>?> = MutableLiveData()
        apiServices.getMoods().enqueue(object : Callback<MoodsResponse> {
            override fun onResponse(call: Call<MoodsResponse>, response: Response<MoodsResponse>) {
                Log.e(TAG,"response = "+response)
                Log.e(TAG,"response.body() = "+response.body())
                val moodsResult = response.body()?.result
                // A non-2xx reply or a missing result posts nothing, as a failure does: the
                // screens' observers take the mood list as non-null.
                if (moodsResult == null) return
                // Pretty printing only changes how Gson writes JSON; this instance is used only to
                // read it.
                val gson = GsonBuilder().setPrettyPrinting().create()
                val moodList: MutableList<MoodData> = ArrayList()
                // For example, a result of {"3":{"mood_name":"Calm","31":"Relaxed"}} gives a map
                // with the key "3" whose value is the inner object.
                val moodsMap: Map<String, Any> =
                    gson.fromJson(moodsResult, object : TypeToken<Map<String, Any>>() {}.type)
                // Each mood maps its id to "mood_name" plus its sub-moods
                for ((moodId, moodEntries) in moodsMap) {
                    // Stays empty if an entry has no "mood_name" key, so that mood is still added,
                    // with an empty name.
                    var moodName = ""
                    val subMoods: HashMap<String, String> = HashMap()
                    // Each entry is expected to be a JSON object whose values are all strings,
                    // because the cast treats every value as a String.
                    for ((key, value) in moodEntries as Map<String,String>) {
                        // "mood_name" is taken out so that subMoods holds only sub-mood id to
                        // name pairs.
                        if (key == "mood_name") {
                            moodName = value
                            continue
                        }
                        subMoods[key] = value
                    }
                    // Continuing the example, this adds MoodData("3", "Calm", {"31" to
                    // "Relaxed"}). The list follows the order of the entries in the map.
                    moodList.add(MoodData(moodId,moodName,subMoods))
                }
                // A result with no entries posts an empty list rather than null.
                moodData.value = moodList
            }

            override fun onFailure(call: Call<MoodsResponse>?, t: Throwable?) {
                Log.e(TAG,"LanvetiaClient onFailure = "+t)
            }
        })
        return moodData
    }

    /**
     * Downloads the video, writes it to mediaFile, and posts the saved file's path. No value is
     * posted if anything fails along the way.
     */
    fun getVideo(videoUrl: String,mediaFile: File): LiveData<String> {
        Log.e(TAG,"getMoods")
        val filePath: MutableLiveData<String> = MutableLiveData()
        apiServices.getVideo(videoUrl).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e(TAG,"onResponse")
                // A non-2xx reply returns before the file is opened, so an existing file at
                // mediaFile is left untouched and no path is posted.
                if (!response.isSuccessful) {
                    Log.e(TAG, "Unexpected code $response")
                    return
                }

                // Output stream
                try {
                    Log.e(TAG,"try")
                    // Opening the stream truncates any existing file at mediaFile.
                    // bytes() reads the whole body into memory before writing, so memory use grows
                    // with the video's size.
                    FileOutputStream(mediaFile).use { fos -> fos.write(response.body()!!.bytes()) }
                    // The path is posted only after the stream has been closed by use, so
                    // observers receive a file that is fully written.
                    filePath.value = mediaFile.canonicalPath
                } catch (e: Exception) {
                    // Any exception while writing the file or resolving its path is only logged
                    // and leaves filePath unset. The file may then be empty or only partly
                    // written.
                    e.printStackTrace()
                    Log.e(TAG,"Exception e = "+e.message)
                }
            }

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                Log.e(TAG,"LanvetiaClient onFailure = "+t)
            }
        })
        return filePath
    }
}
