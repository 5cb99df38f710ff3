package com.galriren.momoassistant.domain.model.sms

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import java.time.Instant
import java.util.Locale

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

/**
 * Versión del parser de SMS. Se incluye como `parserVersion` en el payload
 * `sms_parsed`.
 */
const val SMS_PARSER_VERSION: String = "1.0.0"

/**
 * Deriva la dirección del movimiento. Las transferencias entrantes son
 * siempre INCOMING; las transacciones externas dependen de su subtipo.
 * El resto de tipos no tiene dirección.
 */
fun deriveDirection(transactionType: TransactionType?, externalSubtype: ExternalSubtype?): Direction? =
    when (transactionType) {
        // Incoming transfers ignore externalSubtype entirely.
        TransactionType.INCOMING_TRANSFER -> Direction.INCOMING
        TransactionType.EXTERNAL_TRANSACTION ->
            when (externalSubtype) {
                // Both whens name every subtype with no else, so a new subtype won't compile until
                // it gets a direction here and a type in toTransactionType.
                ExternalSubtype.CASH_IN,
                ExternalSubtype.MERCHANT_DEPOSIT,
                ExternalSubtype.AGENT_COMMISSION,
                ExternalSubtype.MERCHANT_INTERNAL_TRANSFER_IN -> Direction.INCOMING
                ExternalSubtype.CASH_OUT,
                ExternalSubtype.AGENT_PAYMENT,
                ExternalSubtype.MERCHANT_PAYMENT,
                ExternalSubtype.MERCHANT_INTERNAL_TRANSFER_OUT,
                ExternalSubtype.MERCHANT_SETTLEMENT_TO_AGENT -> Direction.OUTGOING
                // An external transaction with no known subtype gets no direction.
                null -> null
            }
        else -> null
    }

/**
 * Normaliza la moneda a mayúsculas sin espacios. La abreviatura "F" se
 * traduce a "XOF".
 */
fun normalizeCurrencyIso(rawCurrency: String?): String? {
    // Only null input returns null. Locale.ROOT keeps uppercasing the same on every device locale.
    val normalized = rawCurrency?.trim()?.uppercase(Locale.ROOT) ?: return null
    // The match runs after trim and uppercase, so " f " also becomes "XOF". Any other code passes
    // through unchanged.
    return if (normalized == "F") "XOF" else normalized
}

/**
 * Construye el payload del evento `sms_parsed`. Las propiedades null se
 * incluyen tal cual.
 */
fun ParsedSms.toSmsParsedPayload(appVersion: String): Map<String, Any?> =
    mapOf(
        "amount" to amount,
        "currencyIso" to currencyIso,
        "direction" to direction?.name,
        "country" to country?.isoCode,
        "detectedOperator" to detectedOperator?.name,
        "transactionType" to transactionType?.name,
        "externalSubtype" to externalSubtype?.name,
        "sender" to sender,
        "receiver" to receiver,
        "reference" to reference,
        "isSyntheticReference" to isSyntheticReference,
        "receivedAt" to Instant.ofEpochMilli(receivedAt).toString(),
        "parserVersion" to SMS_PARSER_VERSION,
        "appVersion" to appVersion,
    )

/**
 * Tipo de transacción propio de un subtipo externo; null para los subtipos
 * de comerciante y la comisión de agente.
 */
fun ExternalSubtype.toTransactionType(): TransactionType? =
    when (this) {
        ExternalSubtype.CASH_IN -> TransactionType.CASH_IN
        // These subtypes still get a direction from deriveDirection but have no matching
        // TransactionType.
        ExternalSubtype.MERCHANT_DEPOSIT,
        ExternalSubtype.AGENT_COMMISSION,
        ExternalSubtype.MERCHANT_INTERNAL_TRANSFER_IN,
        ExternalSubtype.MERCHANT_PAYMENT,
        ExternalSubtype.MERCHANT_INTERNAL_TRANSFER_OUT,
        ExternalSubtype.MERCHANT_SETTLEMENT_TO_AGENT -> null
        ExternalSubtype.CASH_OUT -> TransactionType.CASH_OUT
        ExternalSubtype.AGENT_PAYMENT -> TransactionType.AGENT_PAYMENT
    }
