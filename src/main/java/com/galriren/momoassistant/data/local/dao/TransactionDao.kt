/*
 * Stores and queries transaction rows: inserts, guarded status updates, sync bookkeeping and
 * aggregate reads. Any row changed by updateIfPendingOrSameStatus gets synced = 0, so getUnsynced
 * returns it until markSynced sets synced back to 1 with a time and status. The getAll, getRecent
 * and getBy list reads are Flows ordered newest first by created_at that re-emit when the
 * transactions table changes. The grouped queries fill RecipientSuggestion, TransactionSummary and
 * RecipientStats.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.TransactionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {

    /**
     * ABORT makes a key clash throw instead of overwriting, and the returned Long is the new row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: TransactionEntity): Long

    /**
     * Updates the record in place while its status is still PENDING or already
     * equals [status].
     *
     * Returns the number of rows updated.
     */
    @Query(
        """
        UPDATE transactions
        SET status                         = :status,
            contact_id                     = :contactId,
            phone_number                   = :phoneNumber,
            contact_name                   = :contactName,
            country                        = :country,
            operator                       = :operator,
            transaction_type               = :transactionType,
            airtime_package_type           = :airtimePackageType,
            amount                         = :amount,
            fee                            = :fee,
            commission                     = :commission,
            is_commission_paid             = :isCommissionPaid,
            reference                      = :reference,
            transaction_code               = :transactionCode,
            ussd_code                      = :ussdCode,
            sim_slot                       = :simSlot,
            created_at                     = :createdAt,
            result_message                 = :resultMessage,
            origin                         = :origin,
            ussd_session_id                = :ussdSessionId,
            verification_method            = :verificationMethod,
            user_id                        = COALESCE(:userId, user_id),
            organization_id                = COALESCE(:organizationId, organization_id),
            node_id                        = COALESCE(:nodeId, node_id),
            beneficiary_id                 = COALESCE(:beneficiaryId, beneficiary_id),
            expected_recipient_display_name= COALESCE(:expectedRecipientDisplayName, expected_recipient_display_name),
            observed_recipient_name        = COALESCE(:observedRecipientName, observed_recipient_name),
            network_profile_id             = COALESCE(:networkProfileId, network_profile_id),
            external_subtype               = COALESCE(:externalSubtype, external_subtype),
            transaction_uid                = COALESCE(:transactionUid, transaction_uid),
            resolved_by_external_sms_id    = COALESCE(:resolvedByExternalSmsId, resolved_by_external_sms_id),
            synced                         = 0
        WHERE id = :id AND status IN ('PENDING', :status)
        """
    )
    /**
     * A PENDING row can move to any status, and a row already at the given status can be
     * rewritten; a row at any other status is left alone and 0 is returned. For example, a FAILED
     * row updated with SUCCESS matches nothing. Values wrapped in COALESCE (user, organization,
     * node, beneficiary, recipient names, network profile, subtype, uid, external SMS id) keep the
     * stored value when null is passed, while the other columns, such as contactName and
     * resultMessage, are overwritten even with null.
     */
    suspend fun updateIfPendingOrSameStatus(
        id: Long,
        contactId: Long?,
        phoneNumber: String,
        contactName: String?,
        country: String?,
        operator: String?,
        transactionType: String,
        airtimePackageType: String?,
        amount: Double,
        fee: Double,
        commission: Double,
        isCommissionPaid: Boolean,
        reference: String,
        transactionCode: String?,
        ussdCode: String?,
        simSlot: String?,
        status: String,
        createdAt: Long,
        resultMessage: String?,
        origin: String,
        ussdSessionId: String?,
        verificationMethod: String?,
        userId: Long?,
        organizationId: Long?,
        nodeId: String?,
        beneficiaryId: String?,
        expectedRecipientDisplayName: String?,
        observedRecipientName: String?,
        networkProfileId: Long?,
        externalSubtype: String?,
        transactionUid: String,
        resolvedByExternalSmsId: String?,
    ): Int

    @Query("SELECT * FROM transactions ORDER BY created_at DESC")
    fun getAll(): Flow<List<TransactionEntity>>

    /**
     * limit caps the number of rows returned; SQLite treats a negative LIMIT as no limit.
     */
    @Query("SELECT * FROM transactions ORDER BY created_at DESC LIMIT :limit")
    fun getRecent(limit: Int): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM transactions WHERE status = :status ORDER BY created_at DESC")
    fun getByStatus(status: String): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM transactions WHERE transaction_type = :type ORDER BY created_at DESC")
    fun getByType(type: String): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM transactions WHERE contact_id = :contactId ORDER BY created_at DESC")
    fun getByContact(contactId: Long): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM transactions WHERE id = :id")
    suspend fun getById(id: Long): TransactionEntity?


    @Query("SELECT * FROM transactions WHERE synced = 0")
    suspend fun getUnsynced(): List<TransactionEntity>

    /**
     * Setting synced to 1 removes the row from getUnsynced until a later guarded update clears the
     * flag again.
     */
    @Query("UPDATE transactions SET synced = 1, synced_at = :syncedAt, synced_status = :syncedStatus WHERE id = :id")
    suspend fun markSynced(id: Long, syncedAt: Long, syncedStatus: String)

    /**
     * volume sums only SUCCESS amounts, while commission sums fee over every status, and BETWEEN
     * includes both ends. Example: a SUCCESS row with amount 100 and fee 2 plus a FAILED row with
     * amount 50 and fee 1 give count 2, volume 100, commission 3, successCount 1 and failedCount
     * 1.
     */
    @Query(
        """
        SELECT
            COUNT(*) as count,
            SUM(CASE WHEN status = 'SUCCESS' THEN amount ELSE 0 END) as volume,
            SUM(fee) as commission,
            SUM(CASE WHEN status = 'SUCCESS' THEN 1 ELSE 0 END) as successCount,
            SUM(CASE WHEN status = 'FAILED' THEN 1 ELSE 0 END) as failedCount,
            SUM(CASE WHEN status = 'PENDING' THEN 1 ELSE 0 END) as pendingCount
        FROM transactions
        WHERE created_at BETWEEN :start AND :end
        """
    )
    fun getSummary(start: Long, end: Long): Flow<TransactionSummary?>


    /**
     * Dernier BALANCE_CHECK réussi.
     */
    @Query(
        """
        SELECT * FROM transactions
        WHERE transaction_type = 'BALANCE_CHECK' AND status = 'SUCCESS'
        ORDER BY created_at DESC LIMIT 1
        """
    )
    fun getLatestBalanceCheck(): Flow<TransactionEntity?>

    /**
     * Dernier COMMISSION_CHECK réussi.
     */
    @Query(
        """
        SELECT * FROM transactions
        WHERE transaction_type = 'COMMISSION_CHECK' AND status = 'SUCCESS'
        ORDER BY created_at DESC LIMIT 1
        """
    )
    fun getLatestCommissionCheck(): Flow<TransactionEntity?>

    /**
     * Matches numbers starting with prefix; % or _ inside prefix still act as LIKE wildcards. Each
     * number becomes one row with its use count, its latest created_at and the greatest stored
     * contact name, or an empty string when every name is null. Rows come back most recently used
     * first.
     */
    @Query(
        """
        SELECT
            phone_number as phoneNumber,
            COALESCE(MAX(contact_name), '') as contactName,
            COUNT(*) as useCount,
            MAX(created_at) as lastUsedAt
        FROM transactions
        WHERE phone_number LIKE :prefix || '%'
        GROUP BY phone_number
        ORDER BY lastUsedAt DESC
        LIMIT :limit
        """
    )
    suspend fun suggestRecipients(prefix: String, limit: Int): List<RecipientSuggestion>

    /** Returns most recent transaction type used for a phone number. */
    @Query("SELECT transaction_type FROM transactions WHERE phone_number = :phoneNumber ORDER BY created_at DESC LIMIT 1")
    suspend fun getMostFrequentTypeForPhone(phoneNumber: String): String?

    /** All transactions grouped by phone number for contact-level statistics. */
    @Query(
        """
        SELECT phone_number as phoneNumber, COUNT(*) as total, SUM(amount) as volume,
               MAX(created_at) as lastDate, transaction_type as primaryType
        FROM transactions GROUP BY phone_number ORDER BY lastDate DESC
        """
    )
    /**
     * In SQLite the bare transaction_type takes its value from the row holding MAX(created_at), so
     * primaryType is each number's latest type. volume sums amount over every status.
     */
    suspend fun getAllRecipientStats(): List<RecipientStats>

    /**
     * Removes every transaction row, including rows not yet synced.
     */
    @Query("DELETE FROM transactions")
    suspend fun deleteAll()
}
