/*
 * Approval states for a device, from new and pending through approved or degraded to blocked,
 * revoked or archived.
 */
package com.galriren.momoassistant.domain.model.security

enum class DeviceApprovalStatus {
    NEW,
    PENDING_VERIFICATION,
    APPROVED,
    DEGRADED,
    BLOCKED,
    REVOKED,
    ARCHIVED
}
