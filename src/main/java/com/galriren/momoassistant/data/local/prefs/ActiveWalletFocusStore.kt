/*
 * Contract for reading and writing a last focused profile id, which may be null.
 */
package com.galriren.momoassistant.data.local.prefs

interface ActiveWalletFocusStore {
    val lastFocusedProfileId: Long?

    fun setLastFocusedProfileId(id: Long)
}
