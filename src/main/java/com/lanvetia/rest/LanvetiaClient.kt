/*
 * Lazily builds one shared Retrofit instance on the first read of client and returns that same
 * instance until retrofit is set back to null. Its OkHttp client starts from baseClient when one
 * is set, then adds 60-second timeouts, a pass-through interceptor and header logging. baseClient
 * and the URL property only take effect if set before that first read. hasNetwork is a separate
 * connectivity check.
 */
package com.lanvetia.rest

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LanvetiaClient {
    companion object {
        /**
         * Cached result of client; setting it to null makes the next read rebuild it.
         */
        var retrofit: Retrofit? = null
        // The client the API client is built on, e.g. one with Stetho's interceptor in debug builds.
        var baseClient: OkHttpClient? = null
        // The backend's address: the system property lanvetia.api.url, by default the live service.
        val baseURL: String get() = System.getProperty("lanvetia.api.url", "https://api.service.example/v1/")
        val client: Retrofit
            get() {
                if (retrofit == null) {
                    retrofit = Retrofit.Builder()
                        .baseUrl(baseURL)
                        .client(makeHttpClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }
                return retrofit!!
            }

        /**
         * Forwards each request unchanged.
         */
        fun headersInterceptor(): Interceptor {
            return Interceptor { chain -> chain.proceed(chain.request()) }
        }

        /**
         * HEADERS logs request and response lines with their headers, but not bodies.
         */
        fun logging() : HttpLoggingInterceptor {
            return HttpLoggingInterceptor().apply {
                this.level = HttpLoggingInterceptor.Level.HEADERS}
        }

        /**
         * Returns true only when an active network exists and reports connected, otherwise false;
         * it never returns null despite the nullable type.
         */
        fun hasNetwork(context: Context): Boolean? {
            var isConnected: Boolean? = false

            val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo

            if (activeNetwork != null && activeNetwork.isConnected)
                isConnected = true

            return isConnected
        }

        private fun makeHttpClient(): OkHttpClient {
            // newBuilder keeps baseClient's settings and interceptors, and the interceptors added
            // here run after them.
            return (baseClient?.newBuilder() ?: OkHttpClient.Builder())
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(headersInterceptor())
                .addInterceptor(logging())
                .build()
        }
    }

}
