/*
 * Request body naming, by ID, the user to block.
 */
package com.lanvetia.data.model.blockUser

data class BlockUser(val user_id: String)
