/*
 * Turns a device trust report's level into a runtime decision. HIGH runs immediately, MEDIUM runs
 * after a five-second delay, and LOW is refused with LOW_TRUST and no delay. Only the report's
 * level is read.
 */
package com.galriren.momoassistant.core.security.policy

import com.galriren.momoassistant.core.security.trust.DeviceTrustLevel
import com.galriren.momoassistant.core.security.trust.DeviceTrustReport
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class DefaultRuntimeTrustPolicy : RuntimeTrustPolicy {
    override fun resolve(report: DeviceTrustReport): RuntimeExecutionDecision {
        return when (report.level) {
            DeviceTrustLevel.HIGH -> RuntimeExecutionDecision(true, Duration.ZERO)
            DeviceTrustLevel.MEDIUM -> RuntimeExecutionDecision(true, 5.toDuration(DurationUnit.SECONDS))
            DeviceTrustLevel.LOW -> RuntimeExecutionDecision(false, Duration.ZERO, RuntimeBlockReason.LOW_TRUST)
        }
    }
}
