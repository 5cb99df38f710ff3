/*
 * Finds a transaction report by its reference string, returning null when none is found, and
 * inserts reports, returning a Long.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.TransactionReport

interface TransactionReportRepository {
    suspend fun findByReference(reference: String): TransactionReport?
    suspend fun insert(report: TransactionReport): Long
}
