/*
 * Suspending interface that sends out a device trust report.
 */
package com.galriren.momoassistant.core.security.trust

interface DeviceTrustPublisher {
    suspend fun publish(report: DeviceTrustReport)
}
