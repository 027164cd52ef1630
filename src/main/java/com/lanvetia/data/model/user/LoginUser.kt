/*
 * Login request body carrying the email and password.
 */
package com.lanvetia.data.model.user

data class LoginUser(val email: String, val password: String)
