/*
 * Reply to the suggestions query, a nullable list of suggestions.
 */
package com.lanvetia.data.model.suggestions

data class SuggestionsResponse(val result: List<SuggestionResponse>?)
