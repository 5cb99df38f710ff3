/*
 * Saves ledger records through the DAO and finds reservations that are still open, mapping between
 * entities and domain records. A reservation stays open while no record of another type shares its
 * reference.
 */
package com.galriren.momoassistant.core.finance.records

import com.galriren.momoassistant.data.local.dao.ExecutionRecordDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity

/**
 * Writes and reads the execution record ledger.
 */
class ExecutionRecordEngine(
    private val dao: ExecutionRecordDao
) {

    suspend fun record(entry: ExecutionRecord): ExecutionRecord {
        val id = dao.insert(entry.toEntity())
        // The returned copy carries the id that the DAO's insert produced.
        return entry.copy(id = id)
    }

    /**
     * Reservations for [simId] that have not yet been resolved by any
     * non-reservation record with the same reference.
     */
    suspend fun activeReservations(simId: String): List<ExecutionRecord> =
        dao.getForSim(simId)
            .map { it.toDomain() }
            .unresolvedReservations()

    /**
     * Over all records, a reference resolved on one SIM also closes a reservation with that
     * reference on another SIM.
     */
    suspend fun allActiveReservations(): List<ExecutionRecord> =
        dao.getAll()
            .map { it.toDomain() }
            .unresolvedReservations()

    private fun List<ExecutionRecord>.unresolvedReservations(): List<ExecutionRecord> {
        // For example, a RELEASE or EXECUTION with reference R1 closes every RESERVATION R1 in the
        // list.
        val resolvedReferences = asSequence()
            .filter { it.type != ExecutionRecordType.RESERVATION }
            .map { it.reference }
            .toSet()

        // All reservations that share an unresolved reference are returned.
        return filter { record ->
            record.type == ExecutionRecordType.RESERVATION &&
                record.reference !in resolvedReferences
        }
    }
}
