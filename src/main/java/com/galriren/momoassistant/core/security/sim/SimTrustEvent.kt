/*
 * A sealed set of SIM trust notifications, so a when over SimTrustEvent can cover every subtype
 * without an else branch.
 */
package com.galriren.momoassistant.core.security.sim

sealed class SimTrustEvent {

    /**
     * oldReport is nullable, so an update can carry no earlier report.
     */
    data class ReportUpdated(
        val oldReport: SimTrustReport?,
        val newReport: SimTrustReport
    ) : SimTrustEvent()

    data class ThreatAppeared(
        val threat: SimThreatSignal,
        val report: SimTrustReport
    ) : SimTrustEvent()

    data class ThreatDisappeared(
        val threat: SimThreatSignal,
        val report: SimTrustReport
    ) : SimTrustEvent()

    data class CertificationChanged(
        val simId: String,
        val oldStatus: SimCertificationStatus,
        val newStatus: SimCertificationStatus
    ) : SimTrustEvent()

    /**
     * Either ICCID may be null.
     */
    data class SwapDetected(
        val simId: String,
        val oldIccid: String?,
        val newIccid: String?
    ) : SimTrustEvent()
}
