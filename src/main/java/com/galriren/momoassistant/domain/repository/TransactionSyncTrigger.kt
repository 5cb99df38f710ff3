/*
 * As a fun interface with one method, a lambda can serve as the trigger.
 */
package com.galriren.momoassistant.domain.repository

fun interface TransactionSyncTrigger {
    fun requestSync()
}
