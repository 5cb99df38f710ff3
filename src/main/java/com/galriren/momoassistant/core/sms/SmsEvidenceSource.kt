/*
 * Defines the contract for reading SMS records in a time window, with a permission check.
 */
package com.galriren.momoassistant.core.sms

import com.galriren.momoassistant.domain.model.SmsRecord

/**
 * Read-only SMS evidence source.
 */
interface SmsEvidenceSource {
    fun hasPermission(): Boolean
    fun querySmsInWindow(windowStart: Long, windowEnd: Long): List<SmsRecord>
}
