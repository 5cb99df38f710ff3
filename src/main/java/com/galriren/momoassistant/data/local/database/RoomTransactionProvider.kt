/*
 * Backs the domain TransactionProvider with Room, so grouped DAO calls commit together when block
 * returns and roll back when it throws.
 */
package com.galriren.momoassistant.data.local.database

import androidx.room.withTransaction
import com.galriren.momoassistant.domain.repository.TransactionProvider

class RoomTransactionProvider(
    private val database: AppDatabase
) : TransactionProvider {
    override suspend fun <R> runInTransaction(block: suspend () -> R): R {
        return database.withTransaction { block() }
    }
}
