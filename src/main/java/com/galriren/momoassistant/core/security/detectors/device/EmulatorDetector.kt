/*
 * Checks fixed android.os.Build fields against a list of known emulator values. It returns
 * EMULATOR_DETECTED when any one check matches, and an empty list otherwise. This detector is
 * typed EMULATOR with CRITICAL priority.
 */
package com.galriren.momoassistant.core.security.detectors.device

import android.content.Context
import android.os.Build
import com.galriren.momoassistant.core.security.integrity.ThreatDetector
import com.galriren.momoassistant.core.security.trust.DetectorPriority
import com.galriren.momoassistant.core.security.trust.DetectorType
import com.galriren.momoassistant.core.security.trust.ThreatSignal

/**
 * Detector for emulator environments.
 *
 * Identifies running emulators by:
 * - Build properties (FINGERPRINT, MODEL, etc.)
 * - Known hardware identifiers
 */
class EmulatorDetector(
    private val context: Context
) : ThreatDetector {

    override val detectorType: DetectorType = DetectorType.EMULATOR

    override val priority: DetectorPriority = DetectorPriority.CRITICAL

    override suspend fun detect(): List<ThreatSignal> {
        // The checks are OR-ed, so a single match flags the device. The BRAND and DEVICE test is
        // the only one that needs both fields to begin with "generic" together. The other checks
        // use prefix, substring or exact matches, which are case-sensitive.
        return try {
            // Check build properties
            val isEmulator = Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.BOARD == "QC_Reference_Phone" ||
                Build.MANUFACTURER.contains("Genymotion") ||
                Build.HOST.startsWith("Build") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                "google_sdk" == Build.PRODUCT ||
                Build.PRODUCT == "sdk_google_phone_x86" ||
                Build.PRODUCT == "sdk_google_phone_x86_64" ||
                Build.HARDWARE == "goldfish" ||
                Build.HARDWARE == "ranchu"

            if (isEmulator) {
                listOf(ThreatSignal.EMULATOR_DETECTED)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            // An exception while reading Build fields gives no signal, so on failure the device is
            // treated as not an emulator.
            emptyList()
        }
    }
}
