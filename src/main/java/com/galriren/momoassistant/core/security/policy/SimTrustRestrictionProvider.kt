/*
 * Restriction source that reads the SIM trust report's overall level on every call. It maps that
 * level the same way as the default device policy: HIGH runs at once, MEDIUM after five seconds,
 * and LOW is blocked.
 */
package com.galriren.momoassistant.core.security.policy

import com.galriren.momoassistant.core.security.sim.SimTrustLevel
import com.galriren.momoassistant.core.security.sim.SimTrustService
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class SimTrustRestrictionProvider(
    private val simTrustService: SimTrustService
) : RuntimeRestrictionProvider {
    override val name: String = "SIM_TRUST"

    override suspend fun getDecision(): RuntimeExecutionDecision {
        return when (simTrustService.getCurrentReport().overallLevel) {
            SimTrustLevel.HIGH -> RuntimeExecutionDecision(execute = true, delay = Duration.ZERO)
            SimTrustLevel.MEDIUM -> RuntimeExecutionDecision(execute = true, delay = 5.toDuration(DurationUnit.SECONDS))
            // LOW reuses LOW_TRUST rather than SIM_MISMATCH, so the block reason alone does not
            // tell a SIM block from a device block.
            SimTrustLevel.LOW -> RuntimeExecutionDecision(execute = false, delay = Duration.ZERO, blockReason = RuntimeBlockReason.LOW_TRUST)
        }
    }
}
