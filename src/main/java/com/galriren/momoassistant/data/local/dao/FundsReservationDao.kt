/*
 * Room access for funds_reservations. A reservation is inserted first, and its
 * reservation_reference is then used to attach a transaction id and to set its status and
 * resolution time. Reads look up a reservation by reference or by transaction id, or list a SIM's
 * still-active reservations.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.FundsReservationEntity

@Dao
interface FundsReservationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: FundsReservationEntity): Long

    /**
     * Matches by reservation_reference; an unknown reference updates no row and raises no error.
     */
    @Query("UPDATE funds_reservations SET transaction_id = :transactionId WHERE reservation_reference = :reference")
    suspend fun updateTransactionId(reference: String, transactionId: Long)

    /**
     * Status and resolved_at are always written together. Any status outside RESERVED, TIMEOUT and
     * UNRESOLVED drops the reservation from getActiveForSim.
     */
    @Query("UPDATE funds_reservations SET status = :status, resolved_at = :resolvedAtMillis WHERE reservation_reference = :reference")
    suspend fun updateStatus(reference: String, status: String, resolvedAtMillis: Long)

    /**
     * Active means RESERVED, TIMEOUT or UNRESOLVED; rows are ordered oldest reservation first.
     */
    @Query("SELECT * FROM funds_reservations WHERE sim_id = :simId AND status IN ('RESERVED', 'TIMEOUT', 'UNRESOLVED') ORDER BY reserved_at ASC")
    suspend fun getActiveForSim(simId: String): List<FundsReservationEntity>

    @Query("SELECT * FROM funds_reservations WHERE reservation_reference = :reference LIMIT 1")
    suspend fun getByReference(reference: String): FundsReservationEntity?

    @Query("SELECT * FROM funds_reservations WHERE transaction_id = :transactionId LIMIT 1")
    suspend fun getByTransactionId(transactionId: Long): FundsReservationEntity?
}
