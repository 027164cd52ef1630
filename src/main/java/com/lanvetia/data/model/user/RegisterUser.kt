/*
 * Register request body; all eight fields are required, non-null strings.
 */
package com.lanvetia.data.model.user

data class RegisterUser(
    val email: String,
    val password: String,
    val name: String,
    val surname: String,
    val username: String,
    val type: String,
    val social_id: String,
    val ref_id: String
)
