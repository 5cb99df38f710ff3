package com.galriren.momoassistant.core.sim

/**
 * Contrat d'accès matériel aux occurrences SIM actives.
 * Retourne un résultat typé plutôt qu'un Boolean : un refus de permission
 * ne doit pas ressembler à "aucune SIM disponible".
 */
interface SimHardwareProvider {
    /**
     * Callers must handle all three cases; only an empty Available list means no active SIM.
     */
    fun getActiveSubscriptions(): SimHardwareResult
}
