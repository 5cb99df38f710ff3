/*
 * Lists the changes in station trust that observers receive. The sealed hierarchy lets a `when`
 * over an event be exhaustive, and every variant carries a StationTrustReport.
 */
package com.galriren.momoassistant.core.security.station

sealed class StationTrustEvent {
    /**
     * oldReport is nullable, so handlers must allow for there being no previous report.
     */
    data class ReportUpdated(
        val oldReport: StationTrustReport?,
        val newReport: StationTrustReport
    ) : StationTrustEvent()
    
    data class ThreatAppeared(
        val threat: StationThreatSignal, 
        val report: StationTrustReport
    ) : StationTrustEvent()
    
    data class ThreatDisappeared(
        val threat: StationThreatSignal, 
        val report: StationTrustReport
    ) : StationTrustEvent()
    
    data class RestrictionActivated(
        val restriction: StationCloudRestriction, 
        val report: StationTrustReport
    ) : StationTrustEvent()
    
    data class RestrictionCleared(
        val restriction: StationCloudRestriction, 
        val report: StationTrustReport
    ) : StationTrustEvent()
}
