/*
 * Generic reply with an optional error flag and result text.
 */
package com.lanvetia.data.model.general

data class GeneralResponse(val error: Boolean?, val result: String?)
