package com.galriren.momoassistant.data.local.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * Stockage du dernier solde Momo connu (extrait du dernier SMS de solde reçu),
 * avec l'horodatage du SMS dont il provient.
 *
 * `saveIfNewer()` n'écrase la dernière valeur stockée que si le nouveau SMS est
 * strictement plus récent.
 */
class LatestWalletBalancePrefs(context: Context) : WalletBalanceSnapshotWriter {

    data class Snapshot(val amount: Double, val timestampMillis: Long)

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun get(): Snapshot? {
        /**
         * SharedPreferences has no Double type, so the amount is kept as a string. A missing or
         * unparsable value means there is no snapshot.
         */
        val amount = prefs.getString(KEY_AMOUNT, null)?.toDoubleOrNull() ?: return null
        val timestamp = prefs.getLong(KEY_TIMESTAMP, -1L)
        /**
         * An amount stored without a timestamp also counts as no snapshot, because the default of
         * -1 fails this check.
         */
        if (timestamp < 0) return null
        return Snapshot(amount, timestamp)
    }

    /** No-op si un snapshot plus récent -- ou identique -- est déjà stocké. */
    override fun saveIfNewer(snapshot: Snapshot) {
        val current = get()
        // Uses >=, so a snapshot with the same timestamp as the stored one is dropped. The first
        // value written for that instant wins.
        if (current != null && current.timestampMillis >= snapshot.timestampMillis) return
        prefs.edit()
            .putString(KEY_AMOUNT, snapshot.amount.toString())
            .putLong(KEY_TIMESTAMP, snapshot.timestampMillis)
            .apply()
    }

    private companion object {
        const val PREFS_NAME = "latest_wallet_balance_prefs"
        const val KEY_AMOUNT = "latest_balance_amount"
        const val KEY_TIMESTAMP = "latest_balance_sms_timestamp_millis"
    }
}
