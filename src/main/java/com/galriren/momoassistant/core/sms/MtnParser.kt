/*
 * Turns one MTN Mobile Money SMS body into a ParsedSms by running regular expressions over it.
 * canParse is a cheap gate that only checks whether any known pattern occurs anywhere in the body.
 * parse first tries the incoming-transfer patterns and only then the external-transaction
 * patterns, and fills the balance from the body when the matched branch carried none. Each
 * extractor returns a private match class, or null, and parse merges the two with elvis chains.
 * Every pattern sits in the companion object, so the regexes are compiled once and shared by every
 * call.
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
 * MTN Mobile Money SMS parser.
 *
 * Recognised messages:
 *  - **English** "Payment received for <CUR> <amount> from <name> Current
 *    Balance ... Transaction ID : <txId>" (incoming transfer)
 *  - **French** "Transfert <amount>F de <name> (<phone>) ... Solde : ... ID : <txId>"
 *    (incoming transfer)
 *  - **English** "Cash In made for ..." / "Cash Out made for ..." (external cash in/out)
 *  - **English** "Payment made for ... Reference: <ref>" (external agent payment)
 *  - **French** "Paiement ..." (merchant deposit), "Depot ..." / "Retrait ..."
 *    (cash in/out) and "Transfert ... a ..." with fee (agent payment)
 *  - **English** "An amount of ... has been credited ..." (agent commission)
 *  - Balance lines in English ("Current Balance") and French ("Solde").
 *
 * Incoming transfers take priority; external transactions are only looked up
 * when no incoming transfer matched. Any match is reported as
 * [TransactionStatus.SUCCESS].
 */
class MtnParser : SmsParser {

    /**
     * A body with only a balance line passes this gate, so parse can return a record whose
     * transaction type and status are null but whose balance is set.
     */
    override fun canParse(sms: SmsRecord): Boolean = listOf(
        ENGLISH_BALANCE_PATTERN, FRENCH_BALANCE_PATTERN,
        ENGLISH_INCOMING_TRANSFER_PATTERN,
        FRENCH_INCOMING_TRANSFER_PATTERN,
        ENGLISH_CASH_IN_PATTERN, ENGLISH_CASH_OUT_PATTERN, FRENCH_CASH_PATTERN,
        FRENCH_AGENT_PAYMENT_OUT_PATTERN,
        ENGLISH_COMMISSION_CREDIT_PATTERN, ENGLISH_AGENT_PAYMENT_PATTERN,
        FRENCH_MERCHANT_PAYMENT_RECEIVED_PATTERN,
    ).any { it.containsMatchIn(sms.body) }

    override fun parse(sms: SmsRecord): ParsedSms {
        // Transfers go first, so a body matching both kinds of pattern is always reported as an
        // incoming transfer, and the external patterns are never tried for it.
        val transfer = extractIncomingTransfer(sms.body)
        val external = if (transfer == null) extractExternalTransaction(sms) else null

        // Read on every call, even when a match carries its own balance, because the elvis chain
        // below needs it as the last fallback.
        val (bodyBalance, bodyBalanceCurrency) = extractBalance(sms.body)
        // The balance and its currency fall back separately, so they can come from different
        // sources. For example, an English cash-in match has a currency but no balance, so its
        // balance comes from the body's "Current Balance" line while its currency comes from the
        // match.
        val balance = transfer?.balance ?: external?.balance ?: bodyBalance
        val balanceCurrency = transfer?.currency ?: external?.currency ?: bodyBalanceCurrency

        // Neither branch matched means a balance-only or unrecognised message, so the type stays
        // null.
        val recordType = when {
            transfer != null -> TransactionType.INCOMING_TRANSFER
            external != null -> TransactionType.EXTERNAL_TRANSACTION
            else -> null
        }
        val subtype = external?.subtype
        val status = if (transfer != null || external != null) TransactionStatus.SUCCESS else null
        val amount = transfer?.amount ?: external?.amount
        val fee = external?.fee
        val reference = transfer?.reference ?: external?.reference
        val senderName = transfer?.senderName
        val senderPhone = transfer?.senderPhone
        val counterpartyName = external?.counterpartyName
        val counterpartyPhone = external?.counterpartyPhone
        val appReference = external?.appReference

        // Any extracted match or any readable balance counts as VERIFIED. Only a body where
        // nothing numeric was read falls to UNKNOWN.
        val confidence = when {
            transfer != null || external != null -> ParsedSmsConfidence.VERIFIED
            balance != null -> ParsedSmsConfidence.VERIFIED
            else -> ParsedSmsConfidence.UNKNOWN
        }
        // Transfer references are always digits captured from the message, so only an external
        // match can set this flag.
        val isSynthetic = transfer == null && external?.isSyntheticReference == true
        return ParsedSms(
            rawMessage = sms.body,
            senderAddress = sms.senderAddress,
            receivedAt = sms.timestampMillis,
            subscriptionId = sms.subscriptionId,
            detectedOperator = Operator.MTN,
            operatorConfidence = ParsedSmsConfidence.INFERRED,
            transactionType = recordType,
            status = status,
            amount = amount,
            balance = balance,
            fee = fee,
            simId = null, stationId = null, country = null, commission = null,
            currency = balanceCurrency,
            reference = reference,
            sender = senderName,
            senderPhone = senderPhone,
            externalSubtype = subtype,
            receiver = counterpartyName,
            receiverPhone = counterpartyPhone,
            appReference = appReference,
            confidence = confidence,
            isSyntheticReference = isSynthetic,
        )
    }

    /**
     * English is checked before French. If the English pattern matches but its number doesn't
     * parse, the method returns (null, null) without trying French. Example: "Current Balance: ghs
     * 1,234.56" gives 1234.56 with "GHS". Example: "Solde : 12,500F" gives 12500.0 with "F".
     */
    private fun extractBalance(body: String): Pair<Double?, String?> {
        ENGLISH_BALANCE_PATTERN.find(body)?.let { m ->
            val value = m.groupValues[2].replace(",", "").toDoubleOrNull() ?: return null to null
            return value to m.groupValues[1].uppercase()
        }
        FRENCH_BALANCE_PATTERN.find(body)?.let { m ->
            val value = m.groupValues[1].replace(",", "").toDoubleOrNull() ?: return null to null
            return value to "F"
        }
        return null to null
    }

    /**
     * Returns the first language whose pattern matches. If that pattern's amount fails to parse,
     * for example a group of only commas, the result is null and the other language is not tried.
     * The balance stays nullable because its own parse failure doesn't reject the transfer.
     */
    private fun extractIncomingTransfer(body: String): IncomingTransferMatch? {
        ENGLISH_INCOMING_TRANSFER_PATTERN.find(body)?.let { m ->
            val (currency, amtStr, receivedFrom, balanceStr, txId) = m.destructured
            val amount = amtStr.replace(",", "").toDoubleOrNull() ?: return null
            return IncomingTransferMatch(
                amount = amount, currency = currency.uppercase(),
                senderName = receivedFrom.trim(), senderPhone = null,
                balance = balanceStr.replace(",", "").toDoubleOrNull(),
                reference = txId,
            )
        }

        // French transfers have no currency code, so "F" is fixed here. The phone comes from the
        // parenthesised digits after the sender name.
        FRENCH_INCOMING_TRANSFER_PATTERN.find(body)?.let { m ->
            val (amtStr, sender, phone, balanceStr, txId) = m.destructured
            val amount = amtStr.replace(",", "").toDoubleOrNull() ?: return null
            return IncomingTransferMatch(
                amount = amount, currency = "F",
                senderName = sender.trim(), senderPhone = phone,
                balance = balanceStr.replace(",", "").toDoubleOrNull(),
                reference = txId,
            )
        }
        return null
    }

    /**
     * Patterns are tried in a fixed order and the first match wins. That order is English cash in,
     * English cash out, English payment made, French merchant payment, French cash, French agent
     * transfer and commission credit. If a matched branch has an unparseable amount, the method
     * returns null rather than moving on to the next pattern.
     */
    private fun extractExternalTransaction(sms: SmsRecord): ExternalMatch? {
        val body = sms.body

        ENGLISH_CASH_IN_PATTERN.find(body)?.let { m ->
            val (curr, amountStr, counterpartyName) = m.destructured
            val amount = amountStr.replace(",", "").toDoubleOrNull() ?: return null
            // The transaction id is searched for over the whole body, not only inside the cash-in
            // match. When it is absent the reference becomes "SMS-<timestamp>" and the synthetic
            // flag is set, so a receive time of 42 gives "SMS-42".
            val txId = ENGLISH_FINANCIAL_TRANSACTION_ID.find(body)?.groupValues?.get(1)
            return ExternalMatch(
                subtype = ExternalSubtype.CASH_IN,
                amount = amount,
                currency = curr.uppercase(),
                counterpartyName = counterpartyName.trim(),
                counterpartyPhone = null,
                reference = txId ?: syntheticReference(sms),
                appReference = null,
                isSyntheticReference = txId == null,
            )
        }

        ENGLISH_CASH_OUT_PATTERN.find(body)?.let { m ->
            val (curr, amountStr, counterpartyName) = m.destructured
            val amount = amountStr.replace(",", "").toDoubleOrNull() ?: return null
            val txId = ENGLISH_FINANCIAL_TRANSACTION_ID.find(body)?.groupValues?.get(1)
            return ExternalMatch(
                subtype = ExternalSubtype.CASH_OUT,
                amount = amount,
                currency = curr.uppercase(),
                counterpartyName = counterpartyName.trim(),
                counterpartyPhone = null,
                reference = txId ?: syntheticReference(sms),
                appReference = null,
                isSyntheticReference = txId == null,
            )
        }

        // The pattern skips over the payee name with a lazy wildcard, so the counterparty stays
        // null. The reference is the word after "Reference", which may contain hyphens.
        ENGLISH_AGENT_PAYMENT_PATTERN.find(body)?.let { m ->
            val (curr, amountStr, reference) = m.destructured
            val amount = amountStr.replace(",", "").toDoubleOrNull() ?: return null
            return ExternalMatch(
                subtype = ExternalSubtype.AGENT_PAYMENT,
                amount = amount,
                currency = curr.uppercase(),
                counterpartyName = null,
                counterpartyPhone = null,
                reference = reference,
                appReference = null,
            )
        }

        FRENCH_MERCHANT_PAYMENT_RECEIVED_PATTERN.find(body)?.let { m ->
            val (amountStr, payerName, phone, balStr, txId, feeStr) = m.destructured
            val amount = amountStr.replace(",", "").toDoubleOrNull() ?: return null
            return ExternalMatch(
                subtype = ExternalSubtype.MERCHANT_DEPOSIT,
                amount = amount,
                currency = "F",
                counterpartyName = payerName.trim(),
                counterpartyPhone = phone,
                reference = "ID:$txId",
                appReference = null,
                balance = balStr.replace(",", "").toDoubleOrNull(),
                fee = feeStr.replace(",", "").toDoubleOrNull(),
                isSyntheticReference = false,
            )
        }

        FRENCH_CASH_PATTERN.find(body)?.let { m ->
            val (kind, amtStr, name, phone, txId) = m.destructured
            val amount = amtStr.replace(",", "").toDoubleOrNull() ?: return null
            // Only "Depot" is possible besides "Retrait", in any letter case. So "DEPOT" maps to
            // CASH_IN and "Retrait" maps to CASH_OUT.
            val subtype = when {
                kind.equals("depot", ignoreCase = true) -> ExternalSubtype.CASH_IN
                else -> ExternalSubtype.CASH_OUT
            }
            // The Ref field is searched for across the whole body. An empty or blank capture, for
            // example "Ref: " followed by a line break, becomes a null app reference.
            return ExternalMatch(
                subtype = subtype, amount = amount, currency = "F",
                counterpartyName = name.trim(),
                counterpartyPhone = phone,
                reference = "ID:$txId",
                appReference = FRENCH_REF_FIELD.find(body)?.groupValues?.get(1)
                    ?.trim()
                    ?.takeIf { it.isNotBlank() },
            )
        }

        // This needs "a" before the name, which tells it apart from an incoming "Transfert ...
        // de". The balance is left null even though the message has a Solde value, so parse takes
        // that value from the French body balance.
        FRENCH_AGENT_PAYMENT_OUT_PATTERN.find(body)?.let { m ->
            val (amountStr, name, phone, feeStr, txId) = m.destructured
            val amount = amountStr.replace(",", "").toDoubleOrNull() ?: return null
            return ExternalMatch(
                subtype = ExternalSubtype.AGENT_PAYMENT,
                amount = amount, currency = "F",
                counterpartyName = name.trim(),
                counterpartyPhone = phone,
                reference = "ID:$txId",
                appReference = FRENCH_REF_FIELD.find(body)?.groupValues?.get(1)
                    ?.trim()
                    ?.takeIf { it.isNotBlank() },
                balance = null,
                fee = feeStr.replace(",", "").toDoubleOrNull(),
                isSyntheticReference = false,
            )
        }

        // The commission id is kept as bare digits, without the "ID:" prefix the French branches
        // add.
        ENGLISH_COMMISSION_CREDIT_PATTERN.find(body)?.let { m ->
            val (curr, amountStr, balStr, txId) = m.destructured
            val amount = amountStr.replace(",", "").toDoubleOrNull() ?: return null
            return ExternalMatch(
                subtype = ExternalSubtype.AGENT_COMMISSION,
                amount = amount, currency = curr.uppercase(),
                counterpartyName = null, counterpartyPhone = null,
                reference = txId,
                appReference = null,
                balance = balStr.replace(",", "").toDoubleOrNull(),
            )
        }

        // No external pattern matched, so parse falls back to treating the message as
        // balance-only.
        return null
    }

    /**
     * Holds the outcome of one external pattern. The balance and fee default to null, and the
     * synthetic flag defaults to false for branches whose reference always comes from the message.
     */
    private data class ExternalMatch(
        val subtype: ExternalSubtype,
        val amount: Double,
        val currency: String,
        val counterpartyName: String?,
        val counterpartyPhone: String?,
        val reference: String,
        val appReference: String?,
        val balance: Double? = null,
        val fee: Double? = null,
        /** True when no transaction id was found and [reference] is a `SMS-<ts>` fallback. */
        val isSyntheticReference: Boolean = false,
    )

    /**
     * Built only from the receive timestamp, so two messages received in the same millisecond get
     * the same reference.
     */
    private fun syntheticReference(sms: SmsRecord): String =
        "SMS-${sms.timestampMillis}"

    /**
     * Shared shape of the English and French transfer matches. Only the French form fills
     * senderPhone.
     */
    private data class IncomingTransferMatch(
        val amount: Double,
        val currency: String,
        val senderName: String,
        val senderPhone: String?,
        val balance: Double?,
        val reference: String,
    )

    /**
     * Every pattern ignores case. The multi-line ones use DOT_MATCHES_ALL so that their lazy
     * wildcards can cross the line breaks inside an SMS.
     */
    private companion object {
        // Balance: "Current Balance: <CUR> <amount>"
        val ENGLISH_BALANCE_PATTERN: Regex = Regex(
            "Current Balance:?\\s*([A-Z]{3})\\s*([\\d,]+\\.\\d{2})",
            RegexOption.IGNORE_CASE,
        )
        /**
         * French balances are whole numbers with optional comma grouping and no decimals, followed
         * right away by F.
         */
        val FRENCH_BALANCE_PATTERN: Regex = Regex(
            "Solde\\s*:\\s*([\\d,]+)F",
            RegexOption.IGNORE_CASE,
        )

        /**
         * The sender name is the shortest text before the first "Current Balance". Either
         * "Transaction ID" or "Financial Transaction Id" is accepted, with an optional colon. The
         * groups are currency, amount, name, balance and id, in the order destructured above.
         */
        val ENGLISH_INCOMING_TRANSFER_PATTERN: Regex = Regex(
            pattern = "Payment received for ([A-Z]{3})\\s*([\\d,]+\\.\\d{2})\\s+from\\s+" +
                "(.+?)\\s+Current Balance:?\\s*[A-Z]{3}\\s*([\\d,]+\\.\\d{2}).*?" +
                "(?:Transaction ID|Financial Transaction Id)\\s*:?\\s*(\\d+)",
            options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
        )
        /**
         * A "YYYY-MM-DD HH:MM:SS" timestamp must follow the parenthesised phone. Without it the
         * pattern fails even when the other fields are present.
         */
        val FRENCH_INCOMING_TRANSFER_PATTERN: Regex = Regex(
            pattern = "Transfert\\s+([\\d,]+)F\\s+de\\s+(.+?)\\s*\\((\\d+)\\)\\s+" +
                "\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}.*?" +
                "Solde\\s*:\\s*([\\d,]+)F\\s+ID\\s*:\\s*(\\d+)",
            options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
        )

        /**
         * The name ends at the first period that is followed by optional space and "Current
         * Balance". This lets a name such as "J. Doe" keep its inner period.
         */
        val ENGLISH_CASH_IN_PATTERN: Regex = Regex(
            pattern = "Cash In made for ([A-Z]{3})\\s*([\\d,]+\\.\\d{2})\\s+to\\s+" +
                "(.+?)\\.\\s*Current Balance",
            options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
        )
        /**
         * Cash out uses "for" before the counterparty where cash in uses "to". This is the only
         * difference between the two patterns.
         */
        val ENGLISH_CASH_OUT_PATTERN: Regex = Regex(
            pattern = "Cash Out made for ([A-Z]{3})\\s*([\\d,]+\\.\\d{2})\\s+for\\s+" +
                "(.+?)\\.\\s*Current Balance",
            options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
        )
        /**
         * Used only for English cash in and cash out, whose main patterns stop at "Current
         * Balance" before the id. It needs no DOT_MATCHES_ALL because it holds no wildcard.
         */
        val ENGLISH_FINANCIAL_TRANSACTION_ID: Regex = Regex(
            pattern = "Financial Transaction Id\\s*:?\\s*(\\d+)",
            options = setOf(RegexOption.IGNORE_CASE),
        )

        // MoMo KBA cash in/out: "Depot 1000F a Name (TEL) ... Ref: ... ID: <dig>"
        val FRENCH_CASH_PATTERN: Regex = Regex(
            pattern = "(Depot|Retrait)\\s+([\\d,]+)F\\s+a\\s+(.+?)\\s*\\((\\d+)\\)\\s+" +
                "\\d{4}-\\d{2}-\\d{2}.*?ID\\s*:\\s*(\\d+)",
            options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
        )
        // Optional "Ref: <value>" app reference; a value that is really the
        // following "ID" or "Solde" field is not taken as the reference.
        val FRENCH_REF_FIELD: Regex = Regex(
            pattern = "Ref\\s*:\\s*(?!ID\\b|Solde\\b)(\\S*)",
            options = setOf(RegexOption.IGNORE_CASE),
        )

        /**
         * Frais must come right after the date and time, and the Solde value is matched but not
         * captured. The groups are amount, name, phone, fee and id.
         */
        val FRENCH_AGENT_PAYMENT_OUT_PATTERN: Regex = Regex(
            pattern = "Transfert\\s+([\\d,]+)F\\s+a\\s+(.+?)\\s*\\((\\d+)\\)\\s+" +
                "\\d{4}-\\d{2}-\\d{2}\\s+[\\d:]+\\s+Frais\\s*:\\s*([\\d,]+)F\\s+" +
                "Solde\\s*:?\\s*[\\d,]+F.*?ID\\s*:\\s*(\\d+)",
            options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
        )

        // Commission credit: "An amount of <CUR> <amount> has been credited ...
        //                     Your new balance: <CUR> <balance> ...
        //                     Financial Transaction Id : <txId>."
        val ENGLISH_COMMISSION_CREDIT_PATTERN: Regex = Regex(
            pattern = "An amount of ([A-Z]{3})\\s*([\\d,]+\\.\\d{2})\\s+has been credited.*?" +
                "Your new balance:?\\s*[A-Z]{3}\\s*([\\d,]+\\.\\d{2}).*?" +
                "Financial Transaction Id\\s*:?\\s*(\\d+)",
            options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
        )

        // Payment made:
        //   "Payment made for <CUR> <amount> to <name> ... Reference: <ref> ..."
        val ENGLISH_AGENT_PAYMENT_PATTERN: Regex = Regex(
            pattern = "Payment made for ([A-Z]{3})\\s*([\\d,]+\\.\\d{2})\\s+to\\s+" +
                ".*?Reference:?\\s*([\\w-]+)",
            options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
        )

        // Merchant KBA payment received notification:
        //   "Paiement <amount>F de <name> (<phone>) <date> <time>
        //    Message : <text> Solde : <balance>F ID : <txId> Frais : <fee>F"
        val FRENCH_MERCHANT_PAYMENT_RECEIVED_PATTERN: Regex = Regex(
            pattern = "Paiement\\s+([\\d,]+)F\\s+de\\s+(.+?)\\s*\\((\\d+)\\)\\s+" +
                "\\d{4}-\\d{2}-\\d{2}\\s+[\\d:]+\\s+Message\\s*:.*?" +
                "Solde\\s*:\\s*([\\d,]+)F\\s+ID\\s*:\\s*(\\d+)" +
                "(?:\\s+Frais\\s*:\\s*([\\d,]+)F)?",
            options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
        )
    }
}
