/*
 * Holds one history entry for a tool id, with its summary, result text, optional currency code and
 * creation time.
 */
package com.galriren.momoassistant.domain.model

data class ToolHistoryEntry(
    val id: Long = 0,
    val toolId: String,
    val summary: String,
    val result: String,
    val currencyCode: String?,
    val createdAt: Long
)
