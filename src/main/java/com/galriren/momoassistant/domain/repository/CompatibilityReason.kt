/*
 * Enumerates the reasons carried by a CompatibilityResult, from READY to the configuration and SIM
 * failures.
 */
package com.galriren.momoassistant.domain.repository

enum class CompatibilityReason {
    READY,
    COUNTRY_NOT_ALLOWED,
    NO_COUNTRY_CONFIGURED,
    UNKNOWN_SIM,
    /** No organization configured yet. */
    NO_ORGANIZATION
}
