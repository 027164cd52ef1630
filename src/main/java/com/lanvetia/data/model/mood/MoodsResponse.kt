/*
 * Moods reply whose result stays an untyped Gson JSON tree.
 */
package com.lanvetia.data.model.mood

import com.google.gson.JsonElement

data class MoodsResponse(val result: JsonElement?)
