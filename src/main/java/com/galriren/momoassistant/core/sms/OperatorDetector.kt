/*
 * Works out which mobile operator an SMS belongs to and how sure that result is. detect first
 * looks up the message's subscription id among the caller's known SIMs and maps that SIM's carrier
 * label to an operator. Only when there is no id, no matching SIM or no recognised label does it
 * scan the message text for keywords. Every path returns a Detection pairing a possibly null
 * operator with VERIFIED, INFERRED or UNKNOWN confidence.
 */
package com.galriren.momoassistant.core.sms

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.SmsRecord
import com.galriren.momoassistant.domain.model.sms.ParsedSmsConfidence

object OperatorDetector {

    /**
     * SIM-first detection. If the SMS subscriptionId matches a known SIM with a
     * recognised operator label, the result is VERIFIED; otherwise the operator
     * is inferred from the message content.
     */
    fun detect(sms: SmsRecord, knownSims: List<KnownSim>): Detection {
        val subId = sms.subscriptionId
        if (subId != null) {
            // find returns the first match, so duplicate subscription ids resolve to the earliest
            // entry in knownSims.
            val sim = knownSims.find { it.subscriptionId == subId }
            if (sim != null) {
                val op = normalizeOperatorLabel(sim.operatorLabel)
                if (op != null) return Detection(op, ParsedSmsConfidence.VERIFIED)
            }
        }

        // No subscriptionId, unknown subscriptionId or unrecognised label → content fallback.
        return inferFromContent(sms.body)
    }

    private fun normalizeOperatorLabel(label: String): Operator? {
        // The label is matched case-insensitively by substring, in the order below. For example,
        // "MTN Benin" gives MTN, and a label containing both "mtn" and "moov" also gives MTN
        // because MTN is tested first.
        val normalized = label.lowercase()
        return when {
            "mtn" in normalized -> Operator.MTN
            "moov" in normalized -> Operator.MOOV
            "telecel" in normalized -> Operator.TELECEL
            "celtiis" in normalized || "celtis" in normalized -> Operator.CELTIS
            else -> null
        }
    }

    private fun inferFromContent(body: String): Detection {
        val lower = body.lowercase()
        // One keyword is enough, and every hit is attributed to MTN. For example, "Votre solde est
        // 500" gives MTN with INFERRED, while a body with none of these words gives a null
        // operator with UNKNOWN.
        if (
            "ghs" in lower ||
            "current balance" in lower ||
            "solde" in lower ||
            "depot" in lower ||
            "retrait" in lower
        ) {
            return Detection(Operator.MTN, ParsedSmsConfidence.INFERRED)
        }
        return Detection(null, ParsedSmsConfidence.UNKNOWN)
    }

    /**
     * On the paths in detect, operator is null only together with UNKNOWN confidence.
     */
    data class Detection(
        val operator: Operator?,
        val confidence: ParsedSmsConfidence,
    )

    /**
     * detect reads only subscriptionId and operatorLabel, while simId and country are carried for
     * other lookups.
     */
    data class KnownSim(
        val subscriptionId: Int,
        val operatorLabel: String,
        val simId: String? = null,
        val country: Country? = null,
    )
}
