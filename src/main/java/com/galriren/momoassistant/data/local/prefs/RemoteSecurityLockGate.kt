package com.galriren.momoassistant.data.local.prefs

import com.galriren.momoassistant.domain.model.security.SecurityLockGate

/**
 * Implémentation de `SecurityLockGate` qui lit le réglage de verrouillage
 * stocké dans `PlatformSessionStore`.
 */
class RemoteSecurityLockGate(
    private val platformSessionStore: PlatformSessionStore
) : SecurityLockGate {

    /**
     * Reads the store on every call with no caching. It is false until the lock has been saved as
     * enabled.
     */
    override fun isEnabled(): Boolean = platformSessionStore.getSecurityLockEnabled()
}
