/*
 * Revokes a device by asking the lifecycle engine to move it to REVOKED, and returns the engine's
 * transition result unchanged.
 */
package com.galriren.momoassistant.domain.usecase.security

import com.galriren.momoassistant.core.security.devicelifecycle.DeviceLifecycleEngine
import com.galriren.momoassistant.domain.model.security.DeviceApprovalStatus

/**
 * DeviceRevocationUseCase
 *
 * Révoque un appareil (Device Lifecycle).
 * Délègue à [DeviceLifecycleEngine] avec DeviceApprovalStatus.REVOKED.
 */
class DeviceRevocationUseCase(private val lifecycleEngine: DeviceLifecycleEngine) {
    /**
     * Unlike enrollment, reason has no default here, while actor falls back to "SYSTEM" when the
     * caller gives none.
     */
    suspend operator fun invoke(
        deviceIdentifier: String,
        reason: String,
        actor: String = "SYSTEM",
    ): DeviceLifecycleEngine.TransitionResult = lifecycleEngine.transitionDeviceStatus(
        deviceIdentifier = deviceIdentifier,
        targetStatus = DeviceApprovalStatus.REVOKED,
        reason = reason,
        actor = actor,
    )
}
