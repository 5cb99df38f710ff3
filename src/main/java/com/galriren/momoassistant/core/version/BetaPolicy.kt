package com.galriren.momoassistant.core.version

/**
 * Beta distribution policy implementation.
 * Determines feature availability and enforcement for pre-release channels.
 */
class BetaPolicy(private val versionInfo: VersionInfo = VersionInfo()) {

    /**
     * Check remaining days before beta expiration.
     */
    fun daysRemaining(nowMs: Long = System.currentTimeMillis()): Long {
        // A null expiry never expires; MAX_VALUE keeps shouldWarn false.
        val exp = versionInfo.expiryDateMs ?: return Long.MAX_VALUE
        val diff = exp - nowMs
        // Integer division floors partial days: 36 hours left gives 1, under 24 hours gives 0.
        return if (diff > 0) diff / (1000L * 60 * 60 * 24) else 0
    }

    /**
     * Check if the current beta build has expired.
     */
    fun isExpired(nowMs: Long = System.currentTimeMillis()): Boolean {
        val exp = versionInfo.expiryDateMs ?: return false
        return nowMs >= exp
    }

    /**
     * Check if expiration warning should be displayed (between 1 and 14 days remaining).
     */
    fun shouldWarn(nowMs: Long = System.currentTimeMillis()): Boolean {
        if (!versionInfo.buildChannel.isPreRelease) return false
        val remaining = daysRemaining(nowMs)
        // The final partial day reports 0 and shows no warning, though not yet expired.
        return remaining in 1..14
    }

    /**
     * Check if main operational features are allowed.
     * Returns false if a pre-release build has expired.
     */
    fun canPerformTransactions(nowMs: Long = System.currentTimeMillis()): Boolean {
        // Release builds ignore the expiry date.
        if (!versionInfo.buildChannel.isPreRelease) return true
        return !isExpired(nowMs)
    }

    /**
     * Check if diagnostic tools and backup/restore functions are accessible.
     * Always allowed, even after expiration.
     */
    fun canAccessDiagnosticsAndBackups(): Boolean {
        return true
    }
}
