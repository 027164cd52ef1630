/*
 * One entry of the blocked list; both fields may be absent.
 */
package com.lanvetia.data.model.blockUser

data class BlockedUser(val blocked_user_id: Int?, val username: String?)
