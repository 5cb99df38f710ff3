package com.galriren.momoassistant.runtime.v2

/**
 * Raw job payload fields; everything except [amount] may be null.
 */
internal data class RawJobPayload(
    val type: String?,
    val providerCode: String?,
    val phoneNumber: String?,
    val amount: Double,
    val transactionId: String? = null,
    val beneficiaryId: String? = null,
    val beneficiaryDisplayName: String? = null,
)
