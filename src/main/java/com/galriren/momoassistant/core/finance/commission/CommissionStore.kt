/*
 * Storage for the latest commission snapshot, read directly or observed as a flow.
 */
package com.galriren.momoassistant.core.finance.commission

import kotlinx.coroutines.flow.StateFlow

interface CommissionStore {

    val snapshotFlow: StateFlow<CommissionSnapshot?>

    fun get(): CommissionSnapshot?

    fun saveIfNewer(snapshot: CommissionSnapshot)
}
