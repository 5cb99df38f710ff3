/*
 * Persists a single balance snapshot in private preferences and mirrors it through a StateFlow.
 * Reads decode every field back from storage. saveIfNewer writes only when the incoming snapshot
 * is not older, then republishes the decoded result.
 */
package com.galriren.momoassistant.data.local.prefs

import android.content.Context
import android.content.SharedPreferences

import com.galriren.momoassistant.core.finance.balance.BalanceConfidence
import com.galriren.momoassistant.core.finance.balance.BalanceSnapshot
import com.galriren.momoassistant.core.finance.balance.BalanceSource
import com.galriren.momoassistant.core.finance.balance.BalanceStore
import com.galriren.momoassistant.core.finance.balance.SimAttributionConfidence

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BalanceSnapshotPrefs(context: Context) : BalanceStore {

    /**
     * Opened lazily, so no preference file is touched until the first read or write.
     */
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
    
    /**
     * Seeded from storage on first access, which may happen inside saveIfNewer when it
     * republishes.
     */
    private val _snapshotFlow: MutableStateFlow<BalanceSnapshot?> by lazy { MutableStateFlow(get()) }
    override val snapshotFlow: StateFlow<BalanceSnapshot?> by lazy { _snapshotFlow.asStateFlow() }

    /**
     * Decodes all-or-nothing: the SIM id, subscription id and ICCID may be absent, but any missing
     * or unparsable required field makes the whole result null.
     */
    override fun get(): BalanceSnapshot? {
        val simId = prefs.getString(KEY_SIM_ID, null)
        // Stored as an Int with -1 as the absent marker; any negative value reads as null.
        val subscriptionId = prefs.getInt(KEY_SUBSCRIPTION_ID, -1).takeIf { it >= 0 }
        val iccid = prefs.getString(KEY_ICCID, null)
        val balanceStr = prefs.getString(KEY_VERIFIED_BALANCE, null) ?: return null
        val verifiedBalance = balanceStr.toDoubleOrNull() ?: return null
        
        val confidenceName = prefs.getString(KEY_CONFIDENCE, null) ?: return null
        // valueOf throws on an unknown name, for example one no longer among the constants;
        // runCatching turns that into a null snapshot instead of a crash.
        val confidence = runCatching { BalanceConfidence.valueOf(confidenceName) }.getOrNull() ?: return null
        
        val attributionConfidenceName = prefs.getString(KEY_SIM_ATTRIBUTION_CONFIDENCE, null) ?: return null
        val simAttributionConfidence = runCatching { SimAttributionConfidence.valueOf(attributionConfidenceName) }.getOrNull() ?: return null
        
        val sourceName = prefs.getString(KEY_SOURCE, null) ?: return null
        val source = runCatching { BalanceSource.valueOf(sourceName) }.getOrNull() ?: return null
        
        // A missing timestamp or version falls back to -1 and is rejected.
        val verifiedAtMillis = prefs.getLong(KEY_VERIFIED_AT, -1L).takeIf { it >= 0 } ?: return null
        val version = prefs.getLong(KEY_VERSION, -1L).takeIf { it >= 0 } ?: return null
        
        return BalanceSnapshot(
            simId = simId,
            subscriptionId = subscriptionId,
            iccid = iccid,
            verifiedBalance = verifiedBalance,
            confidence = confidence,
            simAttributionConfidence = simAttributionConfidence,
            source = source,
            verifiedAtMillis = verifiedAtMillis,
            version = version
        )
    }

    /**
     * Only a strictly later stored timestamp blocks the write: stored 1000 with incoming 1000
     * overwrites, while incoming 999 is dropped. version is written but never compared.
     */
    override fun saveIfNewer(snapshot: BalanceSnapshot) {
        val current = get()
        if (current != null && current.verifiedAtMillis > snapshot.verifiedAtMillis) {
            // Ignore older snapshot
            return
        }
        
        val editor = prefs.edit()
            .putString(KEY_SIM_ID, snapshot.simId)
        // Removing the key when the id is absent keeps an older subscription id from surviving
        // into the new snapshot.
        if (snapshot.subscriptionId != null) {
            editor.putInt(KEY_SUBSCRIPTION_ID, snapshot.subscriptionId)
        } else {
            editor.remove(KEY_SUBSCRIPTION_ID)
        }
        
        editor.putString(KEY_ICCID, snapshot.iccid)
            .putString(KEY_VERIFIED_BALANCE, snapshot.verifiedBalance.toString())
            .putString(KEY_CONFIDENCE, snapshot.confidence.name)
            .putString(KEY_SIM_ATTRIBUTION_CONFIDENCE, snapshot.simAttributionConfidence.name)
            .putString(KEY_SOURCE, snapshot.source.name)
            .putLong(KEY_VERIFIED_AT, snapshot.verifiedAtMillis)
            .putLong(KEY_VERSION, snapshot.version)
            .apply()
        // Re-reads rather than publishing the argument itself, so subscribers see exactly what get
        // returns.
        _snapshotFlow.value = get()
    }

    private companion object {
        const val PREFS_NAME = "balance_snapshot_prefs"
        const val KEY_SIM_ID = "sim_id"
        const val KEY_SUBSCRIPTION_ID = "subscription_id"
        const val KEY_ICCID = "iccid"
        const val KEY_VERIFIED_BALANCE = "verified_balance"
        const val KEY_CONFIDENCE = "confidence"
        const val KEY_SIM_ATTRIBUTION_CONFIDENCE = "sim_attribution_confidence"
        const val KEY_SOURCE = "source"
        const val KEY_VERIFIED_AT = "verified_at_millis"
        const val KEY_VERSION = "version"
    }
}
