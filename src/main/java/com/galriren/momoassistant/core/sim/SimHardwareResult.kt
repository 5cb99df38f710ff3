package com.galriren.momoassistant.core.sim

/** Résultat typé de l'accès matériel aux subscriptions SIM. */
sealed interface SimHardwareResult {
    /**
     * An empty list here is the real "no SIM" case, unlike PermissionDenied or Unavailable.
     */
    data class Available(val subscriptions: List<RawSubscriptionInfo>) : SimHardwareResult
    /** Permission refusée — à distinguer d'une absence de SIM. */
    object PermissionDenied : SimHardwareResult
    /** Accès aux subscriptions indisponible. */
    object Unavailable : SimHardwareResult
}
