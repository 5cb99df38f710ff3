package com.galriren.momoassistant.data.repository

import android.database.sqlite.SQLiteConstraintException
import android.util.Log
import com.galriren.momoassistant.data.local.dao.TransactionDao
import com.galriren.momoassistant.data.local.dao.TransactionSummary
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.TransactionUpdateOutcome
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.repository.TransactionSyncTrigger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

class TransactionRepositoryImpl(
    private val dao: TransactionDao,
    private val syncTrigger: TransactionSyncTrigger = TransactionSyncTrigger {}
) : TransactionRepository {

    override fun getAll(): Flow<List<Transaction>> =
        dao.getAll().map { it.map { e -> e.toDomain() } }

    override fun getRecent(limit: Int): Flow<List<Transaction>> =
        dao.getRecent(limit).map { it.map { e -> e.toDomain() } }

    override fun getByContact(contactId: Long): Flow<List<Transaction>> =
        dao.getByContact(contactId).map { it.map { e -> e.toDomain() } }

    override fun getByType(type: TransactionType): Flow<List<Transaction>> =
        dao.getByType(type.name).map { it.map { e -> e.toDomain() } }

    override fun getByStatus(status: TransactionStatus): Flow<List<Transaction>> =
        dao.getByStatus(status.name).map { it.map { e -> e.toDomain() } }

    // Both bounds are computed once, when this method is called, so the returned flow keeps
    // summarising that same calendar day for as long as it is collected.
    override fun getTodaySummary(): Flow<TransactionSummary> {
        val start = startOfTodayMillis()
        val end   = endOfTodayMillis()
        // filterNotNull drops any null summary emitted by the DAO, so collectors only ever receive
        // a real TransactionSummary.
        return dao.getSummary(start, end).filterNotNull()
    }

    override fun getLatestBalanceCheck(): Flow<Transaction?> =
        dao.getLatestBalanceCheck().map { it?.toDomain() }

    override fun getLatestCommissionCheck(): Flow<Transaction?> =
        dao.getLatestCommissionCheck().map { it?.toDomain() }

    override suspend fun getById(id: Long) =
        dao.getById(id)?.toDomain()

    // Sync is requested only after the DAO insert returns, so an insert that throws leaves no sync
    // request behind.
    override suspend fun insert(transaction: Transaction): Long {
        val id = dao.insert(transaction.toEntity())
        syncTrigger.requestSync()
        return id
    }

    override suspend fun update(
        transaction: Transaction,
        resolvedByExternalSmsId: String?,
    ): TransactionUpdateOutcome {
        val entity = transaction.toEntity()
        // updated holds the number of affected rows returned by the DAO. Only a value above zero
        // counts as persisted.
        val updated = try {
            dao.updateIfPendingOrSameStatus(
                id = entity.id,
                contactId = entity.contactId,
                phoneNumber = entity.phoneNumber,
                contactName = entity.contactName,
                country = entity.country,
                operator = entity.operator,
                transactionType = entity.transactionType,
                airtimePackageType = entity.airtimePackageType,
                amount = entity.amount,
                fee = entity.fee,
                commission = entity.commission,
                isCommissionPaid = entity.isCommissionPaid,
                reference = entity.reference,
                transactionCode = entity.transactionCode,
                ussdCode = entity.ussdCode,
                simSlot = entity.simSlot,
                status = entity.status,
                createdAt = entity.createdAt,
                resultMessage = entity.resultMessage,
                origin = entity.origin,
                ussdSessionId = entity.ussdSessionId,
                verificationMethod = entity.verificationMethod,
                userId = entity.userId,
                organizationId = entity.organizationId,
                nodeId = entity.nodeId,
                beneficiaryId = entity.beneficiaryId,
                expectedRecipientDisplayName = entity.expectedRecipientDisplayName,
                observedRecipientName = entity.observedRecipientName,
                networkProfileId = entity.networkProfileId,
                externalSubtype = entity.externalSubtype,
                transactionUid = entity.transactionUid,
                resolvedByExternalSmsId = resolvedByExternalSmsId,
            )
        } catch (e: SQLiteConstraintException) {
            // La preuve externe est déjà revendiquée par une autre transaction :
            // on remonte l'état persistant et on trace le conflit.
            val current = dao.getById(transaction.id)?.toDomain() ?: transaction
            // The warning logs the transaction id together with the disputed external id, which is
            // useful when tracing duplicate evidence.
            Log.w(
                TAG,
                "External evidence conflict : id=${transaction.id} " +
                    "externalId=$resolvedByExternalSmsId déjà revendiqué par une " +
                    "autre transaction -- ${e.message}",
            )
            // No sync is requested on this path, and the caller receives the stored row, or its
            // own transaction if the row cannot be read back.
            return TransactionUpdateOutcome.RejectedByExternalEvidenceConflict(
                conflictingExternalId = resolvedByExternalSmsId!!,
                actualPersistedTransaction = current,
            )
        }
        // On success the outcome wraps the caller's transaction as passed in, without re-reading
        // it from the database.
        return if (updated > 0) {
            syncTrigger.requestSync()
            TransactionUpdateOutcome.Persisted(transaction)
        } else {
            // CAS : 0 ligne touchée -> la ligne a été modifiée par une écriture
            // concurrente. On ne l'écrase PAS : on remonte l'état persistant
            // inchangé et on le trace.
            val current = dao.getById(transaction.id)?.toDomain() ?: transaction
            Log.w(
                TAG,
                "Régression de statut bloquée (CAS) : id=${transaction.id} " +
                    "tenté=${transaction.status} -> conservé ${current.status} " +
                    "(déjà persistant, jamais écrasé)",
            )
            TransactionUpdateOutcome.RejectedByConcurrentWriter(current)
        }
    }

    override suspend fun suggestRecipients(prefix: String, limit: Int) =
        dao.suggestRecipients(prefix, limit)

    override suspend fun getAllRecipientStats() =
        dao.getAllRecipientStats()

    // The DAO returns the type name as a string. A null result stays null, while a name that
    // matches no TransactionType constant makes valueOf throw IllegalArgumentException.
    override suspend fun getMostFrequentTypeForPhone(phoneNumber: String) =
        dao.getMostFrequentTypeForPhone(phoneNumber)?.let { TransactionType.valueOf(it) }

    override suspend fun deleteAll() = dao.deleteAll()

    override suspend fun getUnsynced(): List<Transaction> =
        dao.getUnsynced().map { it.toDomain() }

    // The status is stored by its enum name, matching how getByStatus queries it.
    override suspend fun markSynced(id: Long, syncedAt: Long, syncedStatus: TransactionStatus) =
        dao.markSynced(id, syncedAt, syncedStatus.name)

    // Uses the default time zone. At 14:30 local time this yields today at 00:00:00.000.
    private fun startOfTodayMillis(): Long {
        return java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 0)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    // The upper bound is the last millisecond of the same local day. For example, at 14:30 it
    // gives today at 23:59:59.999, so it pairs with startOfTodayMillis to cover the whole day.
    private fun endOfTodayMillis(): Long {
        return java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 23)
            set(java.util.Calendar.MINUTE, 59)
            set(java.util.Calendar.SECOND, 59)
            set(java.util.Calendar.MILLISECOND, 999)
        }.timeInMillis
    }

    private companion object {
        /**
         * This tag is shared by both update-rejection warnings, so filtering on it shows every
         * blocked write.
         */
        const val TAG = "TgaTransactionGuard"
    }
}
