/*
 * Holds compile-time boolean switches: FEATURE_RUNTIME_V2 is on and the other five are off. Being
 * const, each value is fixed when code is compiled.
 */
package com.galriren.momoassistant.core.constants

object FeatureFlags {
    const val FEATURE_RUNTIME_V2 = true

    // Disabled features
    const val FEATURE_TRAVEL = false
    const val FEATURE_AGENT_ROTATION = false
    const val FEATURE_MULTI_ORG = false
    const val FEATURE_MEMBER_MANAGEMENT = false
    const val FEATURE_SIM_BANK = false
}
