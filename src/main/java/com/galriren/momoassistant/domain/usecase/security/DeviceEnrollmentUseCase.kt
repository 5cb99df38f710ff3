package com.galriren.momoassistant.domain.usecase.security

import com.galriren.momoassistant.core.security.devicelifecycle.DeviceLifecycleEngine
import com.galriren.momoassistant.domain.model.security.DeviceApprovalStatus

/**
 * DeviceEnrollmentUseCase (Device Lifecycle)
 *
 * Gère l'enrôlement initial d'un appareil nouvellement authentifié.
 * Délègue à [DeviceLifecycleEngine] la transition vers DeviceApprovalStatus.APPROVED.
 * Le use-case ne fait qu'exposer l'API publique de l'enrôlement.
 */
class DeviceEnrollmentUseCase(private val lifecycleEngine: DeviceLifecycleEngine) {
    /**
     * Always requests APPROVED. Whether the transition is allowed, and how it is recorded, is
     * decided by the lifecycle engine and reported through TransitionResult.
     */
    suspend operator fun invoke(
        deviceIdentifier: String,
        reason: String = "Enrôlement initial de l'appareil",
    ): DeviceLifecycleEngine.TransitionResult = lifecycleEngine.transitionDeviceStatus(
        deviceIdentifier = deviceIdentifier,
        targetStatus = DeviceApprovalStatus.APPROVED,
        reason = reason,
    )
}
