package com.galriren.momoassistant.core.security.station

import com.galriren.momoassistant.core.security.sim.SimTrustLevel
import com.galriren.momoassistant.core.security.trust.DeviceTrustLevel

/**
 * Chính sách đánh giá trust của Station.
 */
interface StationTrustPolicy {
    /**
     * Đánh giá trust.
     *
     * @param deviceLevel Level device.
     * @param deviceScore Score device.
     * @param simLevel Level sim.
     * @param simScore Score sim.
     * @param metadata Dữ liệu cấu hình của Station.
     */
    fun evaluate(
        deviceLevel: DeviceTrustLevel,
        deviceScore: Int,
        simLevel: SimTrustLevel,
        simScore: Int,
        metadata: StationMetadata
    ): StationPolicyDecision

    /**
     * Exposed alongside evaluate so callers can record which policy produced a decision.
     */
    val version: String
    /**
     * In milliseconds, per the Ms suffix; compare only against millisecond timestamps.
     */
    val heartbeatStalenessWindowMs: Long
}
