/*
 * Restriction source that fetches the current device trust report on every call and lets the
 * injected runtime policy turn it into a decision.
 */
package com.galriren.momoassistant.core.security.policy

import com.galriren.momoassistant.core.security.trust.DeviceTrustService

class DeviceTrustRestrictionProvider(
    private val deviceTrustService: DeviceTrustService,
    private val policy: RuntimeTrustPolicy
) : RuntimeRestrictionProvider {
    override val name: String = "DEVICE_TRUST"

    override suspend fun getDecision(): RuntimeExecutionDecision =
        policy.resolve(deviceTrustService.getCurrentReport())
}
