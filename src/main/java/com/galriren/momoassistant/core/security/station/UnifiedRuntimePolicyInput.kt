/*
 * Groups the three trust reports into one immutable value.
 */
package com.galriren.momoassistant.core.security.station

import com.galriren.momoassistant.core.security.sim.SimTrustReport
import com.galriren.momoassistant.core.security.trust.DeviceTrustReport

/**
 * Holds the full device and SIM reports, not just their ids.
 */
data class UnifiedRuntimePolicyInput(
    val deviceReport: DeviceTrustReport,
    val simReport: SimTrustReport,
    val stationReport: StationTrustReport
)
