package com.galriren.momoassistant.core.network

/** Provides the cellular service state for a specific SIM subscription. */
interface NetworkServiceStateProvider {
    /**
     * subscriptionId selects which SIM's service state is returned.
     */
    fun getServiceState(subscriptionId: Int): NetworkServiceState
}
