package com.galriren.momoassistant.domain.repository.security

/** Flag recording whether the gateway migration has been done. */
interface GatewayMigrationStore {
    /**
     * A plain mutable property, so reads and writes are not suspending calls.
     */
    var isMigrated: Boolean
}
