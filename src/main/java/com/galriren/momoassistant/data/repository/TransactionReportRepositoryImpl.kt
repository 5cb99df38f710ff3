/*
 * Backs TransactionReportRepository with TransactionReportDao, mapping between stored entities and
 * domain reports on each call.
 */
package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.data.local.dao.TransactionReportDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.TransactionReport
import com.galriren.momoassistant.domain.repository.TransactionReportRepository

class TransactionReportRepositoryImpl(
    private val dao: TransactionReportDao
) : TransactionReportRepository {

    /**
     * When no stored report has this reference, the null is returned as is, without mapping.
     */
    override suspend fun findByReference(reference: String): TransactionReport? =
        dao.findByReference(reference)?.toDomain()

    /**
     * Returns the Long that the DAO insert returns.
     */
    override suspend fun insert(report: TransactionReport): Long =
        dao.insert(report.toEntity())
}
