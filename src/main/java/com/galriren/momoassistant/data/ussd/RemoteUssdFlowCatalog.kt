/*
 * Serves USSD flows from cached remote definitions for one network profile, copying the profile's
 * country, operator label and base code into its provider. getFlow picks the first cached entity
 * whose operation string equals the transaction type's enum name. It then decodes that entity's
 * JSON against its stored checksum before building a flow.
 */
package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.UssdFlowCatalog
import com.galriren.momoassistant.data.local.entity.UssdFlowCacheEntity
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.model.ussd.UssdProvider

/**
 * Adapter that wraps cached remote flow definitions behind the
 * [UssdFlowCatalog] interface.
 */
internal class RemoteUssdFlowCatalog(
    profile: NetworkProfile,
    private val activeFlows: List<UssdFlowCacheEntity>
) : UssdFlowCatalog {

    override val provider: UssdProvider = UssdProvider(
        country = profile.country,
        operatorLabel = profile.operatorLabel,
        baseCode = profile.baseCode
    )

    override fun getFlow(transaction: Transaction): UssdFlow? {
        // Only the first match counts, so a later entry with the same operation is never used.
        // Decoding runs again on every call, and no matching entity gives null.
        return activeFlows.firstOrNull { it.operation == transaction.transactionType.name }?.let { entity ->
            when (val result = UssdFlowStepJsonCodec.decodeAndVerify(entity.definitionJson, entity.checksum)) {
                is UssdFlowStepJsonCodec.DecodeResult.Success -> UssdFlow(
                    transactionType = transaction.transactionType,
                    steps = result.steps
                )
                // A definition that fails checksum or validation yields no flow.
                is UssdFlowStepJsonCodec.DecodeResult.ChecksumMismatch -> null
                is UssdFlowStepJsonCodec.DecodeResult.ValidationFailure -> null
            }
        }
    }
}
