/*
 * Register reply; unlike login's, its error flag is never null.
 */
package com.lanvetia.data.model.user

data class RegisterResponse(val error: Boolean, val http_response: Int?, val result: String?)
