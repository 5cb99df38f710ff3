/*
 * Runs a suspending block in one transaction and returns its result.
 */
package com.galriren.momoassistant.core.finance.reservation

interface TransactionRunner {
    suspend fun <T> runInTransaction(block: suspend () -> T): T
}
