package com.galriren.momoassistant.core.security.detectors.integrity

import android.content.Context
import android.content.pm.PackageManager
import com.galriren.momoassistant.core.security.integrity.ThreatDetector
import com.galriren.momoassistant.core.security.trust.DetectorPriority
import com.galriren.momoassistant.core.security.trust.DetectorType
import com.galriren.momoassistant.core.security.trust.ThreatSignal

/**
 * Detector for devices that cannot pass Google Play Integrity.
 *
 * An integrity verdict is only issued through the Play Store and Google Play services. A device
 * where either is missing or disabled can never obtain one, so it is flagged; when both are
 * present no signal is raised here.
 */
class PlayIntegrityDetector(
    private val context: Context
) : ThreatDetector {

    override val detectorType: DetectorType = DetectorType.PLAY_INTEGRITY

    override val priority: DetectorPriority = DetectorPriority.HIGH

    override suspend fun detect(): List<ThreatSignal> {
        return try {
            val available = REQUIRED_PACKAGES.all { isEnabled(it) }
            if (available) emptyList() else listOf(ThreatSignal.PLAY_INTEGRITY_FAILED)
        } catch (e: Exception) {
            // A failed package lookup reports no signal, like the other detectors.
            emptyList()
        }
    }

    private fun isEnabled(packageName: String): Boolean = try {
        context.packageManager.getApplicationInfo(packageName, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private companion object {
        val REQUIRED_PACKAGES = listOf(
            "com.android.vending",
            "com.google.android.gms",
        )
    }
}
