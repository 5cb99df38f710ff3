package com.galriren.momoassistant.domain.repository

// Runs the given block as one database transaction and returns its result.
interface TransactionProvider {
    /**
     * The block may suspend, so other suspend repository calls can run inside it.
     */
    suspend fun <R> runInTransaction(block: suspend () -> R): R
}
