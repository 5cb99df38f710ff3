@file:JvmName("SimCardInfoKt")

package com.galriren.momoassistant.domain.model.sim

/**
 * SIM identity fingerprint built from the subscription id and the ICCID.
 */
fun SimCardInfo.identityFingerprint(): String {
    // A null ICCID leaves a trailing colon, e.g. subscription 7 gives "7:".
    return "$subscriptionId:${iccid.orEmpty()}"
}
