package com.galriren.momoassistant.core.finance.reservation

import android.database.sqlite.SQLiteConstraintException
import android.util.Log
import com.galriren.momoassistant.core.finance.balance.BalanceProvider
import com.galriren.momoassistant.core.finance.balance.ProjectedBalanceCalculator
import com.galriren.momoassistant.core.finance.records.ExecutionRecord
import com.galriren.momoassistant.core.finance.records.ExecutionRecordEngine
import com.galriren.momoassistant.core.finance.records.ExecutionRecordType
import com.galriren.momoassistant.data.local.dao.FundsReservationDao
import com.galriren.momoassistant.data.local.entity.FundsReservationEntity
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.domain.model.TransactionStatus

/**
 * FundsReservationService -- génération et résolution de réservations de fonds.
 *
 * canReserve écrit le record RESERVATION et la FundsReservationEntity ACTIVE dans
 * une seule transaction (transactionRunner). Si la DB lève une
 * SQLiteConstraintException (contrainte UNIQUE), la transaction est annulée et le
 * résultat renvoyé est ReservationConflict.
 */
class FundsReservationService(
    private val balanceEngine: BalanceProvider,
    private val executionRecordEngine: ExecutionRecordEngine,
    private val fundsReservationDao: FundsReservationDao,
    private val transactionRunner: TransactionRunner,
    // Horloge injectable, en millisecondes.
    private val clock: () -> Long = System::currentTimeMillis,
) {
    // ─────────────────────────────────────────────────────────────────────
    // canReserve(simId, amount, reference) -- valide + réserve en une opération.
    //
    // Déroulé :
    //  1. Expire les réservations ACTIVE plus vieilles que RESERVATION_TTL_MILLIS.
    //  2. Lit le snapshot et les réservations actives -> calcule availableBalance.
    //  3. Écrit le record RESERVATION et la FundsReservationEntity ACTIVE dans une
    //     seule transaction ; un conflit UNIQUE donne ReservationConflict.
    // ─────────────────────────────────────────────────────────────────────
    suspend fun canReserve(simId: String, amount: Double, reference: String): FundsReservationResult {
        // A single clock read is reused for the expiry cutoff, the balance projection, the record
        // timestamp and createdAtMillis, so all of them agree on the same instant.
        val now = clock()
        // Expiry runs before the balance read so that RELEASE records for stale reservations are
        // already written when activeReservations is read, and their amounts no longer count as
        // held.
        expireStaleReservations(simId, now)

        val snapshot = balanceEngine.current(simId)
        snapshot ?: run {
            Log.d(TAG, "canReserve simId=$simId amount=$amount reference=$reference REFUSED reason=\"aucun BalanceSnapshot connu\"")
            return FundsReservationResult.BalanceUnknown
        }

        val activeReservations = executionRecordEngine.activeReservations(simId)
        val balanceView = ProjectedBalanceCalculator.compute(snapshot, activeReservations, now)
        // Equality passes: with availableBalance 500.0, a request of 500.0 is reserved, while
        // 500.01 gives InsufficientFunds.
        if (balanceView.availableBalance < amount) {
            Log.d(TAG, "canReserve simId=$simId amount=$amount reference=$reference REFUSED available=${balanceView.availableBalance} held=${balanceView.heldAmount}")
            return FundsReservationResult.InsufficientFunds(
                available = balanceView.availableBalance,
                requested = amount,
            )
        }

        val entity = FundsReservationEntity(
            reference = reference,
            transactionId = null,
            simId = simId,
            amount = amount,
            status = "ACTIVE",
            createdAtMillis = now,
            resolvedAtMillis = null,
        )
        // The RESERVATION record and the ACTIVE row are written together, so on a constraint
        // failure neither remains and no record exists without its row.
        val id = try {
            transactionRunner.runInTransaction {
                executionRecordEngine.record(
                    ExecutionRecord(
                        simId = simId,
                        type = ExecutionRecordType.RESERVATION,
                        amount = amount,
                        reference = reference,
                        timestampMillis = now,
                    ),
                )
                // The row id returned by insert is the block's result and becomes the id on the
                // returned reservation, since entity was built without one.
                fundsReservationDao.insert(entity)
            }
        } catch (e: SQLiteConstraintException) {
            // Contrainte UNIQUE violée : la transaction est annulée en entier.
            Log.w(TAG, "canReserve simId=$simId amount=$amount reference=$reference CONFLICT (UNIQUE constraint, rolled back) -- ${e.message}")
            // Only SQLiteConstraintException maps to ReservationConflict; any other exception
            // propagates to the caller.
            return FundsReservationResult.ReservationConflict
        }
        // available_before is the balance computed before this amount was held, not the balance
        // left after it.
        Log.d(TAG, "canReserve simId=$simId amount=$amount reference=$reference RESERVED available_before=${balanceView.availableBalance}")
        return FundsReservationResult.Reserved(entity.copy(id = id).toDomain())
    }

    // ─────────────────────────────────────────────────────────────────────
    // attachTransaction -- associe un transaction_id à la réservation de
    // `reference`. resolveByTransactionId(transaction_id) s'en sert pour
    // retrouver la réservation.
    // ─────────────────────────────────────────────────────────────────────
    suspend fun attachTransaction(reference: String, transactionId: Long) {
        fundsReservationDao.updateTransactionId(reference, transactionId)
    }

    // ─────────────────────────────────────────────────────────────────────
    // commit / release -- résolution d'une réservation ACTIVE.
    // ─────────────────────────────────────────────────────────────────────

    // SUCCESS -> EXECUTION (exécution confirmée)
    suspend fun commit(reference: String) {
        resolve(
            reference = reference,
            recordType = ExecutionRecordType.EXECUTION,
            newStatus = FundsReservationStatus.EXECUTED,
        )
    }

    // FAILED / CANCELLED -> RELEASE (réservation annulée)
    suspend fun release(reference: String) {
        resolve(
            reference = reference,
            recordType = ExecutionRecordType.RELEASE,
            newStatus = FundsReservationStatus.RELEASED,
        )
    }

    // Résout une réservation via transaction_id + nouveau status de la transaction.
    suspend fun resolveByTransactionId(transactionId: Long, status: TransactionStatus) {
        // An unknown transaction id is ignored without logging.
        val entity = fundsReservationDao.getByTransactionId(transactionId) ?: return
        when (status) {
            TransactionStatus.SUCCESS -> resolve(entity.reference, ExecutionRecordType.EXECUTION, FundsReservationStatus.EXECUTED)
            TransactionStatus.FAILED, TransactionStatus.CANCELLED ->
                resolve(entity.reference, ExecutionRecordType.RELEASE, FundsReservationStatus.RELEASED)
            // PENDING leaves the reservation ACTIVE, so it can still be expired by a later
            // canReserve on the same SIM once the TTL has passed.
            TransactionStatus.PENDING -> { /* aucune résolution */ }
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Helpers privés.
    // ─────────────────────────────────────────────────────────────────────

    private suspend fun resolve(reference: String, recordType: ExecutionRecordType, newStatus: FundsReservationStatus) {
        // A missing or non-ACTIVE reservation returns without writing, so a second commit or
        // release, or one after expiry, adds no further record.
        val entity = fundsReservationDao.getByReference(reference) ?: return
        if (entity.status != "ACTIVE") return

        val now = clock()
        executionRecordEngine.record(
            ExecutionRecord(
                simId = entity.simId,
                type = recordType,
                amount = entity.amount,
                reference = reference,
                timestampMillis = now,
            ),
        )
        fundsReservationDao.updateStatus(reference, newStatus.name, now)

        Log.d(TAG, "resolve reference=$reference simId=${entity.simId} amount=${entity.amount} -> $newStatus")
    }

    /**
     * Passe en EXPIRED (et émet un ExecutionRecord RELEASE associé afin de libérer sa
     * RESERVATION) toutes les réservations ACTIVE de simId créées depuis plus de
     * RESERVATION_TTL_MILLIS.
     */
    private suspend fun expireStaleReservations(simId: String, now: Long) {
        // With now = 1_000_000_000, the cutoff is 1_000_000_000 - 900_000 = 999_100_000. Because
        // the filter is a strict <, a reservation created exactly at the cutoff stays ACTIVE.
        val staleCutoff = now - RESERVATION_TTL_MILLIS
        // Only this SIM's reservations are expired here; those of other SIMs wait for a canReserve
        // on their own simId.
        fundsReservationDao.getActiveForSim(simId)
            .filter { it.createdAtMillis < staleCutoff }
            .forEach { entity ->
                executionRecordEngine.record(
                    ExecutionRecord(
                        simId = entity.simId,
                        type = ExecutionRecordType.RELEASE,
                        amount = entity.amount,
                        reference = entity.reference,
                        timestampMillis = now,
                    ),
                )
                fundsReservationDao.updateStatus(entity.reference, "EXPIRED", now)
                Log.d(TAG, "expireStaleReservations reference=${entity.reference} simId=$simId amount=${entity.amount} -> EXPIRED")
            }
    }

    companion object {
        private const val TAG = "TgaReservation"

        // Durée de vie d'une réservation ACTIVE avant expiration (15 minutes).
        const val RESERVATION_TTL_MILLIS: Long = 15 * 60 * 1000L
    }
}
