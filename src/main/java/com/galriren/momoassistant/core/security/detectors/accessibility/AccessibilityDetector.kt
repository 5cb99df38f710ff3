package com.galriren.momoassistant.core.security.detectors.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.galriren.momoassistant.core.security.integrity.ThreatDetector
import com.galriren.momoassistant.core.security.trust.DetectorPriority
import com.galriren.momoassistant.core.security.trust.DetectorType
import com.galriren.momoassistant.core.security.trust.ThreatSignal

/**
 * Detector for suspicious accessibility services.
 *
 * Flags enabled accessibility services that are NOT:
 * - Part of this app
 * - System or updated system apps
 */
class AccessibilityDetector(
    private val context: Context
) : ThreatDetector {

    override val detectorType: DetectorType = DetectorType.ACCESSIBILITY

    override val priority: DetectorPriority = DetectorPriority.HIGH

    override suspend fun detect(): List<ThreatSignal> {
        return try {
            // With no AccessibilityManager available, nothing is reported.
            val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
                ?: return emptyList()

            if (!accessibilityManager.isEnabled) {
                return emptyList()
            }

            // -1 sets every feedback-type bit, so services of all feedback types are listed.
            val enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(-1)

            // Check for suspicious (non-system, non-own) services
            val suspiciousServices = enabledServices.filter { service ->
                val resolveInfo = service.resolveInfo ?: return@filter false
                // Entries lacking resolve or service info are skipped rather than flagged.
                val serviceInfo = resolveInfo.serviceInfo ?: return@filter false

                // Skip our own service
                if (serviceInfo.packageName == context.packageName) {
                    return@filter false
                }

                // Check if it's a system service (these are generally safe)
                val packageManager = context.packageManager
                try {
                    // If this lookup throws, the catch below falls through and the service is
                    // flagged.
                    val appInfo = packageManager.getApplicationInfo(serviceInfo.packageName, 0)
                    val isSystemApp = (appInfo.flags and android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0
                    val isUpdatedSystemApp = (appInfo.flags and android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0

                    // System apps are generally trusted
                    if (isSystemApp || isUpdatedSystemApp) {
                        return@filter false
                    }
                } catch (e: Exception) {
                    // If we can't check, treat as suspicious for security
                }

                // Non-system service = suspicious
                true
            }

            // One signal covers any number of flagged services; which packages matched is not
            // reported.
            if (suspiciousServices.isNotEmpty()) {
                listOf(ThreatSignal.SUSPICIOUS_ACCESSIBILITY_ACTIVE)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            // Any exception returns an empty list, the same result as finding nothing.
            emptyList()
        }
    }
}
