/*
 * Reads SMS messages from the device's Telephony provider within a time range. querySmsInWindow
 * first checks READ_SMS and returns an empty list without it. It then queries body, date, address
 * and subscription id, newest first, and turns each usable row into an SmsRecord.
 */
package com.galriren.momoassistant.core.sms

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.galriren.momoassistant.domain.model.SmsRecord

/**
 * Read-only SMS evidence source. Queries the Telephony content provider for a
 * time window.
 */
class SmsEvidenceReader(private val context: Context) : SmsEvidenceSource {

    override fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) ==
            PackageManager.PERMISSION_GRANTED

    override fun querySmsInWindow(windowStart: Long, windowEnd: Long): List<SmsRecord> {
        if (!hasPermission()) return emptyList()

        val results = mutableListOf<SmsRecord>()
        val projection = arrayOf(
            android.provider.Telephony.Sms.BODY,
            android.provider.Telephony.Sms.DATE,
            android.provider.Telephony.Sms.ADDRESS,
            android.provider.Telephony.Sms.SUBSCRIPTION_ID,
        )

        val uri = android.provider.Telephony.Sms.CONTENT_URI
        // Both bounds are inclusive and are bound as string arguments against the provider's DATE
        // column, which holds epoch milliseconds.
        val selection = "${android.provider.Telephony.Sms.DATE} >= ? AND ${android.provider.Telephony.Sms.DATE} <= ?"
        val args = arrayOf(windowStart.toString(), windowEnd.toString())
        // The resolver may return a null cursor, in which case the method returns the empty list.
        val cursor = context.contentResolver.query(uri, projection, selection, args, "${android.provider.Telephony.Sms.DATE} DESC")

        cursor?.use { c ->
            val bodyIdx = c.getColumnIndex(android.provider.Telephony.Sms.BODY)
            val dateIdx = c.getColumnIndex(android.provider.Telephony.Sms.DATE)
            val addrIdx = c.getColumnIndex(android.provider.Telephony.Sms.ADDRESS)
            val subIdx = c.getColumnIndex(android.provider.Telephony.Sms.SUBSCRIPTION_ID)
            // Body and date are required, so if either column is absent nothing is read, while
            // address and subscription id are optional.
            if (bodyIdx < 0 || dateIdx < 0) return results
            while (c.moveToNext()) {
                // Rows with a null body are skipped rather than recorded.
                val body = c.getString(bodyIdx) ?: continue
                val sender = if (addrIdx >= 0) c.getString(addrIdx) else null
                // Negative subscription ids mean "no SIM attribution".
                val subId = if (subIdx >= 0) c.getInt(subIdx).takeIf { it >= 0 } else null
                results += SmsRecord(
                    body = body,
                    timestampMillis = c.getLong(dateIdx),
                    senderAddress = sender,
                    subscriptionId = subId,
                )
            }
        }
        // The records keep the cursor's order, newest first.
        return results
    }
}
