package com.galriren.momoassistant.core.security.station

/**
 * Default implementation that publishes nothing.
 */
class StationTrustPublisherImpl : StationTrustPublisher {
    /**
     * Accepts and discards every report, so awaiting it never has side effects.
     */
    override suspend fun publish(report: StationTrustReport) {
        // Default: do nothing
    }
}
