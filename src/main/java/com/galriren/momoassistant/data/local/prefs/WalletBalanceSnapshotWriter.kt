/*
 * Single-method interface taking a LatestWalletBalancePrefs.Snapshot, so a lambda can implement
 * it.
 */
package com.galriren.momoassistant.data.local.prefs

fun interface WalletBalanceSnapshotWriter {
    fun saveIfNewer(snapshot: LatestWalletBalancePrefs.Snapshot)
}
