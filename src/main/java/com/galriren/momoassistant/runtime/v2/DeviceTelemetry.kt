/*
 * Snapshot of device state readings; every field is nullable, so any reading can be absent
 * independently of the others.
 */
package com.galriren.momoassistant.runtime.v2

data class DeviceTelemetry(
    val batteryLevel: Int?,
    val isCharging: Boolean?,
    val signalStrengthDbm: Int?,
    val networkType: String?,
    val androidVersion: String?,
    val manufacturer: String?,
    val model: String?,
    val availableStorageMb: Int?,
    val availableMemoryMb: Int?,
    val uptimeSeconds: Long?
)
