/*
 * Shares login and register state across the fragments of one activity. It fetches
 * LanvetiaRepository from the application, which must be a LanvetiaApplication or construction
 * fails. loginUser and registerUser pass their input to the repository and return its LiveData
 * unchanged. currentTab holds a value any observer can read.
 */
package com.lanvetia.ui.loginregister

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvetia.application.LanvetiaApplication
import com.lanvetia.data.LanvetiaRepository
import com.lanvetia.data.model.user.LoginResponse
import com.lanvetia.data.model.user.LoginUser
import com.lanvetia.data.model.user.RegisterResponse
import com.lanvetia.data.model.user.RegisterUser

class LoginRegisterViewModel(application: Application) : AndroidViewModel(application) {
    val TAG = "VideoViewModel"
    private val ltoRepository: LanvetiaRepository

    /**
     * Holds no value until something posts one.
     */
    var currentTab: MutableLiveData<Int> = MutableLiveData()

    init {
        ltoRepository = (getApplication<Application>() as LanvetiaApplication).getLanvetiaRepository()
    }

    /**
     * Replaced by each loginUser call with the latest LiveData from the repository.
     */
    private var user: LiveData<LoginResponse>? = null

    fun init() {
    }

    fun loginUser(loginUser: LoginUser): LiveData<LoginResponse>? {
        user = ltoRepository.loginUser(loginUser)
        return user
    }

    fun registerUser(registerUser: RegisterUser): LiveData<RegisterResponse>? {
        return ltoRepository.registerUser(registerUser)
    }
}
