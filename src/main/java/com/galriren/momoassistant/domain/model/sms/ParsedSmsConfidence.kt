/*
 * Confidence levels that ParsedSms records for operator detection and for the overall parse.
 */
package com.galriren.momoassistant.domain.model.sms

enum class ParsedSmsConfidence {
    VERIFIED, INFERRED, UNKNOWN
}
