/*
 * Backs TransactionRunner with Room, so each block runs inside one AppDatabase transaction.
 */
package com.galriren.momoassistant.core.finance.reservation

import androidx.room.withTransaction
import com.galriren.momoassistant.data.local.database.AppDatabase

class RoomTransactionRunner(
    private val database: AppDatabase
) : TransactionRunner {
    /**
     * Room's withTransaction commits when block returns and rolls back if it throws.
     */
    override suspend fun <T> runInTransaction(block: suspend () -> T): T =
        database.withTransaction { block() }
}
