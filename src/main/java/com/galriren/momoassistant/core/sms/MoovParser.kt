/*
 * Turns a Moov SMS body into a ParsedSms using four regular expressions: cash-in, cash-out,
 * airtime sale and balance enquiry. canParse only reports whether any of them occurs in the body.
 * parse keeps the first match in that fixed order and copies its captured numbers into the result.
 * Amounts are captured as digits with spaces as thousands separators, which are stripped before
 * conversion.
 */
package com.galriren.momoassistant.core.sms

import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.SmsRecord
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.sms.ExternalSubtype
import com.galriren.momoassistant.domain.model.sms.ParsedSms
import com.galriren.momoassistant.domain.model.sms.ParsedSmsConfidence

/**
 * Parseur SMS Moov : cash-in, cash-out, vente airtime et consultation de solde.
 */
class MoovParser : SmsParser {

    /**
     * True as soon as any one pattern occurs anywhere in the body; it does not tell which branch
     * parse will take.
     */
    override fun canParse(sms: SmsRecord): Boolean =
        CASH_IN_PATTERN.containsMatchIn(sms.body) ||
        CASH_OUT_PATTERN.containsMatchIn(sms.body) ||
        AIRTIME_SALE_PATTERN.containsMatchIn(sms.body) ||
        BALANCE_PATTERN.containsMatchIn(sms.body)

    /**
     * Works without a prior canParse: when nothing matches, every extracted field stays null and
     * the result is UNKNOWN, with no status or currency.
     */
    override fun parse(sms: SmsRecord): ParsedSms {
        val body = sms.body

        var amount: Double? = null
        var balance: Double? = null
        var externalSubtype: ExternalSubtype? = null
        var txRef: String? = null
        var commission: Double? = null

        // All four searches run up front; the if/else chain below sets the priority, so a body
        // matching both the cash-in and balance patterns is read as cash-in.
        val cashInMatch = CASH_IN_PATTERN.find(body)
        val cashOutMatch = CASH_OUT_PATTERN.find(body)
        val airtimeMatch = AIRTIME_SALE_PATTERN.find(body)
        val balanceMatch = BALANCE_PATTERN.find(body)

        // Un seul motif est retenu, par ordre de priorité.
        if (cashInMatch != null) {
            // Cash-in Moov.
            amount = cashInMatch.groupValues[1].replace(" ", "").toDoubleOrNull()
            // Group 2 is the new balance: "12 500" becomes "12500" and then 12500.0, and text that
            // is not a number leaves the field null instead of throwing.
            balance = cashInMatch.groupValues[2].replace(" ", "").toDoubleOrNull()
            externalSubtype = ExternalSubtype.CASH_IN
            // Only cash-in and cash-out get a reference, "SMS-" followed by the millisecond
            // timestamp; the other cases leave it null.
            txRef = syntheticReference(sms)
        } else if (cashOutMatch != null) {
            // Cash-out Moov.
            amount = cashOutMatch.groupValues[1].replace(" ", "").toDoubleOrNull()
            balance = cashOutMatch.groupValues[2].replace(" ", "").toDoubleOrNull()
            externalSubtype = ExternalSubtype.CASH_OUT
            txRef = syntheticReference(sms)
        } else if (airtimeMatch != null) {
            // Vente airtime Moov.
            amount = airtimeMatch.groupValues[1].replace(" ", "").toDoubleOrNull()
            // Airtime sales set no subtype, so they end with a null transaction type while still
            // getting SUCCESS status.
            commission = airtimeMatch.groupValues[2].replace(" ", "").toDoubleOrNull()
            balance = airtimeMatch.groupValues[3].replace(" ", "").toDoubleOrNull()
        } else if (balanceMatch != null) {
            // Consultation de solde Moov.
            balance = balanceMatch.groupValues[1].replace(" ", "").toDoubleOrNull()
        }

        // Amount alone does not count, so a balance-only enquiry still yields SUCCESS, XOF and
        // VERIFIED.
        val hasTransactionFields = externalSubtype != null || balance != null || commission != null

        // The operator is always MOOV with INFERRED confidence, and this parser never fills simId,
        // fee, station, country, sender or receiver.
        return ParsedSms(
            rawMessage = body,
            senderAddress = sms.senderAddress,
            receivedAt = sms.timestampMillis,
            subscriptionId = sms.subscriptionId,
            simId = null,
            detectedOperator = Operator.MOOV,
            operatorConfidence = ParsedSmsConfidence.INFERRED,
            transactionType = if (externalSubtype != null) TransactionType.EXTERNAL_TRANSACTION else null,
            externalSubtype = externalSubtype,
            status = if (hasTransactionFields) TransactionStatus.SUCCESS else null,
            amount = amount,
            balance = balance,
            fee = null,
            commission = commission,
            currency = if (hasTransactionFields) CURRENCY else null,
            reference = txRef,
            stationId = null, country = null, sender = null, receiver = null,
            confidence = if (hasTransactionFields) ParsedSmsConfidence.VERIFIED else ParsedSmsConfidence.UNKNOWN
        )
    }

    /** Référence synthétique dérivée de l'horodatage du SMS. */
    private fun syntheticReference(sms: SmsRecord): String =
        "SMS-${sms.timestampMillis}"

    /**
     * All patterns ignore case, and all except the balance one use DOT_MATCHES_ALL, so the lazy
     * .*? can span line breaks before "Nouveau solde".
     */
    private companion object {
        const val CURRENCY = "XOF"

        // Patterns Moov — flexibles pour les variations de texte opérateur.

        /** Cash-in Moov : "Vous avez envoyé X FCFA ... Nouveau solde : Y FCFA" */
        val CASH_IN_PATTERN = Regex(
            """Vous\s+avez\s+envoy[ée]\s+([\d ]+)\s*FCFA.*?Nouveau\s+solde\s*:?\s*([\d ]+)\s*FCFA""",
            setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
        )

        /** Cash-out Moov : "X FCFA reçu de ... Nouveau solde : Y FCFA" */
        val CASH_OUT_PATTERN = Regex(
            """([\d ]+)\s*FCFA\s+re[çc]u\s+de.*?Nouveau\s+solde\s*:?\s*([\d ]+)\s*FCFA""",
            setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
        )

        /** Vente airtime Moov : "... X FCFA ... Votre commission : Y FCFA ... Nouveau solde Moov Money : Z FCFA" */
        val AIRTIME_SALE_PATTERN = Regex(
            """Vous\s+avez\s+recharg[ée]\s+([\d ]+)\s*FCFA.*?Votre\s+commission\s*:?\s*([\d ]+)\s*FCFA.*?Nouveau\s+solde\s+Moov\s+Money\s*:?\s*([\d ]+)\s*FCFA""",
            setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
        )

        /** Consultation solde Moov : "Compte Principal : XXX FCFA" */
        val BALANCE_PATTERN = Regex(
            """Compte\s+Principal\s*:?\s*([\d ]+)\s*FCFA""",
            RegexOption.IGNORE_CASE
        )
    }
}
