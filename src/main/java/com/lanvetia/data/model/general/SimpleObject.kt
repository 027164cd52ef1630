/*
 * A numeric ID with a name; report reasons arrive as these.
 */
package com.lanvetia.data.model.general

data class SimpleObject(val id: Int, val name: String)
