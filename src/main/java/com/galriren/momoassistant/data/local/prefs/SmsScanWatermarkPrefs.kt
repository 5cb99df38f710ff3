package com.galriren.momoassistant.data.local.prefs

import android.content.Context
import android.content.SharedPreferences
import com.galriren.momoassistant.core.sms.SmsScanWatermarkStore

/**
 * Stockage SharedPreferences du repère temporel du scan SMS rétroactif.
 */
class SmsScanWatermarkPrefs(
    context: Context,
    prefsName: String,
) : SmsScanWatermarkStore {
    /**
     * The file name comes from the caller, so separate instances keep independent watermarks.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    /** `null` si aucun repère n'a encore été enregistré. */
    override fun get(): Long? {
        // -1 marks "absent". Any stored negative value also reads as null, so only values of zero
        // or more come back.
        val value = prefs.getLong(KEY_WATERMARK, -1L)
        return if (value < 0) null else value
    }

    override fun save(watermarkMillis: Long) {
        prefs.edit().putLong(KEY_WATERMARK, watermarkMillis).apply()
    }

    private companion object {
        const val KEY_WATERMARK = "sms_scan_watermark_millis"
    }
}
