/*
 * Defines three station trust grades; the ordinal grows as trust falls.
 */
package com.galriren.momoassistant.core.security.station

enum class StationTrustLevel {
    HIGH, MEDIUM, LOW
}
