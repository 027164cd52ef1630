/*
 * Reply to the report-reasons request: a nullable list of ID-name pairs.
 */
package com.lanvetia.data.model.report

import com.lanvetia.data.model.general.SimpleObject

data class ReportResponse(val result: List<SimpleObject>?)
