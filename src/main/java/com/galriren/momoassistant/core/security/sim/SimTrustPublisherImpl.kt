/*
 * Publishes SIM Trust reports by writing each report's overall score and level to the Android info
 * log.
 */
package com.galriren.momoassistant.core.security.sim

import android.util.Log

/**
 * Chỉ ghi log report.
 */
class SimTrustPublisherImpl : SimTrustPublisher {
    override suspend fun publish(report: SimTrustReport) {
        // Other report fields, including the heartbeat payload, are left out of this log line.
        Log.i(
            "SimTrustPublisher",
            "SIM Trust report updated: score=${report.overallScore} level=${report.overallLevel}"
        )
    }
}
