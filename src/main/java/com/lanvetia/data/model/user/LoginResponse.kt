/*
 * Login reply whose non-null result holds the token and identifiers.
 */
package com.lanvetia.data.model.user

data class LoginResponse(val error: Boolean?, val http_response: Int?, val result: LoginData)

data class LoginData(val token: String?, val user_id: String?, val uuid: String?)
