package com.galriren.momoassistant.domain.model.sms

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType

/**
 * Every extracted value is nullable, so a missing value stays null rather than becoming zero or
 * empty. operatorConfidence and confidence are separate required fields. currencyIso holds the ISO
 * 4217 code alongside the free-text currency.
 */
data class ParsedSms(
    val rawMessage: String,
    val senderAddress: String?,
    val receivedAt: Long,
    val subscriptionId: Int?,
    val simId: String?,
    val stationId: String?,
    val detectedOperator: Operator?,
    val operatorConfidence: ParsedSmsConfidence,
    val country: Country?,
    val transactionType: TransactionType?,
    val externalSubtype: ExternalSubtype?,
    val status: TransactionStatus?,
    val amount: Double?,
    val balance: Double?,
    val fee: Double?,
    val commission: Double?,
    val currency: String?,
    val reference: String?,
    val sender: String?,
    val senderPhone: String? = null,
    val receiver: String?,
    val receiverPhone: String? = null,
    val appReference: String? = null,
    val confidence: ParsedSmsConfidence,
    val direction: Direction? = null,
    val currencyIso: String? = null,       // ISO 4217 code
    val isSyntheticReference: Boolean = false
)
