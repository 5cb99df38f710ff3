/*
 * Sends transactions that the repository reports as unsynced to the platform in batches, but only
 * after onboarding is complete and a non-blank device token exists. Each transaction becomes a
 * sync item by resolving its local organization, user and station ids to platform UUIDs.
 * Transactions with no organization UUID are left out and are not marked. The platform's results
 * are matched back by transactionUid, and only ACCEPTED or DUPLICATE_IGNORED outcomes mark the
 * local row synced, using the current time and its status.
 */
package com.galriren.momoassistant.domain.usecase

import android.util.Log

import com.galriren.momoassistant.core.utils.extractMtnAvailableAmountRaw
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.checkResultKeyword
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.StationRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

import java.time.Instant
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/**
 * Pushes pending local transactions to the platform.
 *
 * Platform UUIDs are resolved from local ids before sending.
 */
class TransactionSyncUseCase(
    private val transactionRepository: TransactionRepository,
    private val organizationRepository: OrganizationRepository,
    private val userRepository: UserRepository,
    private val stationRepository: StationRepository,
    private val platformApiClient: PlatformApiClient,
    private val platformSessionStore: PlatformSessionStore,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
) {
    // Both guards return with only a debug log, and a blank token counts as missing. For example,
    // 120 unsynced rows become batches of 50, 50 and 20, sent one after another.
    suspend fun sync() {
        if (!platformSessionStore.isPlatformOnboardingComplete()) {
            Log.d(TAG, "sync() skipped -- onboarding not complete yet")
            return
        }
        val token = platformSessionStore.getDeviceToken()
            ?.takeIf { it.isNotBlank() }
        if (token == null) {
            Log.d(TAG, "sync() skipped -- no device token yet")
            return
        }

        val unsynced = transactionRepository.getUnsynced()
        if (unsynced.isEmpty()) return

        // Sync in batches of BATCH_SIZE.
        unsynced.chunked(BATCH_SIZE).forEach { batch ->
            syncBatch(token, batch)
        }
    }

    private suspend fun syncBatch(token: String, batch: List<Transaction>) {
        // Each outgoing item is paired with its local Transaction so that results can later be
        // traced back to the row to mark.
        val synced = mutableListOf<Pair<Transaction, PlatformApiClient.TransactionSyncItem>>()
        for (tx in batch) {
            resolveItem(tx)?.let { synced.add(it) }
        }
        // No network call is made when no transaction in the batch resolved to an item.
        if (synced.isEmpty()) return

        // If the call throws (other than by cancellation), nothing in this batch is marked, and the
        // remaining batches in sync() are still attempted.
        val results = try {
            platformApiClient.syncTransactions(token, synced.map { it.second })
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that coroutine cancellation propagates instead of being
            // logged as a sync failure.
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "syncTransactions() failed, will retry next cycle: ${e.message}")
            return
        }

        // If two items share a transactionUid, only the last one is kept in this map.
        val byUid = synced.associateBy { it.second.transactionUid }
        for (result in results) {
            // Results whose uid is not in this batch are ignored, and the destructuring takes the
            // local Transaction from the pair.
            val (tx) = byUid[result.transactionUid] ?: continue
            // Any other outcome is only logged, so the row stays unmarked.
            when (result.outcome) {
                "ACCEPTED", "DUPLICATE_IGNORED" ->
                    transactionRepository.markSynced(tx.id, nowMs(), tx.status)
                else -> Log.w(TAG, "Transaction ${tx.id} rejected: ${result.reason}")
            }
        }
    }

    // Returns null when the transaction's organization has no platform UUID.
    private suspend fun resolveItem(transaction: Transaction): Pair<Transaction, PlatformApiClient.TransactionSyncItem>? {
        val organizationId = transaction.organizationId ?: return null
        val organizationUuid = organizationRepository.getById(organizationId)
            ?.uuid
            ?.takeIf { it.isNotBlank() }
            ?: return null

        // A missing user leaves both userUuid and stationUuid null, because the station is found
        // through the user's stationId rather than the transaction.
        val user = transaction.userId?.let { userRepository.getById(it) }
        val userUuid = user?.uuid?.takeIf { it.isNotBlank() }
        val stationUuid = user?.stationId
            ?.let { stationRepository.getById(it) }
            ?.uuid
            ?.takeIf { it.isNotBlank() }

        val resultKeyword = checkResultKeyword(transaction.transactionType)
        // This is computed only when the type has a result keyword and a resultMessage exists, and
        // the extracted raw amount is reformatted to two decimals.
        val availableAmount = resultKeyword?.let { keyword ->
            transaction.resultMessage
                ?.let { msg -> msg.extractMtnAvailableAmountRaw(transaction.country.currencyCode, keyword) }
                ?.let(::toAmountString)
        }

        // A zero fee or commission is sent as null, createdAt becomes an ISO-8601 UTC string, and
        // counterpartyName falls back to contactName when the observed name is blank.
        return transaction to PlatformApiClient.TransactionSyncItem(
            transactionUid = transaction.transactionUid,
            organizationId = organizationUuid,
            userId = userUuid,
            stationId = stationUuid,
            nodeId = transaction.nodeId,
            status = transaction.status.name,
            transactionType = transaction.transactionType.name,
            amount = toAmountString(transaction.amount),
            fee = transaction.fee.takeIf { it != 0.0 }?.let(::toAmountString),
            commission = transaction.commission.takeIf { it != 0.0 }?.let(::toAmountString),
            reference = transaction.reference,
            country = transaction.country.name,
            currency = transaction.country.currencyCode,
            operator = transaction.operator.name,
            sourceSimSlot = transaction.sourceSimSlot,
            createdAt = Instant.ofEpochMilli(transaction.createdAt).toString(),
            counterpartyName = transaction.observedRecipientName?.takeIf { it.isNotBlank() }
                ?: transaction.contactName?.takeIf { it.isNotBlank() },
            counterpartyPhone = transaction.phoneNumber?.takeIf { it.isNotBlank() },
            externalSubtype = transaction.externalSubtype?.name,
            checkResult = availableAmount,
        )
    }

    // Locale.US keeps a dot decimal separator and no grouping, so 1234.5 becomes "1234.50".
    private fun toAmountString(amount: Double) = "%.2f".format(Locale.US, amount)

    private companion object {
        const val TAG = "TgaTransactionSync"
        const val BATCH_SIZE = 50
    }
}
