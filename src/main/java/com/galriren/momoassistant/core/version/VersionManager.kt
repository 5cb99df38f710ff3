package com.galriren.momoassistant.core.version

/**
 * Central version manager.
 */
object VersionManager {
    // Expiry date uses the VersionInfo default (90 days from startup)
    val info = VersionInfo(
        versionName = "1.0.0-beta.9",
        versionCode = 10009,
        buildChannel = BuildChannel.BETA,
        buildDate = "2026-07-24",
        gitCommit = "v1.0.0-beta.1-refactor",
        rfcs = listOf("RFC-0004", "RFC-0005", "RFC-0006")
    )

    /** Global Beta Policy rules handler */
    val policy = BetaPolicy(info)

    /** Global Beta Expiration observer */
    val expirationEngine = ExpirationEngine(policy)
}
