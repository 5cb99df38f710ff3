package com.galriren.momoassistant.core.security.audit

/**
 * Severity levels for security log events.
 */
enum class SecuritySeverity {
    /**
     * Declared in rising order, so ordinal and compareTo rank INFO lowest and CRITICAL highest.
     */
    INFO,
    WARNING,
    HIGH,
    CRITICAL
}
