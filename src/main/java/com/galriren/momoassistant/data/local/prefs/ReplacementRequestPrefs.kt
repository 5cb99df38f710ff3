package com.galriren.momoassistant.data.local.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * Implémentation de `ReplacementRequestPersister`.
 */
class ReplacementRequestPrefs(context: Context) : ReplacementRequestPersister {

    /**
     * Uses its own file, separate from the other preference stores.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("replacement_request_prefs", Context.MODE_PRIVATE)

    override fun getPendingRequestId(): String? = prefs.getString(KEY_REQUEST_ID, null)

    override fun savePendingRequestId(requestId: String) {
        // commit() synchrone (et non apply()) : l'id est écrit sur disque
        // avant le retour de l'appel.
        prefs.edit().putString(KEY_REQUEST_ID, requestId).commit()
    }

    override fun clear() {
        // Uses apply(), so the removal is asynchronous, unlike the synchronous save.
        prefs.edit().remove(KEY_REQUEST_ID).apply()
    }

    /**
     * The companion is public, but the key inside it is private.
     */
    companion object {
        private const val KEY_REQUEST_ID = "pending_request_id"
    }
}
