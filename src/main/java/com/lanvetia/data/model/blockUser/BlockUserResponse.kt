/*
 * Reply to a block request; error tells whether it failed.
 */
package com.lanvetia.data.model.blockUser

data class BlockUserResponse(val error: Boolean)
