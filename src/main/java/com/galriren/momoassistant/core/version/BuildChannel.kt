package com.galriren.momoassistant.core.version

/**
 * Build channel representing the stage of the software release.
 */
enum class BuildChannel(val label: String, val isPreRelease: Boolean) {
    /**
     * Every channel except RELEASE is pre-release and subject to expiry.
     */
    DEBUG("DEBUG", true),
    INTERNAL("INTERNAL", true),
    BETA("BETA", true),
    RC("RC", true),
    RELEASE("RELEASE", false)
}
