/*
 * Turns a moment into a yyyyMMdd day key and asks the DAO for the next number for that
 * organization and day.
 */
package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.data.local.dao.ReferenceSequenceDao
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReferenceSequenceProvider(
    private val dao: ReferenceSequenceDao,
) {
    suspend fun next(organizationCode: String, now: Date = Date()): Int {
        // The day follows the default time zone.
        val datePart = SimpleDateFormat("yyyyMMdd", Locale.US).format(now)
        return dao.nextSequence(organizationCode, datePart)
    }
}
