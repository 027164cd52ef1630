/*
 * Profile fields, returned by users/me and sent to update it.
 */
package com.lanvetia.data.model.user

data class UserProfileResult(
    val email: String?,
    val name: String?,
    val surname: String?,
    val username: String?
)
