/*
 * One search suggestion: the text offered for the typed query.
 */
package com.lanvetia.data.model.suggestions

data class SuggestionResponse(val suggest: String)
