package com.galriren.momoassistant.core.version

/**
 * Data model for tracking versioning metadata of the application.
 */
data class VersionInfo(
    val versionName: String = "1.0.0-beta.1",
    val versionCode: Int = 10001,
    val buildChannel: BuildChannel = BuildChannel.BETA,
    val buildDate: String = "2026-07-24",
    val gitCommit: String = "v1.0.0-beta.1-refactor",
    val expiryDateMs: Long? = System.currentTimeMillis() + (90L * 24 * 60 * 60 * 1000),
    val rfcs: List<String> = listOf("RFC-0004", "RFC-0005", "RFC-0006")
) {
    /** Get full display version header title. */
    val displayTitle: String
        get() = "${buildChannel.label} $versionName"
}
