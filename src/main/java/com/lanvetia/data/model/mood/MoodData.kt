/*
 * A mood with its name and a sub-mood map, all nullable.
 */
package com.lanvetia.data.model.mood

data class MoodData(val id: String?, val moodName: String?, val subMoods: HashMap<String, String>?)
