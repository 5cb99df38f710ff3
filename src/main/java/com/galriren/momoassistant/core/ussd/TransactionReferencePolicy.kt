/*
 * Maps each transaction origin to the source tag used in display references.
 */
package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.ReferenceSource
import com.galriren.momoassistant.domain.model.TransactionOrigin

object TransactionReferencePolicy {
    /**
     * The when has no else branch, so a new TransactionOrigin value fails to compile until it is
     * mapped here.
     */
    fun sourceFor(origin: TransactionOrigin): ReferenceSource = when (origin) {
        TransactionOrigin.MANUAL,
        TransactionOrigin.USSD_ENGINE,
        TransactionOrigin.SMS_DETECTED,
        -> ReferenceSource.MA
        TransactionOrigin.RUNTIME_AUTO,
        TransactionOrigin.HUSTLERPAY,
        -> ReferenceSource.HPT
        // Only imported transactions get EXT.
        TransactionOrigin.IMPORTED -> ReferenceSource.EXT
    }
}
