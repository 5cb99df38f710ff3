/*
 * Copies the six report fields one to one between the Room entity and the domain
 * TransactionReport, with no type conversion in either direction.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.TransactionReportEntity
import com.galriren.momoassistant.domain.model.TransactionReport

/**
 * Builds the domain report from a stored row, passing filtersUsed through unchanged.
 */
fun TransactionReportEntity.toDomain(): TransactionReport = TransactionReport(
    id = id, reference = reference, organizationId = organizationId,
    userId = userId, filtersUsed = filtersUsed, generatedAt = generatedAt
)

fun TransactionReport.toEntity(): TransactionReportEntity = TransactionReportEntity(
    id = id, reference = reference, organizationId = organizationId,
    userId = userId, filtersUsed = filtersUsed, generatedAt = generatedAt
)
