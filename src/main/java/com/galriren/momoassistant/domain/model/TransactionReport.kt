/*
 * Record of one generated report for an organization and user; generatedAt defaults to the moment
 * the object is built.
 */
package com.galriren.momoassistant.domain.model

data class TransactionReport(
    val id: Long = 0,
    val reference: String,
    val organizationId: Long,
    val userId: Long,
    val filtersUsed: String,
    val generatedAt: Long = System.currentTimeMillis()
)
