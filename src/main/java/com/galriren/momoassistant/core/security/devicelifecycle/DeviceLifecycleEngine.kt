/*
 * Keeps an in-memory approval status for each device identifier and moves a device to a new status
 * only along the edges allowed by isTransitionAllowed. transitionDeviceStatus reads the current
 * status, treating unseen devices as NEW, and returns early when the device already has the target
 * status. Otherwise it checks the edge, writes a history entry to the repository, and only then
 * updates the map. A fresh engine instance holds no statuses, so it treats every device as NEW.
 */
package com.galriren.momoassistant.core.security.devicelifecycle

import com.galriren.momoassistant.domain.model.security.DeviceApprovalStatus
import com.galriren.momoassistant.domain.model.security.DeviceHistoryEntry
import com.galriren.momoassistant.domain.repository.security.DeviceHistoryRepository

class DeviceLifecycleEngine(
    private val deviceHistoryRepository: DeviceHistoryRepository
) {

    /**
     * A device gets an entry here only after a successful transition that actually changes its
     * status.
     */
    private val currentStatuses = mutableMapOf<String, DeviceApprovalStatus>()

    suspend fun transitionDeviceStatus(
        deviceIdentifier: String,
        targetStatus: DeviceApprovalStatus,
        reason: String,
        actor: String = "SYSTEM"
    ): TransitionResult {
        val from = currentStatuses[deviceIdentifier] ?: DeviceApprovalStatus.NEW // Unknown devices default to NEW

        // A same-status request returns Success without writing history, even for a device that is
        // REVOKED or ARCHIVED.
        if (from == targetStatus) {
            return TransitionResult.Success(targetStatus)
        }

        return if (isTransitionAllowed(from, targetStatus)) {
            // The history insert runs before the map update, so if the insert throws, the device
            // keeps its previous status.
            deviceHistoryRepository.insert(
                DeviceHistoryEntry(
                    deviceIdentifier = deviceIdentifier,
                    previousStatus = from,
                    newStatus = targetStatus,
                    reason = reason,
                    actor = actor
                )
            )
            currentStatuses[deviceIdentifier] = targetStatus
            TransitionResult.Success(targetStatus)
        } else {
            TransitionResult.Rejected("Transition de $from vers $targetStatus non autorisée.")
        }
    }

    /**
     * For example, BLOCKED to APPROVED is allowed, but BLOCKED to DEGRADED is not, because BLOCKED
     * is not among DEGRADED's allowed sources.
     */
    fun isTransitionAllowed(from: DeviceApprovalStatus, to: DeviceApprovalStatus): Boolean {
        // Because of this return, a device never leaves REVOKED or ARCHIVED, and in practice only
        // BLOCKED reaches ARCHIVED.
        if (from == DeviceApprovalStatus.REVOKED || from == DeviceApprovalStatus.ARCHIVED) {
            return false // Terminal states override
        }
        
        return when (to) {
            DeviceApprovalStatus.NEW -> false
            DeviceApprovalStatus.PENDING_VERIFICATION -> {
                from == DeviceApprovalStatus.NEW || from == DeviceApprovalStatus.DEGRADED
            }
            DeviceApprovalStatus.APPROVED -> {
                from == DeviceApprovalStatus.NEW || 
                from == DeviceApprovalStatus.PENDING_VERIFICATION || 
                from == DeviceApprovalStatus.DEGRADED || 
                from == DeviceApprovalStatus.BLOCKED
            }
            DeviceApprovalStatus.DEGRADED -> {
                from == DeviceApprovalStatus.APPROVED || 
                from == DeviceApprovalStatus.PENDING_VERIFICATION
            }
            DeviceApprovalStatus.BLOCKED -> {
                from == DeviceApprovalStatus.APPROVED || 
                from == DeviceApprovalStatus.DEGRADED || 
                from == DeviceApprovalStatus.PENDING_VERIFICATION
            }
            DeviceApprovalStatus.REVOKED -> true // From any non-terminal state
            DeviceApprovalStatus.ARCHIVED -> {
                from == DeviceApprovalStatus.REVOKED || from == DeviceApprovalStatus.BLOCKED
            }
        }
    }

    /**
     * Success is also returned for a no-op request, and Rejected carries a French message naming
     * both statuses.
     */
    sealed class TransitionResult {
        data class Success(val newStatus: DeviceApprovalStatus) : TransitionResult()
        data class Rejected(val reason: String) : TransitionResult()
    }
}
