/*
 * Enumerates five certification states, from not certified through pending and certified to
 * revoked or expired.
 */
package com.galriren.momoassistant.core.security.sim

/**
 * Certification status snapshot.
 */
enum class SimCertificationStatus {
    NOT_CERTIFIED, PENDING, CERTIFIED, REVOKED, EXPIRED
}
