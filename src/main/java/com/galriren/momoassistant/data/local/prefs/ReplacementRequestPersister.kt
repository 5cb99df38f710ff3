package com.galriren.momoassistant.data.local.prefs

/**
 * Port (au sens hexagonal) -- abstraction sur la persistance de l'identifiant
 * de la demande de remplacement d'appareil en cours, sans dépendre de
 * `SharedPreferences` directement.
 */
interface ReplacementRequestPersister {
    /**
     * Null when no replacement request is pending or after clear().
     */
    fun getPendingRequestId(): String?
    fun savePendingRequestId(requestId: String)
    fun clear()
}
