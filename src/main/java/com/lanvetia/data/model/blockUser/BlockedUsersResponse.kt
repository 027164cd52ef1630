/*
 * Reply listing blocked users; the list itself may be null.
 */
package com.lanvetia.data.model.blockUser

data class BlockedUsersResponse(val result: List<BlockedUser>?)
