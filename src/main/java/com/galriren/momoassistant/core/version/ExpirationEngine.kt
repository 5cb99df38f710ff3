package com.galriren.momoassistant.core.version

/**
 * Central engine for evaluating beta expiration status.
 */
class ExpirationEngine(private val betaPolicy: BetaPolicy = BetaPolicy()) {

    sealed interface ExpirationStatus {
        /**
         * Build is neither expired nor due for a warning.
         */
        object Valid : ExpirationStatus

        /**
         * Expiration is near.
         * @param daysLeft Number of days remaining.
         */
        data class Warning(val daysLeft: Long) : ExpirationStatus

        /**
         * Version has expired.
         */
        object Expired : ExpirationStatus
    }

    /**
     * Check current expiration state dynamically.
     */
    fun checkStatus(nowMs: Long = System.currentTimeMillis()): ExpirationStatus {
        // isExpired ignores channel, so any build past expiryDateMs reports Expired, checked
        // before warning.
        if (betaPolicy.isExpired(nowMs)) {
            return ExpirationStatus.Expired
        }
        if (betaPolicy.shouldWarn(nowMs)) {
            return ExpirationStatus.Warning(betaPolicy.daysRemaining(nowMs))
        }
        // Also reached in the final partial day, when zero days remain but expiry hasn't passed.
        return ExpirationStatus.Valid
    }
}
