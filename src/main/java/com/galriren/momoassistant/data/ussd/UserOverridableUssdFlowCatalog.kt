/*
 * Wraps another catalog so that a cached per-user override for a flow replaces the default one.
 * The provider always comes from the wrapped catalog. getFlow builds the override key from that
 * provider's country and operator label plus the transaction's type, so overrides apply per
 * transaction type rather than per transaction.
 */
package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.UssdFlowCatalog
import com.galriren.momoassistant.core.ussd.UssdFlowOverrideCache
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.model.ussd.UssdFlowOverrideKey
import com.galriren.momoassistant.domain.model.ussd.UssdProvider

class UserOverridableUssdFlowCatalog(
    private val defaultCatalog: UssdFlowCatalog,
    private val overrideCache: UssdFlowOverrideCache,
) : UssdFlowCatalog {
    override val provider: UssdProvider
        get() = defaultCatalog.provider

    override fun getFlow(transaction: Transaction): UssdFlow? {
        val overrideKey = UssdFlowOverrideKey(
            country = provider.country,
            operatorLabel = provider.operatorLabel,
            transactionType = transaction.transactionType,
        )
        // A null from the override cache means no override, so the default catalog answers; any
        // non-null override wins even if the default also has a flow.
        return overrideCache.getFlow(overrideKey) ?: defaultCatalog.getFlow(transaction)
    }
}
