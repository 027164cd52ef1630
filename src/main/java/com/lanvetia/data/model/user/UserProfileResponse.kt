/*
 * Profile reply wrapping the user's profile, which may be null.
 */
package com.lanvetia.data.model.user

data class UserProfileResponse(val result: UserProfileResult?)
