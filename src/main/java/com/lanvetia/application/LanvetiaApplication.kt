/*
 * Keeps a static reference to the running Application so other code can get a global Context. At
 * startup it enables vector drawables from resources. In debug builds only, it also starts Stetho
 * and replaces LanvetiaClient.baseClient with an OkHttp client that has Stetho's network
 * interceptor.
 */
package com.lanvetia.application

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.facebook.stetho.Stetho
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.lanvetia.BuildConfig
import com.lanvetia.data.LanvetiaRepository
import com.lanvetia.rest.LanvetiaClient
import okhttp3.OkHttpClient

class LanvetiaApplication : Application() {
    init {
        instance = this
    }

    companion object {

        /**
         * This is assigned both in the constructor and in onCreate; the private setter limits
         * writes to this class.
         */
        lateinit var instance: LanvetiaApplication
            private set

        fun applicationContext(): Context {
            return instance.applicationContext
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        if (BuildConfig.DEBUG) {
            Stetho.initializeWithDefaults(this)
            LanvetiaClient.baseClient = OkHttpClient.Builder()
                    .addNetworkInterceptor(StethoInterceptor())
                    .build()
        }
    }

    /**
     * Builds a new repository on every call.
     */
    fun getLanvetiaRepository() = LanvetiaRepository(this)
}
