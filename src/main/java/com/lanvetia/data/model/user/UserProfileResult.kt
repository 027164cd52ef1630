package com.lanvetia.data.model.user

import com.google.gson.annotations.SerializedName

data class UserProfileResult(
    @SerializedName("email") val email1: String?,
    val name: String?,
    val surname: String?,
    val username: String?
)
