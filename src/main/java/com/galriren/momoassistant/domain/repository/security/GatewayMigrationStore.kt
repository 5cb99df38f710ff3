package com.galriren.momoassistant.domain.repository.security

/** Flag recording whether the gateway migration has been done. */
interface GatewayMigrationStore {
    /**
     * Plain functions, so reads and writes are not suspending calls.
     */
    fun isMigrated(): Boolean
    fun setMigrated(migrated: Boolean)
}
