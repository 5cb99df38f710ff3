/*
 * A fixed catalogue of threat signals, each pairing a stable code with a severity and a penalty
 * weight.
 */
package com.galriren.momoassistant.core.security.trust

enum class ThreatSignal(
    val code: String,
    val severity: ThreatSeverity,
    val penalty: Int
) {
    /**
     * Penalties do not strictly follow severity. For example, the HIGH
     * SUSPICIOUS_ACCESSIBILITY_ACTIVE has 20, which is below the 30 of the MEDIUM
     * VPN_OR_PROXY_ACTIVE.
     */
    DEVICE_ROOTED("ROOT_001", ThreatSeverity.CRITICAL, 100),
    SIGNATURE_TAMPERED("INT_001", ThreatSeverity.CRITICAL, 100),
    PLAY_INTEGRITY_FAILED("INT_002", ThreatSeverity.HIGH, 60),
    BOOTLOADER_UNLOCKED("DEV_001", ThreatSeverity.HIGH, 40),
    DEVELOPER_OPTIONS_ENABLED("DEV_002", ThreatSeverity.MEDIUM, 10),
    ADB_ENABLED("DEV_003", ThreatSeverity.MEDIUM, 10),
    VPN_OR_PROXY_ACTIVE("NET_001", ThreatSeverity.MEDIUM, 30),
    EMULATOR_DETECTED("DEV_004", ThreatSeverity.CRITICAL, 100),
    OBSOLETE_ANDROID_VERSION("DEV_005", ThreatSeverity.LOW, 15),
    SUSPICIOUS_ACCESSIBILITY_ACTIVE("ACC_001", ThreatSeverity.HIGH, 20)
}
