/*
 * Connects the screens to the app repository and to background upload work. Most methods pass
 * their arguments to the repository and return its LiveData unchanged. The class also holds screen
 * state in MutableLiveData fields and maps mood ids to drawables and colours. getVideo picks
 * either a local file or a repository download for a video, and uploadVideo enqueues a WorkManager
 * job tagged "OUTPUT", whose progress callers observe through outputWorkInfos. The mood list is
 * fetched once at construction and shared by every getMoods call.
 */
package com.lanvetia.ui.main

import android.app.Application
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lanvetia.R
import com.lanvetia.application.LanvetiaApplication
import com.lanvetia.data.LanvetiaRepository
import com.lanvetia.data.model.blockUser.BlockUserResponse
import com.lanvetia.data.model.blockUser.BlockedUser
import com.lanvetia.data.model.general.GeneralResponse
import com.lanvetia.data.model.general.SimpleObject
import com.lanvetia.data.model.mood.MoodData
import com.lanvetia.data.model.report.ReportVideo
import com.lanvetia.data.model.report.ReportVideoResponse
import com.lanvetia.data.model.suggestions.SuggestionResponse
import com.lanvetia.data.model.user.UserProfileResult
import com.lanvetia.data.model.video.RequestVideoUploadResult
import com.lanvetia.data.model.video.UploadRequest
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.workers.UploadVideo
import java.io.File
import java.io.IOException

class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast needs the running Application to be a LanvetiaApplication; with any other
     * Application class, constructing this view model throws ClassCastException.
     */
    private val ltoRepository: LanvetiaRepository =
        (getApplication<Application>() as LanvetiaApplication).getLanvetiaRepository()

    /**
     * These holders are vars, so assigning a new MutableLiveData replaces the object, and
     * observers stay attached to the instance they subscribed to.
     */
    var token = MutableLiveData<String>()
    var offset = MutableLiveData<Int>()
    var moodIds = MutableLiveData<String>()
    var video = MutableLiveData<VideoData>()
    var moodValue = MutableLiveData<String>()
    /**
     * Holds a drawable resource id written only by getImageForMoodID.
     */
    var moodImage = MutableLiveData<Int>()
    var parentMoodName = MutableLiveData<String>()
    var videoUrl = MutableLiveData<String>()
    var search = MutableLiveData<String>()
    /**
     * Starts empty and is replaced in init by the repository's LiveData, so observers should
     * subscribe through getMoods after construction.
     */
    var mMoods : MutableLiveData<List<MoodData>> = MutableLiveData()
    /**
     * One WorkManager handle serves two jobs: uploadVideo enqueues work on it, and the init block
     * watches that work through it.
     */
    private val workManager = WorkManager.getInstance()
    internal var outputUri: Uri? = null
    /**
     * Emits the state of every job tagged "OUTPUT". uploadVideo adds the same tag, so the two
     * strings must stay equal.
     */
    internal val outputWorkInfos: LiveData<List<WorkInfo>>
    val TAG="MainViewModel"

    init {
        // The cast needs the repository to return a MutableLiveData; any other LiveData type
        // throws ClassCastException here.
        mMoods = ltoRepository.getMoods() as MutableLiveData<List<MoodData>>
        outputWorkInfos = workManager.getWorkInfosByTagLiveData("OUTPUT")
    }

    //PROFILE
    fun getUserProfile(token: String): LiveData<UserProfileResult>? {
        return ltoRepository.getUserProfile(token)
    }

    fun updateUserProfile(token: String, userProfile: UserProfileResult): LiveData<GeneralResponse>? {
        return ltoRepository.updateUserProfile(token, userProfile)
    }

    //VIDEO
    fun getDeepVideo(hash : String) : LiveData<List<VideoData>>{
        return ltoRepository.getDeepVideo(hash) as LiveData<List<VideoData>>
    }

    //MOODS
    fun getMoods(): LiveData<List<MoodData>> {
        // Returns the LiveData loaded at construction; calling this does not fetch the moods
        // again.
        return mMoods
    }


    //REPORTS-TYPE
    fun getReports(): LiveData<List<SimpleObject>> {
        return ltoRepository.getReports() as LiveData<List<SimpleObject>>
    }

    //SUGGESTIONS-SUGGESTIONS
    fun getSuggestions(search : String): LiveData<List<SuggestionResponse>> {
        return ltoRepository.getSuggestions(search) as LiveData<List<SuggestionResponse>>
    }

    //VIDEOS
    fun getVideo(video: VideoData): LiveData<String> {
        // Builds the download link from the playlist file name. For m3u8 "x/y/clip.m3u8",
        // startIndex is one past the last '/' and endIndex is at the last '.', giving "clip" and a
        // link ending in "clip.mp4". A null m3u8 throws at the !!, and a value with no '.' makes
        // substring throw.
        Log.e(TAG,"test getVideo")
        val fileNameSuffix = ".mp4"
        // The base URL comes from a JVM system property, and the second argument is used when that
        // property is unset.
        val urlSource = System.getProperty("lanvetia.media.url", "https://www.videos.api.sample.example/share/")
        val startIndex = video.m3u8!!.lastIndexOf("/") + 1
        val endIndex = video.m3u8!!.lastIndexOf(".")
        val m3u8Name = video.m3u8!!.substring(startIndex, endIndex)
        val videoDownloadLink = urlSource + m3u8Name + fileNameSuffix
        Log.e(TAG,"videoData.m3u8 = " + video.m3u8)
        Log.e(TAG,"m3u8Name = " + m3u8Name)
        Log.e(TAG,"videoDownloadLink = " + videoDownloadLink)
        // Looks for a file with the same name in the root of external storage before downloading
        // anything.
        val mediaFile = File(Environment.getExternalStorageDirectory(), m3u8Name + fileNameSuffix)
        if (mediaFile.exists()) {
            try {
                Log.e(TAG,"mediaFile.canonicalPath = "+mediaFile.canonicalPath)
                // setValue is synchronous and must run on the main thread. The caller then gets
                // videoUrl already holding the local path.
                videoUrl.value = mediaFile.canonicalPath
            } catch (e: IOException) {
                e.printStackTrace()
            }

        } else {
            // When no local copy exists, the repository receives both the link and the target
            // file, and its LiveData is returned in place of videoUrl.
            return ltoRepository.getVideo(videoDownloadLink, mediaFile)
        }
        // If canonicalPath threw, videoUrl still holds whatever value it had before.
        return videoUrl
    }

    fun getBlockedUsers(token: String) : LiveData<List<BlockedUser>>?{
        return ltoRepository.getBlockedUsers(token) as LiveData<List<BlockedUser>>
    }

    fun blockUser(token: String, userId : String): LiveData<BlockUserResponse>? {
        return ltoRepository.blockUser(token, userId)
    }

    fun blockUserByVideoId(token: String, videoId : String): LiveData<BlockUserResponse>? {
        return ltoRepository.blockUserByVideo(token, videoId)
    }

    fun reportVideo(token: String, reportVideo: ReportVideo) : LiveData<ReportVideoResponse>?{
        return ltoRepository.reportVideo(token, reportVideo)
    }
    /**
     * Ids "1" to "6" are top-level moods and are used as they are. Any other id is looked up among
     * the sub-mood keys of every mood, ignoring case. A match stores the sub-mood's value and the
     * parent's name, then switches to the parent id. For example, "12" found under mood "3" sets
     * moodImage to mood_no. An id with no match leaves moodImage unchanged.
     */
    fun getImageForMoodID(moodDataList: List<MoodData>, mid : String): MutableLiveData<Int> {
        Log.e(TAG,"getImageForMoodID")
        var mood_id = mid
        Log.e(TAG,"mood_id = "+mood_id)

        val topMoods = ArrayList<String>()
        topMoods.add("1")
        topMoods.add("2")
        topMoods.add("3")
        topMoods.add("4")
        topMoods.add("5")
        topMoods.add("6")
        if(!topMoods.contains(mood_id)){
            for (j in moodDataList.indices) {
                // subMoods is only dereferenced for non-top ids, and then every mood in the list
                // must have a non-null map.
                for ((key, value) in moodDataList[j].subMoods!!) {
                  if(key.equals(mood_id, ignoreCase = true)){
                      moodValue.setValue(value)
                      // Reassigning mood_id inside the loop means later keys are compared with the
                      // parent id, not the original argument. The loop does not stop at the first
                      // match.
                      mood_id = moodDataList[j].id.toString()
                      parentMoodName.setValue(moodDataList[j].moodName)
                      Log.e(TAG,"parentMoodName.value = "+parentMoodName.value)

                  }
                }
            }
        }

        // Ids outside "1" to "6" match no branch, and the previously stored drawable is returned.
        when (mood_id) {
            "1" -> {
                moodImage.setValue(R.drawable.mood_good)
            }
            "2" -> {
                moodImage.setValue(R.drawable.mood_bad)
            }
            "3" -> {
                moodImage.setValue(R.drawable.mood_no)
            }
            "4" -> {
                moodImage.setValue(R.drawable.mood_personal)
            }
            "5" -> {
                moodImage.setValue(R.drawable.mood_action)
            }
            "6" -> {
                moodImage.setValue(R.drawable.mood_hyper)
            }
        }
        return moodImage
    }

    /**
     * Works like getImageForMoodID but returns a colour resource id and writes no LiveData. For
     * example, "12" found under parent "2" returns mood_color bad, that is R.color.mood_bad.
     * Unresolved ids fall back to whiteColor.
     */
    fun colorForMoodID(mood_id: String, moods: List<MoodData>): Int {
        var moodId = mood_id

        // This list holds "1" to "5" only, so "6" goes through the sub-mood search first. It still
        // maps to mood_hyper below unless a sub-mood key equals "6".
        val topMoods = arrayListOf("1", "2", "3", "4", "5")
        if (!topMoods.contains(mood_id)) {
            for (j in moods.indices) {
                for ((key, value) in moods[j].subMoods!!) {
                    if (key.equals(moodId, ignoreCase = true)) {
                        // A matching mood with a null id throws at the !!.
                        moodId = moods[j].id!!
                    }
                }
            }
        }
        var moodColor = R.color.whiteColor
        if (moodId.equals("1", ignoreCase = true)) {
            moodColor = R.color.mood_good
        } else if (moodId.equals("2", ignoreCase = true)) {
            moodColor = R.color.mood_bad
        } else if (moodId.equals("3", ignoreCase = true)) {
            moodColor = R.color.mood_no
        } else if (moodId.equals("4", ignoreCase = true)) {
            moodColor = R.color.mood_personal
        } else if (moodId.equals("5", ignoreCase = true)) {
            moodColor = R.color.mood_action
        } else if (moodId.equals("6", ignoreCase = true)) {
            moodColor = R.color.mood_hyper
        }
        return moodColor
    }




    //UPLOAD
    fun requestUpload(token: String, uploadRequest: UploadRequest): LiveData<RequestVideoUploadResult>? {
        // Forwards to the repository's uploadRequest method and returns its LiveData unchanged.
        return ltoRepository.uploadRequest(token, uploadRequest)
    }

    /**
     * Packs every argument into WorkManager Data under fixed string keys; these key names are the
     * only link between this call and the UploadVideo worker's input. The file argument is stored
     * under "files". WorkManager rejects Data whose serialized size exceeds its MAX_DATA_BYTES
     * limit.
     */
    internal fun uploadVideo(
        token: String,
        url: String,
        file: String,
        title: String,
        key: String,
        nowords: String,
        mashup: String,
        mood_id: String,
        description: String,
        filter_id: String,
        tags: String
    ) {

        val builder = Data.Builder()
        builder.putString("token", token)
        builder.putString("url", url)
        builder.putString("files", file)
        builder.putString("title", title)
        builder.putString("key", key)
        builder.putString("nowords", nowords)
        builder.putString("mashup", mashup)
        builder.putString("mood_id", mood_id)
        builder.putString("description", description)
        builder.putString("filter_id", filter_id)
        builder.putString("tags", tags)
        val inputData = builder.build()

        // No constraints are set, so the one-time request may run as soon as WorkManager schedules
        // it. The "OUTPUT" tag makes it appear in outputWorkInfos.
        val uploadVideoWork = OneTimeWorkRequest.Builder(UploadVideo::class.java)
            .addTag("OUTPUT")
            .setInputData(inputData)
            .build()

        // enqueue returns at once and this method returns nothing, so callers follow the result
        // through outputWorkInfos.
        workManager.enqueue(uploadVideoWork)

    }

    /**
     * Builds a new map on every call from words written without apostrophes to their contracted
     * forms. Lookups are exact and case-sensitive. "CANT" finds nothing, and several words appear
     * in only one case, such as "Were" without "were" and "hes" alongside "Hes".
     */
    fun shortcuts(): HashMap<String, String> {
        val shortcuts = HashMap<String, String>()
        shortcuts["cant"] = "can't"
        shortcuts["aint"] = "ain't"
        shortcuts["Arent"] = "Aren't"
        shortcuts["arent"] = "aren't"
        shortcuts["Cant"] = "Can't"
        shortcuts["couldnt"] = "couldn't"
        shortcuts["couldve"] = "could've"
        shortcuts["Didnt"] = "Didn't"
        shortcuts["didnt"] = "didn't"
        shortcuts["Doesnt"] = "Doesn't"
        shortcuts["doesnt"] = "doesn't"
        shortcuts["Dont"] = "Don't"
        shortcuts["dont"] = "don't"
        shortcuts["everyones"] = "everyone's"
        shortcuts["hadnt"] = "hadn't"
        shortcuts["Hasnt"] = "Hasn't"
        shortcuts["hasnt"] = "hasn't"
        shortcuts["Havent"] = "Haven't"
        shortcuts["havent"] = "haven't"
        shortcuts["hed"] = "he'd"
        shortcuts["hell"] = "he'll"
        shortcuts["hes"] = "he's"
        shortcuts["Id"] = "I'd"
        shortcuts["Ill"] = "I'll"
        shortcuts["Im"] = "I'm"
        shortcuts["Isnt"] = "Isn't"
        shortcuts["isnt"] = "isn't"
        shortcuts["itd"] = "it'd"
        shortcuts["itll"] = "it'll"
        shortcuts["its"] = "it's"
        shortcuts["Ive"] = "I've"
        shortcuts["Lets"] = "Let's"
        shortcuts["lets"] = "let's"
        shortcuts["Mustnt"] = "Mustn't"
        shortcuts["mustnt"] = "mustn't"
        shortcuts["Neednt"] = "Needn't"
        shortcuts["neednt"] = "needn't"
        shortcuts["oclock"] = "o'clock"
        shortcuts["shant"] = "shan't"
        shortcuts["Shed"] = "She'd"
        shortcuts["Shell"] = "She'll"
        shortcuts["Shes"] = "She's"
        shortcuts["Hed"] = "He'd"
        shortcuts["Hell"] = "He'll"
        shortcuts["Hes"] = "He's"
        shortcuts["Shouldnt"] = "Shouldn't"
        shortcuts["shouldnt"] = "shouldn't"
        shortcuts["somebodys"] = "somebody's"
        shortcuts["someones"] = "someone's"
        shortcuts["somethings"] = "something's"
        shortcuts["Thats"] = "That's"
        shortcuts["thats"] = "that's"
        shortcuts["Theres"] = "There's"
        shortcuts["theres"] = "there's"
        shortcuts["Theyd"] = "They'd"
        shortcuts["Theyll"] = "They'll"
        shortcuts["Theyre"] = "They're"
        shortcuts["Wasnt"] = "Wasn't"
        shortcuts["wasnt"] = "wasn't"
        shortcuts["Wed"] = "We'd"
        shortcuts["Well"] = "We'll"
        shortcuts["Were"] = "We're"
        shortcuts["Weve"] = "We've"
        shortcuts["Werent"] = "Weren't"
        shortcuts["werent"] = "weren't"
        shortcuts["whats"] = "what's"
        shortcuts["whens"] = "when's"
        shortcuts["wheres"] = "where's"
        shortcuts["whos"] = "who's"
        shortcuts["Wont"] = "Won't"
        shortcuts["wont"] = "won't"
        shortcuts["Wouldnt"] = "Wouldn't"
        shortcuts["wouldnt"] = "wouldn't"
        shortcuts["yall"] = "y'all"
        shortcuts["Youd"] = "You'd"
        shortcuts["Youll"] = "You'll"
        shortcuts["Youre"] = "You're"
        shortcuts["Youve"] = "You've"
        return shortcuts
    }


}
