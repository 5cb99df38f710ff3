/*
 * Describes trust changes; ReportUpdated carries the new report, the old one if any, and an
 * optional triggering threat.
 */
package com.galriren.momoassistant.core.security.trust

sealed class DeviceTrustEvent {
    data class ReportUpdated(
        val oldReport: DeviceTrustReport?,
        val newReport: DeviceTrustReport,
        val triggeredThreat: ThreatSignal? = null
    ) : DeviceTrustEvent()
}
