/*
 * Distinguishes a physical SIM card from an embedded eSIM profile.
 */
package com.galriren.momoassistant.core.security.sim

enum class SimType { PHYSICAL, ESIM }
