/*
 * Copies tool history entries between the Room entity and the domain model field by field, with no
 * conversion in either direction. result and currencyCode are passed through exactly as stored.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.ToolHistoryEntity
import com.galriren.momoassistant.domain.model.ToolHistoryEntry

fun ToolHistoryEntity.toDomain(): ToolHistoryEntry = ToolHistoryEntry(
    id = id,
    toolId = toolId,
    summary = summary,
    result = result,
    currencyCode = currencyCode,
    createdAt = createdAt
)

fun ToolHistoryEntry.toEntity(): ToolHistoryEntity = ToolHistoryEntity(
    id = id,
    toolId = toolId,
    summary = summary,
    result = result,
    currencyCode = currencyCode,
    createdAt = createdAt
)
