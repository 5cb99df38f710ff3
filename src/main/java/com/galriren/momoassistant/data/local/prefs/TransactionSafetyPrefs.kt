package com.galriren.momoassistant.data.local.prefs

import android.content.Context
import android.content.SharedPreferences
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.TransactionType

/** User-configured confirmation thresholds per network profile and operation type. */
class TransactionSafetyPrefs(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getThreshold(profile: NetworkProfile, type: TransactionType): Double? {
        val key = keyFor(profile, type) ?: return null

        // Clé la plus récente : profil réseau complet. Si absente, on replie sur la clé héritée
        // [legacyKeyFor] (pays + type, sans l'opérateur) pour conserver une valeur plus ancienne
        // (migration en lecture seule).
        val current = prefs.getFloat(key, NO_THRESHOLD)
        // setThreshold() never stores zero or negatives, so anything above -1 is a real threshold.
        if (current > NO_THRESHOLD) return current.toDouble()

        val legacyKey = legacyKeyFor(profile, type) ?: return null
        val legacy = prefs.getFloat(legacyKey, NO_THRESHOLD)
        return if (legacy > NO_THRESHOLD) legacy.toDouble() else null
    }

    fun setThreshold(profile: NetworkProfile, type: TransactionType, value: Double?) {
        val key = keyFor(profile, type) ?: return
        prefs.edit().apply {
            // Null, zero or negative clears the current key only. The legacy key is untouched, so
            // reads fall back to it again. Values are stored as Float: 1234567.89 reads back as
            // 1234567.875. commit() writes synchronously.
            if (value == null || value <= 0.0) remove(key)
            else putFloat(key, value.toFloat())
        }.commit()
    }

    /** Whether [profileId] is the network chosen as default for [country]. */
    fun isDefaultFor(country: Country, profileId: Long): Boolean =
        prefs.getLong("${DEFAULT_KEY_PREFIX}_${country.name}", NO_DEFAULT) == profileId

    fun setDefaultFor(country: Country, profileId: Long) {
        prefs.edit().putLong("${DEFAULT_KEY_PREFIX}_${country.name}", profileId).commit()
    }

    /**
     * Only these three types carry thresholds. For any other type the key is null, so get returns
     * null and set does nothing.
     */
    private fun typeSuffix(type: TransactionType): String? = when (type) {
        TransactionType.CASH_IN -> "cash_in"
        TransactionType.CASH_OUT -> "cash_out"
        TransactionType.AIRTIME_TRANSFER -> "airtime"
        else -> null
    }

    /** Clé actuelle : par réseau mobile (pays + libellé opérateur) + type d'opération. */
    private fun keyFor(profile: NetworkProfile, type: TransactionType): String? {
        val operation = typeSuffix(type) ?: return null
        // The operator label is uppercased, so "abc" and "ABC" share one key.
        return "${KEY_PREFIX}_${profile.country.name}_${profile.operatorLabel.uppercase()}_$operation"
    }

    /** Clé historique (par pays + type, indépendante de l'opérateur) — lecture seule, pour la migration. */
    private fun legacyKeyFor(profile: NetworkProfile, type: TransactionType): String? {
        val operation = typeSuffix(type) ?: return null
        return "${KEY_PREFIX}_${profile.country.isoCode}_$operation"
    }

    private companion object {
        const val PREFS_NAME = "transaction_safety_prefs"
        const val KEY_PREFIX = "threshold"
        const val NO_THRESHOLD = -1f
        const val DEFAULT_KEY_PREFIX = "default_network"
        const val NO_DEFAULT = -1L
    }
}
