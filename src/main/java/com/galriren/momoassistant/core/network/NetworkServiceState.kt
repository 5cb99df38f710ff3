/*
 * Cellular service states that NetworkServiceStateProvider reports for one SIM subscription.
 */
package com.galriren.momoassistant.core.network

enum class NetworkServiceState {
    IN_SERVICE,
    OUT_OF_SERVICE,
    EMERGENCY_ONLY,
    POWER_OFF,
    UNKNOWN
}
