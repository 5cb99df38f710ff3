package com.galriren.momoassistant.core.security.detectors.root

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.galriren.momoassistant.core.security.integrity.ThreatDetector
import com.galriren.momoassistant.core.security.trust.DetectorPriority
import com.galriren.momoassistant.core.security.trust.DetectorType
import com.galriren.momoassistant.core.security.trust.ThreatSignal
import java.io.File

/**
 * Detector for rooted devices.
 *
 * Flags the device when any of these holds:
 * - the system build is signed with test keys
 * - an su binary exists in a usual location
 * - a known root manager app is installed
 */
class RootDetector(
    private val context: Context
) : ThreatDetector {

    override val detectorType: DetectorType = DetectorType.ROOT

    override val priority: DetectorPriority = DetectorPriority.CRITICAL

    override suspend fun detect(): List<ThreatSignal> {
        return try {
            val testKeys = Build.TAGS?.contains("test-keys") == true
            val suBinary = SU_PATHS.any { File(it).exists() }
            val rootApp = ROOT_PACKAGES.any { isInstalled(it) }

            if (testKeys || suBinary || rootApp) {
                listOf(ThreatSignal.DEVICE_ROOTED)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            // Any exception returns an empty list, the same result as a device without root.
            emptyList()
        }
    }

    private fun isInstalled(packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private companion object {
        val SU_PATHS = listOf(
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
        )
        val ROOT_PACKAGES = listOf(
            "com.topjohnwu.magisk",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.noshufou.android.su",
            "com.thirdparty.superuser",
            "com.kingroot.kinguser",
        )
    }
}
