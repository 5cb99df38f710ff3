/*
 * Forwards sync requests to a delegate assigned later; while delegate is null, requests are
 * ignored.
 */
package com.galriren.momoassistant.runtime.platform

import com.galriren.momoassistant.domain.repository.TransactionSyncTrigger

class TransactionSyncTriggerHolder : TransactionSyncTrigger {
    var delegate: TransactionSyncTrigger? = null

    override fun requestSync() {
        delegate?.requestSync()
    }
}
