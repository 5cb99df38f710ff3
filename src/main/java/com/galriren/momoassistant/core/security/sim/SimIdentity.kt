package com.galriren.momoassistant.core.security.sim

/**
 * Unified SIM representation.
 */
data class SimIdentity(

    val simId: String,

    val iccid: String?,

    val imsi: String?,

    val phoneNumber: String?,

    val operatorLabel: String,

    val countryIso: String?,

    val subscriptionId: Int,

    val logicalSlot: Int,

    val physicalSlot: Int,

    val simType: SimType,

    val enrollmentSource: EnrollmentSource
)
