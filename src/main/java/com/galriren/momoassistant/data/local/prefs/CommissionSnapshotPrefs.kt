/*
 * Stores one commission snapshot in private preferences and exposes it as a StateFlow. It follows
 * the same decode, newer-only save and republish sequence as the balance store, without ICCID or
 * source fields.
 */
package com.galriren.momoassistant.data.local.prefs

import android.content.Context
import android.content.SharedPreferences

import com.galriren.momoassistant.core.finance.balance.BalanceConfidence
import com.galriren.momoassistant.core.finance.balance.SimAttributionConfidence
import com.galriren.momoassistant.core.finance.commission.CommissionSnapshot
import com.galriren.momoassistant.core.finance.commission.CommissionStore

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CommissionSnapshotPrefs(context: Context) : CommissionStore {

    /**
     * Lazy, so the preference file is opened on first use.
     */
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
    /**
     * Initial value comes from get() the first time the flow is touched.
     */
    private val _snapshotFlow: MutableStateFlow<CommissionSnapshot?> by lazy { MutableStateFlow(get()) }
    override val snapshotFlow: StateFlow<CommissionSnapshot?> by lazy { _snapshotFlow.asStateFlow() }

    /**
     * Required fields are checked first, and any failure returns null. SIM id and subscription id
     * are read last and may be null without rejecting the snapshot.
     */
    override fun get(): CommissionSnapshot? {
        val commissionStr = prefs.getString(KEY_VERIFIED_COMMISSION, null) ?: return null
        val verifiedCommission = commissionStr.toDoubleOrNull() ?: return null

        val confidenceName = prefs.getString(KEY_CONFIDENCE, null) ?: return null
        // Reuses the balance confidence enum; an unknown stored name yields null rather than an
        // exception.
        val confidence = runCatching { BalanceConfidence.valueOf(confidenceName) }.getOrNull() ?: return null

        val attributionConfidenceName = prefs.getString(KEY_SIM_ATTRIBUTION_CONFIDENCE, null) ?: return null
        val simAttributionConfidence = runCatching { SimAttributionConfidence.valueOf(attributionConfidenceName) }
            .getOrNull() ?: return null

        // -1 is the absent marker, so a missing timestamp or version rejects the snapshot.
        val verifiedAtMillis = prefs.getLong(KEY_VERIFIED_AT, -1L).takeIf { it >= 0 } ?: return null
        val version = prefs.getLong(KEY_VERSION, -1L).takeIf { it >= 0 } ?: return null

        return CommissionSnapshot(
            simId = prefs.getString(KEY_SIM_ID, null),
            subscriptionId = prefs.getInt(KEY_SUBSCRIPTION_ID, -1).takeIf { it >= 0 },
            verifiedCommission = verifiedCommission,
            confidence = confidence,
            simAttributionConfidence = simAttributionConfidence,
            verifiedAtMillis = verifiedAtMillis,
            version = version
        )
    }

    override fun saveIfNewer(snapshot: CommissionSnapshot) {
        val current = get()
        // Equal timestamps overwrite: stored 500 with incoming 500 saves, while incoming 400
        // returns without writing or emitting.
        if (current != null && current.verifiedAtMillis > snapshot.verifiedAtMillis) return

        val editor = prefs.edit()
            .putString(KEY_SIM_ID, snapshot.simId)
        if (snapshot.subscriptionId != null) {
            editor.putInt(KEY_SUBSCRIPTION_ID, snapshot.subscriptionId)
        } else {
            // Clearing the key stops a previous snapshot's subscription id from being read back
            // with this one.
            editor.remove(KEY_SUBSCRIPTION_ID)
        }
        editor
            .putString(KEY_VERIFIED_COMMISSION, snapshot.verifiedCommission.toString())
            .putString(KEY_CONFIDENCE, snapshot.confidence.name)
            .putString(KEY_SIM_ATTRIBUTION_CONFIDENCE, snapshot.simAttributionConfidence.name)
            .putLong(KEY_VERIFIED_AT, snapshot.verifiedAtMillis)
            .putLong(KEY_VERSION, snapshot.version)
            .apply()
        // Emits only after apply has updated the in-memory values, which get reads back.
        _snapshotFlow.value = get()
    }

    private companion object {
        const val PREFS_NAME = "commission_snapshot_prefs"
        const val KEY_SIM_ID = "sim_id"
        const val KEY_SUBSCRIPTION_ID = "subscription_id"
        const val KEY_VERIFIED_COMMISSION = "verified_commission"
        const val KEY_CONFIDENCE = "confidence"
        const val KEY_SIM_ATTRIBUTION_CONFIDENCE = "sim_attribution_confidence"
        const val KEY_VERIFIED_AT = "verified_at_millis"
        const val KEY_VERSION = "version"
    }
}
