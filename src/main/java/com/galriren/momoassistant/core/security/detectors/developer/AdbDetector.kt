/*
 * Reports the ADB_ENABLED signal when the global ADB setting is nonzero, and an empty list
 * otherwise. This detector is typed ADB with NORMAL priority.
 */
package com.galriren.momoassistant.core.security.detectors.developer

import android.content.Context
import android.provider.Settings
import com.galriren.momoassistant.core.security.integrity.ThreatDetector
import com.galriren.momoassistant.core.security.trust.DetectorPriority
import com.galriren.momoassistant.core.security.trust.DetectorType
import com.galriren.momoassistant.core.security.trust.ThreatSignal

/**
 * Detector for ADB (Android Debug Bridge) enabled state.
 */
class AdbDetector(
    private val context: Context
) : ThreatDetector {

    override val detectorType: DetectorType = DetectorType.ADB

    override val priority: DetectorPriority = DetectorPriority.NORMAL

    override suspend fun detect(): List<ThreatSignal> {
        return try {
            // A missing setting reads as the default 0 and so counts as disabled.
            val adbEnabled = Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.ADB_ENABLED,
                0
            ) != 0

            if (adbEnabled) {
                listOf(ThreatSignal.ADB_ENABLED)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            // Any failure while reading the setting yields no signal rather than propagating.
            emptyList()
        }
    }
}
