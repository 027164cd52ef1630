/*
 * Reply to a video report; error flags a failed report.
 */
package com.lanvetia.data.model.report

data class ReportVideoResponse(val error: Boolean)
