package com.galriren.momoassistant.core.sms

/**
 * Source de SIM connues du commerçant, en lecture seule.
 */
interface KnownSimProvider {
    /**
     * Null means the SIM is not among the known SIMs.
     */
    suspend fun findBySubscriptionId(subscriptionId: Int): OperatorDetector.KnownSim?
    suspend fun findBySimId(simId: String): OperatorDetector.KnownSim?
}
