/*
 * Holds one runtime device's code, name, Android and app version strings, status and registration
 * and heartbeat times as an immutable value.
 */
package com.galriren.momoassistant.domain.model

/**
 * Unless given, a new instance has id 0, status UNREGISTERED and null times.
 */
data class RuntimeDevice(
    val id: Long = 0,
    val deviceCode: String,
    val deviceName: String,
    val androidVersion: String,
    val appVersion: String,
    val status: RuntimeStatus = RuntimeStatus.UNREGISTERED,
    val registeredAt: Long? = null,
    val lastHeartbeatAt: Long? = null
)
