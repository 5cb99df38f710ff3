/*
 * Ranks detectors in four levels, declared from CRITICAL down to LOW.
 */
package com.galriren.momoassistant.core.security.trust

enum class DetectorPriority { CRITICAL, HIGH, NORMAL, LOW }
