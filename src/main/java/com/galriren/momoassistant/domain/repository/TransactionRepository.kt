/*
 * Declares the transaction storage contract, with suspend calls for one-shot reads and writes and
 * Flow queries that callers collect for lists, today's summary and the latest balance and
 * commission checks. Sync state is read through getUnsynced and recorded per id through
 * markSynced, together with a sync time and status.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.data.local.dao.RecipientStats
import com.galriren.momoassistant.data.local.dao.RecipientSuggestion
import com.galriren.momoassistant.data.local.dao.TransactionSummary
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.TransactionUpdateOutcome
import kotlinx.coroutines.flow.Flow

interface TransactionRepository {
    suspend fun insert(transaction: Transaction): Long
    /**
     * Returns an outcome rather than Unit, and resolvedByExternalSmsId defaults to null, so
     * callers without that id can leave it out.
     */
    suspend fun update(
        transaction: Transaction,
        resolvedByExternalSmsId: String? = null,
    ): TransactionUpdateOutcome
    suspend fun getById(id: Long): Transaction?
    fun getAll(): Flow<List<Transaction>>
    fun getByContact(contactId: Long): Flow<List<Transaction>>
    fun getByType(type: TransactionType): Flow<List<Transaction>>
    fun getByStatus(status: TransactionStatus): Flow<List<Transaction>>
    fun getRecent(limit: Int): Flow<List<Transaction>>
    suspend fun getUnsynced(): List<Transaction>
    suspend fun markSynced(id: Long, syncedAt: Long, syncedStatus: TransactionStatus)
    fun getTodaySummary(): Flow<TransactionSummary>
    fun getLatestBalanceCheck(): Flow<Transaction?>
    fun getLatestCommissionCheck(): Flow<Transaction?>
    /**
     * limit defaults to 5 when only a prefix is passed.
     */
    suspend fun suggestRecipients(prefix: String, limit: Int = 5): List<RecipientSuggestion>
    /**
     * The result is nullable, so callers must handle a null type.
     */
    suspend fun getMostFrequentTypeForPhone(phoneNumber: String): TransactionType?
    suspend fun getAllRecipientStats(): List<RecipientStats>
    suspend fun deleteAll()
}
