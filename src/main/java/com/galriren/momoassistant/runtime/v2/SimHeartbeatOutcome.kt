package com.galriren.momoassistant.runtime.v2

/** Result of a per-SIM heartbeat attempt. */
data class SimHeartbeatOutcome(
    val slotIndex: Int,
    val simId: String?,
    val heartbeatSent: Boolean,
    val skipReason: String? = null,
)
