/*
 * Request body reporting a post, with the chosen reason as text.
 */
package com.lanvetia.data.model.report

data class ReportVideo(val post_id: String, val reason: String)
