/*
 * Converts a device trust report into a runtime execution decision.
 */
package com.galriren.momoassistant.core.security.policy

import com.galriren.momoassistant.core.security.trust.DeviceTrustReport

interface RuntimeTrustPolicy {
    fun resolve(report: DeviceTrustReport): RuntimeExecutionDecision
}
